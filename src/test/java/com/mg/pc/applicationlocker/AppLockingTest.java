/*
 * Exercises the app-locking store and its decisions through AppLockManager and AppsDatabase: lock
 * and unlock calls, whether an app is blocked at a given moment and the message saying why, daily
 * usage limits and their reset, the account record, and the half-hour slot numbering that
 * schedules use. The current time is injected as epoch millis plus a zone name, so the tests can
 * put the clock at chosen weekday times. Several checks create the misc row with
 * insertRACMiscEntry first, because the injected time and the account values are kept in that row.
 */
package com.mg.pc.applicationlocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.mg.pc.client.SessionInfo;
import com.mg.pc.client.Storage;
import com.mg.pc.remoteappscontrol.ScheduleTimeUtils;

import java.time.LocalDateTime;
import java.time.ZoneId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppLockingTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final AppLockManager alm = AppLockManager.getInstance(context);

    /**
     * Converts a wall-clock time in a zone to epoch millis, so 2026-12-14T10:00 in UTC gives the
     * Monday 10:00 instant the schedule tests use; RemoteAppsControlTest reuses it.
     */
    static long millis(String localTime, String zone) {
        return LocalDateTime.parse(localTime).atZone(ZoneId.of(zone)).toInstant().toEpochMilli();
    }

    private void setTime(String localTime, String zone) {
        // Stores the clock in the form the database expects: millis, the _sep_ marker, then the
        // zone, the same form the server's statuses carry in their time attribute.
        AppsDatabase.setCurrentTime(context, millis(localTime, zone) + "_sep_" + zone);
    }

    private AppRecord record(String packageName) {
        return AppsDatabase.getAppStatus(context, alm.PACKAGE_COLUMNS, new String[]{packageName});
    }

    @Test
    public void locksAndUnlocksApps() {
        // A locked app with slot list "0" is never allowed.
        alm.setAppLocked("com.example.game", true, "0", true);
        assertTrue(alm.isPackageLocked("com.example.game"));
        assertFalse(alm.isAppAllowed("com.example.game"));
        // Unlocking with a slot list allows the app and keeps that list as its status.
        alm.lockAppWithTimeline("com.example.game", false, ",1,2,", false);
        assertTrue(alm.isAppAllowed("com.example.game"));
        assertEquals(",1,2,", alm.getAppStatus("com.example.game"));
        alm.removeApp("com.example.game");
        assertFalse(alm.isPackageLocked("com.example.game"));
        assertTrue(alm.isAppAllowed("com.example.game"));

        // Blocking of newly installed apps starts out on.
        assertTrue(alm.isBlockNewlyInstalled());
        alm.setBlockNewlyInstalled(false);
        assertFalse(alm.isBlockNewlyInstalled());
    }

    @Test
    public void saysWhetherAnAppIsBlockedNowAndWhy() {
        AppsDatabase.insertRACMiscEntry(context);
        setTime("2026-12-14T10:00", "UTC"); // Monday, slot 69
        // The listed slots are the times the app may run: at slot 69 it is outside 70 and 71, so
        // it is locked, and the message names the start of slot 70, Monday 10:30.
        alm.setAppLocked("com.example.video", false, ",70,71,", false);
        assertTrue(alm.isEntityLocked("com.example.video"));
        assertEquals("This app is blocked now. It is allowed again from Monday - 10:30 onwards.", alm.getBlockMessage());
        // isTimeSlotActive turns true only once a usage time limit has been set on the app.
        assertFalse(alm.isTimeSlotActive("com.example.video"));
        AppsDatabase.setAppUsageTimeLimits(context, 3600000L, null, new String[]{"com.example.video"});
        assertTrue(alm.isTimeSlotActive("com.example.video"));
        // 10:45 falls in slot 70, one of the listed slots, so the app is free again.
        setTime("2026-12-14T10:45", "UTC");
        assertFalse(alm.isEntityLocked("com.example.video"));

        alm.setAppLocked("com.example.game", true, "0", true);
        assertTrue(alm.isEntityLocked("com.example.game"));
        assertEquals("This app is blocked by admin", alm.getBlockMessage());
        alm.setAppLocked("com.example.chat", false, "0", false);
        assertFalse(alm.isEntityLocked("com.example.chat"));
        // an app without a row follows its preference
        alm.lockAppWithTimeline("com.example.mail", true, "0", true);
        assertTrue(alm.isEntityLocked("com.example.mail"));
    }

    @Test
    public void tracksUsageAndResetsItOnANewDay() {
        setTime("2026-12-14T22:00", "Europe/Amsterdam"); // before registration there is no row to keep it
        AppsDatabase.insertRACMiscEntry(context);
        // 23:00 in Amsterdam is 22:00 UTC on the same day.
        setTime("2026-12-14T23:00", "Europe/Amsterdam");
        alm.setAppLocked("com.example.chat", false, "0", true);
        assertTrue(AppsDatabase.isAtMostOneApp(context));
        // A null limit leaves the stored limit unchanged, while time spent adds up: 1000 + 500 =
        // 1500.
        AppsDatabase.setAppUsageTimeLimits(context, 3600000L, 1000L, new String[]{"com.example.chat"});
        AppsDatabase.setAppUsageTimeLimits(context, null, 500L, new String[]{"com.example.chat"});
        assertEquals(3600000L, record("com.example.chat").timeLimit);
        assertEquals(1500L, record("com.example.chat").timeSpent);

        // A later time on the same local day keeps both the usage and the notified flag.
        setTime("2026-12-14T23:30", "Europe/Amsterdam");
        assertEquals(1500L, record("com.example.chat").timeSpent);
        assertTrue(AppsDatabase.isRemoteViewNotified(context));
        setTime("2026-12-15T00:10", "Europe/Amsterdam"); // still Dec 14 in UTC
        // The reset follows the stored zone's calendar day: midnight in Amsterdam clears time
        // spent and the notified flag, even though UTC has not changed day.
        assertEquals(0L, record("com.example.chat").timeSpent);
        assertFalse(AppsDatabase.isRemoteViewNotified(context));

        AppsDatabase.resetLocallyModifiedState(context, 0);
        assertFalse(record("com.example.chat").modified);
        alm.setAppLocked("com.example.game", true, "0", true);
        // A second app makes isAtMostOneApp false, while hasMultipleWithTitle still finds only one
        // row for the game.
        assertFalse(AppsDatabase.isAtMostOneApp(context));
        assertFalse(AppsDatabase.hasMultipleWithTitle(context, "com.example.game"));
    }

    @Test
    public void keepsTheAccountRecord() {
        // Before the misc row exists, the account values come from Storage and SessionInfo and the
        // server time reads -1.
        new Storage(context).saveCredentials("stored@example.com", "secret", "kid", null);
        new SessionInfo(context).setRegistrationKey("STORED-KEY");
        assertTrue(alm.isFirstTime());
        assertEquals(-1L, (long) alm.getServerTime());
        assertEquals("stored@example.com", alm.getLoginId());
        assertEquals("kid", alm.getUserName());
        assertEquals("STORED-KEY", alm.getRegKey());

        // Creating the row sets server time to 0 but still counts as first time; once the row is
        // updated, its account values replace the stored ones.
        AppsDatabase.insertRACMiscEntry(context);
        assertTrue(alm.isFirstTime());
        assertEquals(0L, (long) alm.getServerTime());
        AppsDatabase.updateRACMiscEntry(context, null, null, null, 0, 1, "parent@example.com", "kids", "KEY", "DEVICE");
        assertFalse(alm.isFirstTime());
        assertTrue(alm.isUserSubscribed());
        assertEquals("parent@example.com", alm.getLoginId());
        assertEquals("kids", alm.getUserName());
        assertEquals("KEY", alm.getRegKey());
        assertEquals("DEVICE", AppsDatabase.getRACMiscDetails(context, null, null).deviceId);
    }

    @Test
    public void countsHalfHourSlotsInTheGivenZone() {
        // Per these assertions, slots run from 1 to 336 starting at Sunday 00:00 in the given
        // zone, with slot = day × 48 + half hour of the day + 1: Monday 23:59 is 48 + 47 + 1 = 96,
        // and Saturday 23:59 is 6 × 48 + 47 + 1 = 336.
        assertEquals(96, ScheduleTimeUtils.getHalfHourSlot(millis("2026-12-14T23:59", "Europe/Amsterdam"), "Europe/Amsterdam"));
        assertEquals(336, ScheduleTimeUtils.getHalfHourSlot(millis("2026-12-19T23:59", "Europe/Amsterdam"), "Europe/Amsterdam"));
        long sundayStart = millis("2026-12-20T00:00", "Europe/Amsterdam");
        assertEquals(1, ScheduleTimeUtils.getHalfHourSlot(sundayStart, "Europe/Amsterdam"));
        // The same instant read in UTC is Saturday 23:00, which gives 6 × 48 + 46 + 1 = 335.
        assertEquals(335, ScheduleTimeUtils.getHalfHourSlot(sundayStart, "UTC"));
    }

    @Test
    public void blockMessageNamesTheNextAllowedSlot() {
        AppsDatabase.insertRACMiscEntry(context);
        setTime("2026-12-14T10:00", "UTC"); // Monday, slot 69
        // Each slot list yields the next allowed start: 117 = 2 × 48 + 20 + 1 is Tuesday 10:00,
        // and 70 is Monday 10:30; when no listed slot comes after 69, the search wraps to the
        // week's first listed slot, 3, which is Sunday 01:00.
        String[][] cases = {
                {",3,117,", "Tuesday - 10:00"},
                {",3,70,", "Monday - 10:30"},
                {",3,5,", "Sunday - 01:00"},
        };
        for (int i = 0; i < cases.length; i++) {
            alm.setAppLocked("com.example.app" + i, false, cases[i][0], false);
            assertTrue(alm.isEntityLocked("com.example.app" + i));
            // getBlockMessage takes no package, so it is read right after isEntityLocked for the
            // app in question.
            assertEquals("This app is blocked now. It is allowed again from " + cases[i][1] + " onwards.", alm.getBlockMessage());
        }
    }

    @Test
    public void blocksOnceTheDailyLimitIsReached() {
        alm.setAppLocked("com.example.chat", false, "0", true);
        // A limit of 5,400,000 ms is 90 minutes; 1 ms short of it, the app still runs.
        AppsDatabase.setAppUsageTimeLimits(context, 5400000L, 5399999L, new String[]{"com.example.chat"});
        assertFalse(alm.isEntityLocked("com.example.chat"));
        AppsDatabase.setAppUsageTimeLimits(context, null, 1L, new String[]{"com.example.chat"});
        // Adding 1 ms brings time spent to exactly the limit, which blocks the app, and the
        // message shows the limit as 01:30.
        assertTrue(alm.isEntityLocked("com.example.chat"));
        assertEquals("This app has used up its daily time of 01:30.", alm.getBlockMessage());
    }
}
