/*
 * Ties the credentials typed into the auth dialog to the WebView and to its pending request.
 */
package com.mg.ui.components;

import android.content.DialogInterface;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.widget.EditText;

import com.mg.R;

/**
 * Stores the typed user name and password for the host and realm, then proceeds with them.
 */
class HttpAuthProceedListener implements DialogInterface.OnClickListener {
	final MpcWebViewClient webViewClient;
	private final View view;
	private final WebView webView;
	private final String host;
	private final String realm;
	private final HttpAuthHandler handler;

	HttpAuthProceedListener(MpcWebViewClient webViewClient, View view, WebView webView, String host,
			String realm, HttpAuthHandler handler) {
		this.webViewClient = webViewClient;
		this.view = view;
		this.webView = webView;
		this.host = host;
		this.realm = realm;
		this.handler = handler;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		String username = ((EditText) view.findViewById(R.id.username_edit)).getText().toString();
		String password = ((EditText) view.findViewById(R.id.password_edit)).getText().toString();
		// Saved first, so the WebView can later return them through getHttpAuthUsernamePassword
		// for this host and realm; empty fields are saved and sent as empty strings.
		webView.setHttpAuthUsernamePassword(host, realm, username, password);
		// proceed resumes the waiting request with these credentials.
		handler.proceed(username, password);
	}
}
