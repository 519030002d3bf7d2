/*
 * Holds the provider authority and the URIs of its two tables.
 */
package com.mg.provider;

import android.net.Uri;

/**
 * The tables of AppsProvider; each table is the last path segment of its URI.
 */
public final class ProviderContract {
    public static final String AUTHORITY = "com.mg.provider";
    /**
     * AppsProvider takes "apps", the last segment here, as the table name.
     */
    public static final Uri APPS_URI = Uri.parse("content://" + AUTHORITY + "/apps");
    public static final Uri RAC_MISC_URI = Uri.parse("content://" + AUTHORITY + "/rac_misc");
}
