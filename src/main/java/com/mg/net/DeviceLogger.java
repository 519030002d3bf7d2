/*
 * Wraps Android debug logging and keeps the device id in a static field shared across the process;
 * it is null until setDeviceId is called.
 */
package com.mg.net;

import android.util.Log;

/**
 * Debug logging, and the device id once it is known.
 */
public class DeviceLogger {
    private static String deviceId;

    public static void logDebug(String tag, String message) {
        // String.valueOf turns a null message into the text "null".
        Log.d(tag, String.valueOf(message));
    }

    public static String getDeviceId() {
        return deviceId;
    }

    public static void setDeviceId(String id) {
        deviceId = id;
    }
}
