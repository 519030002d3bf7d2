/*
 * Button listener for the HTTP auth dialog that cancels the pending request through its
 * HttpAuthHandler, so no credentials are sent.
 */
package com.mg.ui.components;

import android.content.DialogInterface;
import android.webkit.HttpAuthHandler;

class HttpAuthCancelListener implements DialogInterface.OnClickListener {
	final MpcWebViewClient webViewClient;
	private final HttpAuthHandler handler;

	HttpAuthCancelListener(MpcWebViewClient webViewClient, HttpAuthHandler handler) {
		this.webViewClient = webViewClient;
		this.handler = handler;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		handler.cancel();
	}
}
