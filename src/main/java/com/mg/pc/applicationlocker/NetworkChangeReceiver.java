/*
 * Reacts to connectivity broadcasts by starting NetworkStartThread whenever a network is
 * connected.
 */
package com.mg.pc.applicationlocker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Starts the block check and the app status sync when the device gets connected.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when there is no active network, so the check covers both no network and one not
        // yet connected.
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            // A thread is used because onReceive runs on the main thread; every connect event
            // starts a new one.
            new NetworkStartThread(this).start();
        }
    }
}
