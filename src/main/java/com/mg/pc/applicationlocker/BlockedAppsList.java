/*
 * Holds one process-wide list of launcher apps, which applyLocks rebuilds and
 * ApplicationListActivity reads.
 */
package com.mg.pc.applicationlocker;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The launchable installed apps, each with its lock state, for the app list screen.
 */
class BlockedAppsList {
    private static final BlockedAppsList instance = new BlockedAppsList();
    final List<AppRecord> apps = new ArrayList<>();

    static BlockedAppsList getInstance() {
        return instance;
    }

    void applyLocks(Context context) {
        PackageManager pm = context.getPackageManager();
        AppLockManager alm = AppLockManager.getInstance(context);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // Cleared first, so repeated calls replace the list instead of appending; a package with
        // several launcher activities still gets one record per activity.
        apps.clear();
        for (ResolveInfo info : pm.queryIntentActivities(launcher, 0)) {
            AppRecord app = new AppRecord();
            app.packageName = info.activityInfo.packageName;
            app.title = info.loadLabel(pm).toString();
            // An app counts as locked whenever AppLockManager does not allow it now.
            app.status = !alm.isAppAllowed(app.packageName);
            apps.add(app);
        }
    }
}
