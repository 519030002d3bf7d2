/*
 * Turns a click on the attached view into the settings activity's managed dialog with id 1.
 */
package com.mg.pc.applicationlocker;

import android.view.View;

class ShowDialogClickListener implements View.OnClickListener {

    final SettingsActivity activity;

    ShowDialogClickListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showDialog(1);
    }
}
