package com.mg;

/** The code's names for the array resources of R.array. */
public final class ArrayRes {
    public static final int WeekDayArray = R.array.WeekDayArray;
    public static final int filtered_words = R.array.filtered_words;
}
