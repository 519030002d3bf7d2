package com.mg.net;

import android.content.Context;

import com.mg.ArrayRes;

import java.util.Locale;

public class UrlUtils {

    /** Whether the URL holds a word of the filtered word list (ArrayRes.filtered_words). */
    public static boolean containsFilteredWord(Context context, String url) {
        String lower = url.toLowerCase(Locale.ROOT);
        for (String word : context.getResources().getStringArray(ArrayRes.filtered_words)) {
            if (lower.contains(word)) {
                return true;
            }
        }
        return false;
    }
}
