/*
 * Looks at the task on top of the activity stack and, when AppLockManager reports its package as
 * locked, shows the block message and launches the home screen over it.
 */
package com.mg.pc.applicationlocker;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.util.List;

/**
 * Sends the user home from the app in the foreground when that app is blocked now.
 */
class AppBlockChecker {

    void check(final Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the topmost task is asked for; when none is returned there is nothing to check.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (tasks.isEmpty()) {
            return;
        }
        final AppLockManager alm = AppLockManager.getInstance(context);
        if (alm.isEntityLocked(tasks.get(0).topActivity.getPackageName())) {
            final String message = alm.getBlockMessage();
            // Posted to the main looper because check may run on a thread without a looper, which
            // Toast needs.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                }
            });
            Intent home = new Intent(Intent.ACTION_MAIN);
            home.addCategory(Intent.CATEGORY_HOME);
            // NEW_TASK is needed because context need not be an activity.
            home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(home);
        }
    }
}
