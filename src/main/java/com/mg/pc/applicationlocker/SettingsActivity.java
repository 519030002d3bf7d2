/*
 * Settings screen with two buttons; it registers itself as resultCallback, so a cancel of the
 * inherited password dialog comes back to onResult.
 */
package com.mg.pc.applicationlocker;

import android.os.Bundle;

import com.mg.R;

/**
 * Opens the app list or the password dialog. A cancelled dialog is dropped, so the next one
 * starts with empty fields.
 */
public class SettingsActivity extends BaseActivity implements ResultCallback {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);
        resultCallback = this;
        findViewById(R.id.app_list).setOnClickListener(new SettingsClickListener(this));
        findViewById(R.id.set_password).setOnClickListener(new ShowDialogClickListener(this));
    }

    @Override
    public void onResult(int status) {
        if (status == 1) {
            // Drops the cached dialog so the next showDialog(1) builds a fresh one; other statuses
            // keep it.
            removeDialog(1);
        }
    }
}
