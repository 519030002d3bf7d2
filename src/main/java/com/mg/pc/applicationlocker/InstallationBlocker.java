/*
 * Handles package added and removed broadcasts: each event starts a thread that reports it, and an
 * added app may also be locked at once through AppLockManager.
 */
package com.mg.pc.applicationlocker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * Reports installed and removed packages to the server. While blocking of newly installed apps is
 * on, a new app is locked at once.
 */
public class InstallationBlocker extends BroadcastReceiver {
    static final String TAG = InstallationBlocker.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        // The data is a package: URI, and its scheme-specific part is the package name.
        String packageName = intent.getData().getSchemeSpecificPart();
        if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
            CharSequence label = "(unknown)";
            try {
                PackageManager pm = context.getPackageManager();
                label = pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0));
            } catch (PackageManager.NameNotFoundException e) {
                // reported as "(unknown)"
            }
            // Reported as "name/label", for example "com.example.game/Game", or
            // "com.example.game/(unknown)" when the label can't be read.
            new AddAppThread(this, packageName + "/" + label).start();
            AppLockManager alm = AppLockManager.getInstance(context);
            if (alm.isBlockNewlyInstalled()) {
                // "0" gives the new app no schedule, and the last true marks it modified.
                alm.setAppLocked(packageName, true, "0", true);
            }
        } else if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
            new DeleteAppThread(this, packageName, context).start();
        }
    }
}
