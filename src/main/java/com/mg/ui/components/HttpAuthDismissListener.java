/*
 * Covers a dialog cancelled without a button, such as with back: the handler is cancelled so the
 * request isn't left waiting.
 */
package com.mg.ui.components;

import android.content.DialogInterface;
import android.webkit.HttpAuthHandler;

class HttpAuthDismissListener implements DialogInterface.OnCancelListener {
	final MpcWebViewClient webViewClient;
	private final HttpAuthHandler handler;

	HttpAuthDismissListener(MpcWebViewClient webViewClient, HttpAuthHandler handler) {
		this.webViewClient = webViewClient;
		this.handler = handler;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		handler.cancel();
	}
}
