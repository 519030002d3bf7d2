/*
 * On each click, starts a new LoadAppListTask for the settings activity, so repeated clicks start
 * separate tasks.
 */
package com.mg.pc.applicationlocker;

import android.view.View;

class SettingsClickListener implements View.OnClickListener {

    final SettingsActivity activity;

    SettingsClickListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        new LoadAppListTask(activity).execute();
    }
}
