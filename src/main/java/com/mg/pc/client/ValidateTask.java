/*
 * Checks the stored registration key with the proxy. The constructor reads the key from the
 * session and the proxy URI from the shared ProxyConfig, then sends the key in both FFI-Validate
 * and FFI-Authenticate. The result is recorded in ClientState's validation flag and, when a
 * Handler is given, sent as 201 or 202.
 */
package com.mg.pc.client;

import android.os.Handler;
import android.text.TextUtils;

import com.mg.pc.applicationlocker.AppLockManager;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.protocol.HTTP;

class ValidateTask implements ResponseListener, Runnable {
	final RegistrationManager owner;
	private Handler handler;
	HttpGet request;

	public ValidateTask(RegistrationManager parent, String password,
			Handler handler) {
		this.owner = parent;

		// The key is read when the task is built, so a registration that finishes afterwards is
		// not seen by this task.
		String sid = owner.session.getRegistrationKey();

		this.handler = handler;
		this.request = new HttpGet(owner.proxyConfig.getProxyUri());
		request.setHeader(HTTP.USER_AGENT, "ValidateClient/1.0");
		request.setHeader("FFI-Validate", sid);
		request.setHeader("FFI-Authenticate", sid);
		request.setHeader("FFI-Password", password);
		request.setHeader("FFI-MacID", owner.macId);
		request.setHeader("Cache-Control", "no-cache");
		request.setHeader("FFIClient", "Android");
	}

	@Override
	public void onFailure(HttpUriRequest request) {
		// A network failure with no response counts as a failed validation, the same as a
		// rejection.
		owner.clientState.setValidationFailed(true);
		if (handler != null) {
			handler.sendEmptyMessage(202);
		}

	}

	@Override
	public void onResponse(HttpUriRequest request, HttpResponse response) {
		// Unlike RegisterTask, this ignores the status code. Only an FFI-Client value of Allow
		// counts as success.
		Header client = response.getLastHeader("FFI-Client");
		if (client != null && TextUtils.equals(client.getValue(), "Allow")) {
			owner.clientState.setValidationFailed(false);
			AppLockManager.getInstance(owner.context).lockAppWithTimeline("manage_apps", false, "0",false);
			if (handler != null) {
				handler.sendEmptyMessage(201);
			}
		} else {
			owner.clientState.setValidationFailed(true);
			// The handler may be null, so these tasks can run without reporting.
			if (handler != null) {
				handler.sendEmptyMessage(202);
			}
		}
	}

	@Override
	public void run() {
		owner.httpExecutor.setUserAgent("ValidateClient/1.0");
		owner.httpExecutor.execute(request, null, this);
	}

}
