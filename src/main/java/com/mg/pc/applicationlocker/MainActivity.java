package com.mg.pc.applicationlocker;

import android.app.Activity;
import android.os.Bundle;

import com.mg.LayoutRes;
import com.mg.ViewIds;

public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.main);
        findViewById(ViewIds.open_settings).setOnClickListener(new OpenSettingsClickListener(this));
    }
}
