/*
 * On a click, starts SettingsActivity from MainActivity with an explicit intent that names the
 * target class.
 */
package com.mg.pc.applicationlocker;

import android.content.Intent;
import android.view.View;

class OpenSettingsClickListener implements View.OnClickListener {

    final MainActivity activity;

    OpenSettingsClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, SettingsActivity.class);
        activity.startActivity(intent);
    }
}
