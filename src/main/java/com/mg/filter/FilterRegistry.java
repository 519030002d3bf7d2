/*
 * Gives the filter one shared instance whose settings live in the private "FilterSettings"
 * preferences of the application context.
 */
package com.mg.filter;

import android.content.Context;
import android.content.SharedPreferences;

import com.mg.pc.applicationlocker.TopApplication;

/**
 * The filter's settings, such as GeneralSearchUrl.
 */
public class FilterRegistry {
    private static final FilterRegistry instance = new FilterRegistry();

    public static FilterRegistry getInstance() {
        return instance;
    }

    public SharedPreferences getSettings() {
        // Looked up anew on each call through TopApplication, so it works only after the
        // application's onCreate has stored its instance.
        return TopApplication.getAppContext().getSharedPreferences("FilterSettings", Context.MODE_PRIVATE);
    }
}
