/*
 * Runs an app block check and then pulls app statuses from the server. The pull makes up to five
 * attempts, with a one-minute wait after each failed one. A failed block check is only logged and
 * does not stop the server sync.
 */
package com.mg.pc.applicationlocker;

import android.text.format.DateUtils;
import android.util.Log;

import com.mg.pc.remoteappscontrol.RemoteAppsControl;
import com.mg.net.DeviceLogger;

class NetworkStartThread extends Thread {
    final NetworkChangeReceiver receiver;

    NetworkStartThread(NetworkChangeReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void run() {
        int retries = 0;
        boolean successful = false;

        try {
            new AppBlockChecker().check(TopApplication.getAppContext());
            // successful stays false whatever the check does, so the server loop below always runs
            // at least once.
            successful = false;
        } catch (Exception e) {
            successful = false;
            DeviceLogger.logDebug("NetworkChangeReceiver Service Start",
                    "Exception : " + e.getMessage());
        }

        // retries counts failed attempts, whether the call returned false or threw. Example: five
        // failures end the loop, and the wait after the fifth still happens before it exits.
        while (!successful && retries < 5) {
            RemoteAppsControl remoteAppsControl = 
                    new RemoteAppsControl(TopApplication.getAppContext());

            try {
            	successful = remoteAppsControl.updateAppsStatusFromServer();
            	
            	if (!successful) {
            	    retries++;
            	}
            } catch (Exception e) {
                Log.e("Exception in NetworkChangeReceiver : "
                		+ e.getMessage(), "", e);
                retries++;
            } finally {
                if (!successful) {
                    try {
                        Thread.sleep(DateUtils.MINUTE_IN_MILLIS);
                    } catch (Exception temp) {
                        Log.e("Exception in NetworkChangeReceiver "
                        		+ "Thread.sleep(60000)", temp.getMessage());
                    }
                }
            }
        }
    }
}
