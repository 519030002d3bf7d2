/*
 * Tests registration and validation through RegistrationManager against a TestServer whose answer
 * headers decide the outcome. The manager reports through a Handler on the main looper: what is
 * 201 on success and 202 on failure, and a refusal sets arg1 to a value that depends on the answer
 * headers. Registration needs no proxy set beforehand; on success it stores the server's URI as
 * the proxy, along with the key and the account, which AppLockManager then reports. A failed
 * validation is kept as the ValidationFailed flag in the ClientState preferences.
 */
package com.mg.pc.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;

import com.mg.R;
import com.mg.TestServer;
import com.mg.pc.applicationlocker.AppLockManager;
import com.mg.pc.applicationlocker.AppsDatabase;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<Message> messages = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Each message is copied, since the looper recycles the original once handleMessage
            // returns.
            messages.add(Message.obtain(msg));
        }
    };
    private TestServer server;

    @Before
    public void startServer() throws Exception {
        // the server that the filter_server_name and filter_server_port resources name
        server = new TestServer(Integer.parseInt(context.getString(R.string.filter_server_port)));
    }

    @After
    public void stopServer() {
        server.close();
    }

    private boolean validationFailed() {
        return context.getSharedPreferences("ClientState", 0).getBoolean("ValidationFailed", false);
    }

    @Test
    public void registersAndStoresTheKeyAndAccount() throws Exception {
        server.answerHeaders.put("FFI-Client", "Allow");
        server.answerHeaders.put("FFI-Register", "KEY-1");
        // The Android ID set here is sent as FFI-MacID and kept as the device ID.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "android-id-1");
        new RegistrationManager(context).register("parent@example.com", "secret", "kid", handler);
        // The answer arrives on another thread; await idles the main looper so that the handler
        // message is delivered.
        TestServer.await(() -> !messages.isEmpty());

        assertEquals(201, messages.get(0).what);
        TestServer.Request request = server.requests.poll(10, TimeUnit.SECONDS);
        assertEquals("parent@example.com", request.headers.getFirst("FFI-LoginUserName"));
        assertEquals("kid", request.headers.getFirst("FFI-PCUsers"));
        assertEquals(URI.create(server.uri()), new ProxyConfig(context).getProxyUri());
        assertEquals("KEY-1", new SessionInfo(context).getRegKey());
        assertEquals("parent@example.com", new Storage(context).getLoginId());
        AppLockManager alm = AppLockManager.getInstance(context);
        assertEquals("parent@example.com", alm.getLoginId());
        assertEquals("kid", alm.getUserName());
        assertEquals("KEY-1", alm.getRegKey());
        assertEquals("android-id-1", request.headers.getFirst("FFI-MacID"));
        assertEquals("android-id-1", AppsDatabase.getRACMiscDetails(context, null, null).deviceId);
    }

    @Test
    public void registersWithTheGivenLoginId() throws Exception {
        server.answerHeaders.put("FFI-Client", "Allow");
        server.answerHeaders.put("FFI-Register", "KEY-2");
        // registerWithLogin sends the given device ID in place of the Android ID.
        new RegistrationManager(context).registerWithLogin("device-7", "parent@example.com", "secret", "kid", handler);
        TestServer.await(() -> !messages.isEmpty());

        assertEquals(201, messages.get(0).what);
        assertEquals("device-7", server.requests.poll(10, TimeUnit.SECONDS).headers.getFirst("FFI-MacID"));
    }

    @Test
    public void aRefusedRegistrationGivesItsReason() throws Exception {
        // A Deny gives 202 with arg1 1, and an Allow with Trial-Period-Ended gives arg1 4; neither
        // stores a key.
        server.answerHeaders.put("FFI-Client", "Deny");
        server.answerHeaders.put("FFI-Register", "In-Active");
        new RegistrationManager(context).register("parent@example.com", "secret", "kid", handler);
        TestServer.await(() -> !messages.isEmpty());

        assertEquals(202, messages.get(0).what);
        assertEquals(1, messages.get(0).arg1);

        server.answerHeaders.put("FFI-Client", "Allow");
        server.answerHeaders.put("FFI-Register", "Trial-Period-Ended");
        new RegistrationManager(context).register("parent@example.com", "secret", "kid", handler);
        TestServer.await(() -> messages.size() > 1);
        assertEquals(202, messages.get(1).what);
        assertEquals(4, messages.get(1).arg1);
        assertNull(new SessionInfo(context).getRegKey());
    }

    @Test
    public void anAnswerWithoutItsHeadersOrStatusIsAFailure() throws Exception {
        // Four failures follow in turn: no headers at all, FFI-Client Allow without FFI-Register,
        // status 500, and a validation with no headers; each gives exactly one 202.
        new RegistrationManager(context).register("parent@example.com", "secret", "kid", handler);
        TestServer.await(() -> !messages.isEmpty());
        server.answerHeaders.put("FFI-Client", "Allow");
        new RegistrationManager(context).register("parent@example.com", "secret", "kid", handler);
        TestServer.await(() -> messages.size() > 1);
        server.answerStatus = 500;
        new RegistrationManager(context).register("parent@example.com", "secret", "kid", handler);
        TestServer.await(() -> messages.size() > 2);
        server.answerStatus = 200;
        server.answerHeaders.clear();
        new RegistrationManager(context).validate("secret", handler);
        TestServer.await(() -> messages.size() > 3);

        assertEquals(4, messages.size());
        for (Message message : messages) {
            assertEquals(202, message.what);
        }
        assertNull(new SessionInfo(context).getRegKey());
        assertTrue(validationFailed());
    }

    @Test
    public void validatesAllowedAndRefused() throws Exception {
        // Validation uses the proxy and key already stored, so both are set up first.
        new ProxyConfig(context).setProxyUri(URI.create(server.uri()));
        new SessionInfo(context).setRegistrationKey("KEY-1");
        server.answerHeaders.put("FFI-Client", "Allow");
        new RegistrationManager(context).validate("secret", handler);
        TestServer.await(() -> !messages.isEmpty());
        assertEquals(201, messages.get(0).what);
        // The stored key goes out as FFI-Validate, and an Allow clears the failure flag and turns
        // on the manage_apps locked preference.
        assertEquals("KEY-1", server.requests.poll(10, TimeUnit.SECONDS).headers.getFirst("FFI-Validate"));
        assertFalse(validationFailed());
        assertTrue(AppLockManager.getInstance(context).hasLockedPreference("manage_apps"));

        server.answerHeaders.put("FFI-Client", "Deny");
        // A Deny gives 202 and sets the failure flag, and this request carries no FFI-Validate
        // header.
        new RegistrationManager(context).validateSilently("wrong", handler, false);
        TestServer.await(() -> messages.size() > 1);
        assertEquals(202, messages.get(1).what);
        assertNull(server.requests.poll(10, TimeUnit.SECONDS).headers.getFirst("FFI-Validate"));
        assertTrue(validationFailed());
    }

    @Test
    public void aServerThatDoesNotAnswerEndsInOneFailure() throws Exception {
        // Closing the server first leaves the proxy URI pointing at a port with no listener, so
        // the connection fails.
        server.close();
        new ProxyConfig(context).setProxyUri(URI.create(server.uri()));
        new RegistrationManager(context).validateSilently("secret", handler, true);
        TestServer.await(() -> !messages.isEmpty());

        // Even an unreachable server produces exactly one 202 message, and the failure flag is
        // set.
        assertEquals(1, messages.size());
        assertEquals(202, messages.get(0).what);
        assertTrue(validationFailed());
    }
}
