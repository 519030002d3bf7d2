/*
 * Keeps the running Application in a static field so code without a Context can reach the
 * application context.
 */
package com.mg.pc.applicationlocker;

import android.app.Application;
import android.content.Context;

public class TopApplication extends Application {
    private static TopApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static TopApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        // Throws NullPointerException if called before onCreate, such as from a content provider's
        // onCreate, which runs earlier.
        return instance.getApplicationContext();
    }
}
