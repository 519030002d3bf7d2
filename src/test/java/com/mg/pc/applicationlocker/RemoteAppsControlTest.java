/*
 * Checks the traffic between the app-control code and a filter server, with a TestServer that
 * ProxyConfig points at. Package install and removal broadcasts send an applications report, a
 * connectivity change checks the foreground app and then fetches lock statuses and applies them,
 * and the report XML is built with its flags. Each test starts a fresh server on a free port and
 * creates the misc row, so the status time in the server's answers has somewhere to be stored.
 * Results are read from the server's request queue, and TestServer.await waits for their effect on
 * AppLockManager.
 */
package com.mg.pc.applicationlocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.Uri;

import com.mg.TestServer;
import com.mg.pc.client.ProxyConfig;
import com.mg.pc.remoteappscontrol.RemoteAppsControl;

import java.net.URI;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RemoteAppsControlTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final AppLockManager alm = AppLockManager.getInstance(context);
    private TestServer server;

    @Before
    public void registered() throws Exception {
        // Port 0 picks a free port, and the proxy URI then routes the app's requests here.
        server = new TestServer(0);
        new ProxyConfig(context).setProxyUri(URI.create(server.uri()));
        AppsDatabase.insertRACMiscEntry(context);
    }

    @After
    public void stopServer() {
        server.close();
    }

    /** Robolectric registers manifest receivers by action alone, so a package intent is handed to them. */
    private void deliver(Intent intent) {
        for (BroadcastReceiver receiver : shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent(intent.getAction()))) {
            // Each receiver is called directly on the test thread.
            receiver.onReceive(context, intent);
        }
    }

    private static String statuses(String apps) {
        // Wraps app elements in an apps root whose time attribute has the setTime form for Monday
        // 10:00 UTC, slot 69, so the slot lists in the answers are judged at that time.
        return "<apps time=\"" + AppLockingTest.millis("2026-12-14T10:00", "UTC") + "_sep_UTC\">" + apps + "</apps>";
    }

    @Test
    public void anInstalledAppReachesTheServerAndIsLocked() throws Exception {
        PackageInfo game = new PackageInfo();
        game.packageName = "com.example.game";
        game.applicationInfo = new ApplicationInfo();
        game.applicationInfo.packageName = game.packageName;
        game.applicationInfo.nonLocalizedLabel = "Game 2.0";
        // The package must be installed so that its label can be read for the title attribute.
        shadowOf(context.getPackageManager()).installPackage(game);
        deliver(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game")));
        // The report is sent off the test thread, so the test waits until the server has it.
        TestServer.await(() -> !server.requests.isEmpty());

        TestServer.Request request = server.requests.poll(10, TimeUnit.SECONDS);
        // An install report is marked FFI-RAC Update and carries added="true".
        assertEquals("Update", request.headers.getFirst("FFI-RAC"));
        assertTrue(request.body, request.body.contains("added=\"true\""));
        assertTrue(request.body, request.body.contains("<app package=\"com.example.game\" title=\"Game 2.0\"/>"));
        // The new app is blocked because blocking of newly installed apps is on by default.
        assertFalse(alm.isAppAllowed("com.example.game"));
    }

    @Test
    public void aRemovedAppReachesTheServerAndIsDropped() throws Exception {
        alm.setAppLocked("com.example.game", true, "0", true);
        deliver(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.game")));
        // Waits on the local removal first; the report is then polled with its own timeout.
        TestServer.await(() -> !alm.isPackageLocked("com.example.game"));

        assertFalse(alm.isPackageLocked("com.example.game"));
        TestServer.Request request = server.requests.poll(10, TimeUnit.SECONDS);
        assertTrue(request.body, request.body.contains("deleted=\"true\""));
        assertTrue(request.body, request.body.contains("package=\"com.example.game\""));
    }

    @Test
    public void aNetworkChangeChecksTheForegroundAppAndAppliesTheServersStatuses() throws Exception {
        alm.setAppLocked("com.example.game", true, "0", true);
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName("com.example.game", "com.example.game.Main");
        // The locked game is reported as the top task, so the foreground check finds a blocked
        // app.
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        // Chat gets a one-hour limit and no slot list; video may only run in slot 70, which is not
        // the current slot 69.
        server.answerBody = statuses("<app package=\"com.example.chat\" locked=\"false\" timeSlots=\"0\" timeLimit=\"3600000\"/>"
                + "<app package=\"com.example.video\" locked=\"false\" timeSlots=\",70,\" timeLimit=\"86400000\"/>");
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestServer.await(() -> alm.isEntityLocked("com.example.video")); // the last app of the statuses

        // Finding the blocked game in front shows the admin toast and starts the home screen.
        assertEquals("This app is blocked by admin", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        // The statuses are fetched by a request marked FFI-RAC Status.
        assertEquals("Status", server.requests.poll(10, TimeUnit.SECONDS).headers.getFirst("FFI-RAC"));
        assertTrue(alm.isEntityLocked("com.example.video"));
        assertEquals("This app is blocked now. It is allowed again from Monday - 10:30 onwards.", alm.getBlockMessage());
        assertTrue(alm.isAppAllowed("com.example.chat"));
        assertFalse(alm.isEntityLocked("com.example.chat"));
        // One hour of use reaches chat's limit and blocks it.
        AppsDatabase.setAppUsageTimeLimits(context, null, 3600000L, new String[]{"com.example.chat"});
        assertTrue(alm.isEntityLocked("com.example.chat"));
    }

    @Test
    public void theXmlCarriesTheAppsAndFlags() {
        AppRecord app = new AppRecord();
        app.packageName = "com.example.tools";
        app.title = "Tools & more";
        // The four flags appear in argument order as deleted, modified, added and initial, and the
        // title is XML-escaped, so & becomes &amp;.
        assertEquals("<applications deleted=\"true\" modified=\"false\" added=\"false\" initial=\"true\">"
                        + "<app package=\"com.example.tools\" title=\"Tools &amp; more\"/></applications>",
                new RemoteAppsControl(context).buildApplicationsXml(Collections.singletonList(app), true, false, false, true));
    }

    @Test
    public void aStatusFromTheServerUnlocksAnApp() throws Exception {
        alm.setAppLocked("com.example.game", true, "0", true);
        server.answerBody = statuses("<app package=\"com.example.game\" locked=\"false\" timeSlots=\"0\" timeLimit=\"86400000\"/>");
        // This call is made on the test thread, so its effects can be asserted as soon as it
        // returns true.
        assertTrue(new RemoteAppsControl(context).updateAppsStatusFromServer());

        assertTrue(alm.isAppAllowed("com.example.game"));
        assertFalse(alm.isEntityLocked("com.example.game"));
    }
}
