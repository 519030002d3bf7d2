/*
 * Sends the record of one added app to the server on a background thread. It takes the package and
 * title from the thread name, builds the request XML with RemoteAppsControl and repeats until the
 * server call returns true. A name holding "(unknown)" is logged and ends the thread with no
 * upload.
 */
package com.mg.pc.applicationlocker;

import android.text.format.DateUtils;
import android.util.Log;

import com.mg.pc.remoteappscontrol.RemoteAppsControl;

import java.util.ArrayList;
import java.util.List;

/**
 * Reports one newly added app to the server. It retries every 60 seconds until the upload
 * succeeds. The thread name carries "<package>/<title>".
 */
class AddAppThread extends Thread {

    final InstallationBlocker blocker;

    AddAppThread(InstallationBlocker blocker, String name) {
        super(name);
        this.blocker = blocker;
    }

    @Override
    public void run() {
        boolean success = false;
        while (!success) {
            // Each pass builds a new list, record and RemoteAppsControl, so nothing from a failed
            // attempt carries into the next one.
            List<AppRecord> appsList = new ArrayList<>();
            AppRecord appRecord = new AppRecord();
            RemoteAppsControl racControl = new RemoteAppsControl(TopApplication.getAppContext());

            try {
                if (getName().contains("(unknown)")) {
                    Log.e(InstallationBlocker.TAG, "Unknown Package: " + getName());
                    // Setting success before continue ends the loop. The finally block still runs
                    // on continue, but it skips the sleep because success is true.
                    success = true;
                    continue;
                }
                // The thread name is "<package>/<title>"; a package name holds no "/". Example:
                // "com.ex.app/Maps 2.0" gives package "com.ex.app" and title "Maps 2.0".
                appRecord.packageName = getName().substring(0, getName().indexOf("/"));
                appRecord.title = getName().substring(getName().indexOf("/") + 1);
                appsList.clear();
                appsList.add(appRecord);
                // This differs from DeleteAppThread's call only in which of the four flags is
                // true: here the third, there the first.
                String newAppsXmlString = racControl.buildApplicationsXml(appsList, false, false, true, false);
                success = racControl.updateAppsStatusToServer(newAppsXmlString);
            } catch (Exception e) {
                // Any exception leaves success false, so the pass is retried after the sleep
                // below.
                Log.e("Exception in InstallationBlocker- Add new app: " + e.getMessage(), "", e);
            } finally {
                if (!success) {
                    try {
                        Thread.sleep(DateUtils.MINUTE_IN_MILLIS);
                    } catch (Exception temp) {
                        // An interrupted sleep is only logged and the loop goes on, so
                        // interrupting the thread does not stop it.
                        Log.e("Exception in InstallationBlocker Add new app - Thread.sleep(60000)", temp.getMessage());
                    }
                }
            }
        }
    }
}
