/*
 * Cancels the given LoadAppListTask, allowing it to be interrupted, when its progress dialog is
 * cancelled.
 */
package com.mg.pc.applicationlocker;

import android.content.DialogInterface;

class TaskCancelListener implements DialogInterface.OnCancelListener {
    final LoadAppListTask task;

    TaskCancelListener(LoadAppListTask task) {
        this.task = task;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        task.cancel(true);
    }
}
