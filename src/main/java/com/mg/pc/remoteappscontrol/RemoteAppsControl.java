/*
 * Syncs app lock settings with the filter server at the stored proxy URI. Both directions go
 * through send, which adds headers naming the device and runs the request synchronously through
 * HttpExecutor; the callbacks leave a 200 body in responseBody, and send returns it. The status
 * pull parses the XML, stores the server time, then writes each app's lock, schedule and time
 * limit through AppLockManager and AppsDatabase. One instance must run one send at a time, since
 * they all share responseBody.
 */
package com.mg.pc.remoteappscontrol;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.mg.pc.applicationlocker.AppLockManager;
import com.mg.pc.applicationlocker.AppRecord;
import com.mg.pc.applicationlocker.AppsDatabase;
import com.mg.pc.client.HttpExecutor;
import com.mg.pc.client.ProxyConfig;
import com.mg.pc.client.RegistrationManager;
import com.mg.pc.client.ResponseListener;

import java.io.IOException;
import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * The remote apps control client. It reports apps to the filter server ("FFI-RAC: Update", the
 * XML of buildApplicationsXml as body) and takes the app statuses a parent set there
 * ("FFI-RAC: Status"), answered as
 * {@code <apps time="<millis>_sep_<zone id>"><app package="…" locked="true" timeSlots=",1,2," timeLimit="3600000"/></apps>}.
 */
public class RemoteAppsControl implements ResponseListener {
    private final Context context;
    private final HttpExecutor httpExecutor = new HttpExecutor();
    /**
     * Set only by the callbacks during send and read right after; reset before each request so an
     * old body is never returned after a failure.
     */
    private String responseBody;

    public RemoteAppsControl(Context context) {
        this.context = context;
    }

    public String buildApplicationsXml(List<AppRecord> apps, boolean deleted, boolean modified, boolean added, boolean initial) {
        // Flags are written as "true" or "false", giving for example <applications deleted="false"
        // modified="false" added="true" initial="false"><app package="com.x"
        // title="X"/></applications>.
        StringBuilder xml = new StringBuilder("<applications deleted=\"").append(deleted)
                .append("\" modified=\"").append(modified)
                .append("\" added=\"").append(added)
                .append("\" initial=\"").append(initial).append("\">");
        for (AppRecord app : apps) {
            // htmlEncode escapes markup characters, so a title "A&B" is sent as "A&amp;B".
            xml.append("<app package=\"").append(TextUtils.htmlEncode(app.packageName))
                    .append("\" title=\"").append(TextUtils.htmlEncode(app.title)).append("\"/>");
        }
        return xml.append("</applications>").toString();
    }

    /** Sends the apps XML; answers whether the server took it. */
    public boolean updateAppsStatusToServer(String xml) {
        HttpPost request = new HttpPost(new ProxyConfig(context).getProxyUri());
        request.setEntity(new StringEntity(xml, "UTF-8"));
        // A 200 answer with an empty body still counts as taken, since only null means failure.
        return send(request, "Update") != null;
    }

    /** Fetches and stores the server's time and each app's lock, schedule and time limit. */
    public boolean updateAppsStatusFromServer() throws Exception {
        String body = send(new HttpGet(new ProxyConfig(context).getProxyUri()), "Status");
        if (body == null) {
            return false;
        }
        // Parse errors throw out of this method; apps handled before a failure stay written.
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(body))).getDocumentElement();
        // The server time is stored before any app is written.
        AppsDatabase.setCurrentTime(context, root.getAttribute("time"));
        AppLockManager alm = AppLockManager.getInstance(context);
        NodeList apps = root.getElementsByTagName("app");
        for (int i = 0; i < apps.getLength(); i++) {
            Element app = (Element) apps.item(i);
            String packageName = app.getAttribute("package");
            String timeSlots = app.getAttribute("timeSlots");
            boolean locked = Boolean.parseBoolean(app.getAttribute("locked"));
            // A missing attribute reads as an empty string, so a missing timeLimit makes
            // Long.parseLong throw NumberFormatException, while a missing locked reads as false.
            long timeLimit = Long.parseLong(app.getAttribute("timeLimit"));
            // A locked or time-limited app is marked modified, which isEntityLocked enforces.
            boolean modified = locked || timeLimit < DateUtils.DAY_IN_MILLIS;
            // Example: locked false with timeLimit 3600000 gives modified true, as 3600000 <
            // 86400000; locked false with 86400000 gives false. An app with a row is updated, one
            // without gets a row.
            if (alm.isPackageLocked(packageName)) {
                alm.lockAppWithTimeline(packageName, locked, timeSlots, modified);
            } else {
                alm.setAppLocked(packageName, locked, timeSlots, modified);
            }
            // The limit is written for this one package, with null as the other argument.
            AppsDatabase.setAppUsageTimeLimits(context, timeLimit, null, new String[]{packageName});
        }
        return true;
    }

    /** Runs the request with the FFI- headers that name the device; answers the body, or null. */
    private String send(HttpUriRequest request, String action) {
        // setHeader replaces earlier values, so headers never stack if a request is sent again.
        request.setHeader("FFI-RAC", action);
        request.setHeader("FFI-MacID", RegistrationManager.getLoginId(context));
        request.setHeader("FFI-Authenticate", AppLockManager.getInstance(context).getRegKey());
        request.setHeader("Cache-Control", "no-cache");
        request.setHeader("FFIClient", "Android");
        responseBody = null;
        httpExecutor.setUserAgent("RemoteAppsControl/1.0");
        // No URI is passed; execute runs on this thread, so responseBody is read only after the
        // request has finished.
        httpExecutor.execute(request, null, this);
        return responseBody;
    }

    @Override
    public void onFailure(HttpUriRequest request) {
        responseBody = null;
    }

    @Override
    public void onResponse(HttpUriRequest request, HttpResponse response) {
        try {
            // Any status other than 200 leaves responseBody null, so send reports failure.
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                // UTF-8 applies only when the response names no charset.
                responseBody = EntityUtils.toString(response.getEntity(), "UTF-8");
            }
        } catch (IOException e) {
            responseBody = null;
        }
    }
}
