package com.mg;

/** The code's names for the view ids of the HTTP authentication dialog (R.id). */
public final class IdRes {
    public static final int username_edit = R.id.username_edit;
    public static final int password_edit = R.id.password_edit;
}
