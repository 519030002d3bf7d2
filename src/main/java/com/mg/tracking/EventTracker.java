/*
 * One shared instance that writes each event as "event: value" at info level under the tag
 * EventTracker.
 */
package com.mg.tracking;

import android.util.Log;

/**
 * Records events in the log.
 */
public class EventTracker {
    private static final EventTracker instance = new EventTracker();

    public static EventTracker getInstance() {
        return instance;
    }

    public void track(String event, String value) {
        Log.i("EventTracker", event + ": " + value);
    }
}
