/*
 * Launcher screen: shows the main layout, whose settings button is handled by
 * OpenSettingsClickListener.
 */
package com.mg.pc.applicationlocker;

import android.app.Activity;
import android.os.Bundle;

import com.mg.R;

public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        findViewById(R.id.open_settings).setOnClickListener(new OpenSettingsClickListener(this));
    }
}
