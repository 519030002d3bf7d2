package com.mg.pc.applicationlocker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;

import com.mg.ViewIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Test
    public void mainShowsButtonThatOpensSettings() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        Button button = main.findViewById(ViewIds.open_settings);
        assertEquals("Settings", button.getText().toString());
        button.performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());
    }
}
