/*
 * Passes status 1 to the activity's result callback whenever the dialog this listener is attached
 * to is cancelled.
 */
package com.mg.pc.applicationlocker;

import android.content.DialogInterface;

class DialogCancelListener implements DialogInterface.OnCancelListener {

    final BaseActivity activity;

    DialogCancelListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.resultCallback.onResult(1);
    }
}
