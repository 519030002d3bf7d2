/*
 * Holds two request constants: a desktop browser user agent and the search URL, which asks for
 * safe results.
 */
package com.mg.net;

public final class AppConstants {
    public static final String DESKTOP_USER_AGENT =
            "Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0 Safari/537.36";
    /** The search URL; %s takes the query. */
    public static final String DEFAULT_SEARCH_URL = "https://www.google.com/search?safe=active&q=%s";
}
