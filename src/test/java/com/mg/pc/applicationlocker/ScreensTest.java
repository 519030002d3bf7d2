/*
 * Drives the app's screens: the main screen opens settings, the application list shows which
 * launcher apps are locked and toggles them on click, and the password dialog rejects bad entries
 * before it saves. Each step takes the next started intent from the current activity and builds
 * the target activity from it, so the test checks both the target class and the screen it
 * produces. Fake apps become visible to the list by registering launcher activities in the shadow
 * package manager.
 */
package com.mg.pc.applicationlocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mg.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * Fails unless the last activity started from the given one is of the expected type, then
     * builds that activity with the same intent and runs it through setup.
     */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static SettingsActivity openSettings() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        TextView button = main.findViewById(R.id.open_settings);
        assertEquals("Settings", button.getText().toString());
        button.performClick();
        return next(main, SettingsActivity.class);
    }

    private static void install(String packageName, String label) {
        ComponentName component = new ComponentName(packageName, packageName + ".Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // The ACTION_MAIN filter with CATEGORY_LAUNCHER makes the activity appear in a launcher
        // query, and its label is the text the list shows.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(component).nonLocalizedLabel = label;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(component, launcher);
    }

    @Test
    public void mainOpensSettings() {
        SettingsActivity settings = openSettings();
        assertTrue(settings.findViewById(R.id.app_list).isShown());
        assertTrue(settings.findViewById(R.id.set_password).isShown());
    }

    @Test
    public void appListShowsAndChangesLockStates() throws Exception {
        install("com.example.game", "Game");
        install("com.example.chat", "Chat");
        AppLockManager alm = AppLockManager.getInstance(RuntimeEnvironment.getApplication());
        alm.setAppLocked("com.example.game", true, "0", true);
        SettingsActivity settings = openSettings();
        settings.findViewById(R.id.app_list).performClick();
        // Opening the list first shows a loading dialog; the test waits until it is dismissed
        // before it reads the next screen.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("Loading…", shadowOf(progress).getMessage());
        com.mg.TestServer.await(() -> !progress.isShowing());

        ListView list = next(settings, ApplicationListActivity.class).getListView();
        // Positions are found by label rather than assumed.
        int game = -1;
        int chat = -1;
        for (int i = 0; i < list.getCount(); i++) {
            game = "Game".equals(list.getItemAtPosition(i)) ? i : game;
            chat = "Chat".equals(list.getItemAtPosition(i)) ? i : chat;
        }
        assertTrue(list.isItemChecked(game));
        assertFalse(list.isItemChecked(chat));
        // Each click toggles both the checked state and the lock, so chat becomes locked and game
        // unlocked.
        shadowOf(list).performItemClick(chat);
        shadowOf(list).performItemClick(game);
        assertTrue(list.isItemChecked(chat));
        assertFalse(list.isItemChecked(game));
        assertFalse(alm.isAppAllowed("com.example.chat"));
        assertTrue(alm.isAppAllowed("com.example.game"));
    }

    @Test
    public void passwordDialogChecksAndSavesThePassword() {
        SettingsActivity settings = openSettings();
        settings.findViewById(R.id.set_password).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Each bad entry shows its toast and leaves the dialog open: first fewer than 6
        // characters, then a confirmation that differs.
        String[][] entries = {
                {"abc", "abc", "The password needs at least 6 characters"},
                {"abcdef", "abcdeg", "The passwords do not match"},
        };
        for (String[] entry : entries) {
            ((EditText) dialog.findViewById(R.id.pass)).setText(entry[0]);
            ((EditText) dialog.findViewById(R.id.confirm_pass)).setText(entry[1]);
            dialog.findViewById(R.id.save_pass).performClick();
            assertEquals(entry[2], ShadowToast.getTextOfLatestToast());
            assertTrue(dialog.isShowing());
        }
        ((EditText) dialog.findViewById(R.id.confirm_pass)).setText("abcdef");
        // The password field still holds abcdef from the last entry, so only the confirmation had
        // to be reset before saving.
        dialog.findViewById(R.id.save_pass).performClick();
        // Idling lets the dismissal run before it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // Saving records the password_set flag in the LockedPackages preferences.
        assertTrue(settings.getSharedPreferences("LockedPackages", 0).getBoolean("password_set", false));

        settings.findViewById(R.id.set_password).performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        // Opening the dialog again builds a new one with empty fields instead of showing the old
        // one with its text.
        assertNotSame(dialog, again);
        assertEquals("", ((EditText) again.findViewById(R.id.pass)).getText().toString());
    }
}
