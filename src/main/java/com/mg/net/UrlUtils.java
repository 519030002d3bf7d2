/*
 * Tests a URL against a word list from the app's resources by plain substring search on the
 * lowercased URL.
 */
package com.mg.net;

import android.content.Context;

import com.mg.R;

import java.util.Locale;

public class UrlUtils {

    /** Whether the URL holds a word of the filtered word list (R.array.filtered_words). */
    public static boolean containsFilteredWord(Context context, String url) {
        String lower = url.toLowerCase(Locale.ROOT);
        // The array is read from resources on every call; an empty list always answers false, and
        // a null url throws before the loop is reached.
        for (String word : context.getResources().getStringArray(R.array.filtered_words)) {
            if (lower.contains(word)) {
                return true;
            }
        }
        return false;
    }
}
