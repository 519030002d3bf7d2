/*
 * Reports one removed app to the server, with the app named by the thread name, and after a
 * successful upload removes it from AppLockManager too. A false result or an exception leads to a
 * one-minute sleep and another attempt, with no limit on the number of attempts.
 */
package com.mg.pc.applicationlocker;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.Log;

import com.mg.pc.remoteappscontrol.RemoteAppsControl;

import java.util.ArrayList;
import java.util.List;

class DeleteAppThread extends Thread {

    final InstallationBlocker blocker;
    /**
     * Used only to fetch the AppLockManager once the server accepts the removal.
     */
    private final Context context;

    DeleteAppThread(InstallationBlocker blocker, String packageName, Context context) {
        super(packageName);
        this.blocker = blocker;
        this.context = context;
    }

    @Override
    public void run() {
        boolean success = false;
        while (!success) {
            List<AppRecord> appsList = new ArrayList<>();
            AppRecord appRecord = new AppRecord();
            RemoteAppsControl racControl = new RemoteAppsControl(TopApplication.getAppContext());

            try {
                // The thread name is the package name and serves as both package and title, unlike
                // AddAppThread, which splits its name on "/".
                appRecord.packageName = getName();
                appRecord.title = getName();
                appsList.clear();
                appsList.add(appRecord);
                String newAppsXmlString = racControl.buildApplicationsXml(appsList, true, false, false, false);
                success = racControl.updateAppsStatusToServer(newAppsXmlString);
                // The local removal happens only after the server accepted the change. If
                // removeApp throws, success is already true, so the loop ends without a retry.
                if (success) {
                    AppLockManager alm = AppLockManager.getInstance(context);
                    alm.removeApp(appRecord.packageName);
                }
            } catch (Exception e) {
                Log.e("Exception in InstallationBlocker- Delete app: ", e.getMessage(), e);
            } finally {
                if (!success) {
                    try {
                        Thread.sleep(DateUtils.MINUTE_IN_MILLIS);
                    } catch (Exception temp) {
                        // An interrupted sleep is only logged and the loop carries on.
                        Log.e("Exception in InstallationBlocker Add new app - Thread.sleep(60000)", temp.getMessage());
                    }
                }
            }
        }
    }
}
