/*
 * Checks MpcWebViewClient, the client that MPCWebView installs on itself, by calling its callbacks
 * directly on a view inside a MainActivity. Search pages get a safe-search parameter and are
 * reloaded, special URL schemes are routed to activities or rewritten, and certificate errors and
 * sign-in requests are answered through dialogs whose buttons reach the handlers. Outcomes are
 * read from the shadow WebView's last loaded URL, the activity's next started intent and the calls
 * list that the handler stubs fill.
 */
package com.mg.ui.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Looper;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.widget.EditText;

import com.mg.R;
import com.mg.pc.applicationlocker.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class WebViewTest {
    /**
     * JUnit makes a new instance for each test, so every test gets its own activity, view, client
     * and calls list.
     */
    private final MainActivity activity = Robolectric.setupActivity(MainActivity.class);
    private final MPCWebView view = new MPCWebView(activity);
    private final MpcWebViewClient client = (MpcWebViewClient) shadowOf(view).getWebViewClient();
    private final List<String> calls = new ArrayList<>();

    /**
     * Expects the URL to be taken over, then returns either the started intent as action and data
     * or, when nothing was started, the URL the view loaded instead.
     */
    private String route(String url) {
        assertTrue(client.shouldOverrideUrlLoading(view, url));
        Intent started = shadowOf(activity).getNextStartedActivity();
        return started == null ? shadowOf(view).getLastLoadedUrl() : started.getAction() + " " + started.getDataString();
    }

    private void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Dialog button clicks are delivered through the main looper, so the looper is idled for
        // the handler to be called.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void addsSafeSearchToSearchPages() {
        client.onPageStarted(view, "https://example.com/", null);
        // The first child is shown while a page loads, and it is gone after the last finished
        // page, which already carries safe=active.
        assertEquals(View.VISIBLE, view.getChildAt(0).getVisibility());
        client.onPageFinished(view, "https://example.com/"); // switches to the desktop user agent
        // A Google search without safe=active is reloaded with &safe=active appended, whatever
        // parameters come before q; a Bing search gets &adlt=strict instead.
        client.onPageFinished(view, "https://www.google.com/search?hl=en&q=cats");
        assertEquals("https://www.google.com/search?hl=en&q=cats&safe=active", shadowOf(view).getLastLoadedUrl());
        client.onPageFinished(view, "https://www.google.com/search?q=cats");
        assertEquals("https://www.google.com/search?q=cats&safe=active", shadowOf(view).getLastLoadedUrl());
        client.onPageFinished(view, "https://www.bing.com/search?q=cats");
        assertEquals("https://www.bing.com/search?q=cats&adlt=strict", shadowOf(view).getLastLoadedUrl());
        client.onPageFinished(view, "https://www.google.com/search?hl=en&q=dogs&safe=active");
        assertEquals(View.GONE, view.getChildAt(0).getVisibility());

        // A YouTube results request is loaded as given, with no parameter added.
        client.onLoadResource(view, "https://m.youtube.com/results?sp=1&q=cats");
        assertEquals("https://m.youtube.com/results?sp=1&q=cats", shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void routesSpecialUrls() {
        // An intent: URL with a browser fallback opens the decoded fallback address in the package
        // named in the assertion.
        assertTrue(client.shouldOverrideUrlLoading(view, "intent://scan/#Intent;scheme=zxing;S.browser_fallback_url=https%3A%2F%2Fexample.com%2Fscan;end"));
        Intent fallback = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://example.com/scan", fallback.getDataString());
        assertEquals("com.android.chrome", fallback.getPackage());
        // vnd.youtube becomes a view of the youtube.com/v/ address, with the query part dropped.
        assertEquals(Intent.ACTION_VIEW + " http://www.youtube.com/v/abc123", route("vnd.youtube:abc123?feature=share"));
        assertEquals(Intent.ACTION_DIAL + " tel:0201234567", route("tel:0201234567"));
        assertEquals(Intent.ACTION_VIEW + " rtsp://example.com/live", route("rtsp://example.com/live"));
        // A search action is loaded as a Google search, with safe=active placed before the query.
        assertEquals("https://www.google.com/search?safe=active&q=kittens", route("action:search?q=kittens"));
        // This http URL with a query is loaded through the google.com/gwt/x address, with the
        // whole URL encoded as its u parameter.
        assertEquals("http://www.google.com/gwt/x?u=http%3A%2F%2Fexample.com%2Fxxx%3Fpage%3D2%26id%3D5", route("http://example.com/xxx?page=2&id=5"));
        assertEquals(Intent.ACTION_VIEW + " market://details?id=com.example.game", route("market://details?id=com.example.game"));
        // mailto is taken over yet starts no activity, as the final null check shows; the plain
        // http URL is left to the view, which loads it.
        assertTrue(client.shouldOverrideUrlLoading(view, "mailto:parent@example.com"));
        assertFalse(client.shouldOverrideUrlLoading(view, "http://example.com/news"));
        assertEquals("http://example.com/news", shadowOf(view).getLastLoadedUrl());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void asksAboutCertificateErrorsAndSignIns() {
        SslErrorHandler ssl = new SslErrorHandler() {
            @Override
            public void proceed() {
                calls.add("proceed");
            }

            @Override
            public void cancel() {
                calls.add("cancel");
            }
        };
        // An expired certificate is asked about with this message and OK proceeds; an untrusted
        // one is then refused with the negative button.
        client.onReceivedSslError(view, ssl, new SslError(SslError.SSL_EXPIRED, (SslCertificate) null, "https://example.com/"));
        AlertDialog sslDialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("The certificate has expired. Do you want to continue anyway?", shadowOf(sslDialog).getMessage());
        click(sslDialog, DialogInterface.BUTTON_POSITIVE);
        client.onReceivedSslError(view, ssl, new SslError(SslError.SSL_UNTRUSTED, (SslCertificate) null, "https://example.com/"));
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);

        // The stubs record what the client decided, in order.
        HttpAuthHandler auth = new HttpAuthHandler() {
            @Override
            public boolean useHttpAuthUsernamePassword() {
                return false;
            }

            @Override
            public void proceed(String username, String password) {
                calls.add("sign in " + username + " " + password);
            }

            @Override
            public void cancel() {
                calls.add("cancel");
            }
        };
        // The sign-in dialog's title names the host and realm; its positive button passes on the
        // entered name and password, while the negative button and cancelling the dialog both
        // cancel.
        client.onReceivedHttpAuthRequest(view, auth, "example.com", "Members");
        AlertDialog authDialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Sign in to example.com (Members)", shadowOf(authDialog).getTitle().toString());
        ((EditText) authDialog.findViewById(R.id.username_edit)).setText("kid");
        ((EditText) authDialog.findViewById(R.id.password_edit)).setText("pw");
        click(authDialog, DialogInterface.BUTTON_POSITIVE);
        client.onReceivedHttpAuthRequest(view, auth, "example.com", "Members");
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        client.onReceivedHttpAuthRequest(view, auth, "example.com", "Members");
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        // Idling lets the cancel listener run before the list is checked.
        shadowOf(Looper.getMainLooper()).idle();

        // The expected order is SSL proceed, SSL cancel, sign in, cancel from the negative button,
        // and cancel from the dismissed dialog.
        assertEquals(List.of("proceed", "cancel", "sign in kid pw", "cancel", "cancel"), calls);
    }
}
