/*
 * Cancels the pending certificate-error request when the dialog's NO button is pressed, so that
 * page load stops; the stored client reference is never read.
 */
package com.mg.ui.components;

import android.content.DialogInterface;
import android.webkit.SslErrorHandler;

class SslCancelListener implements DialogInterface.OnClickListener {
	final MpcWebViewClient webViewClient;
	private final SslErrorHandler handler;

	SslCancelListener(MpcWebViewClient webViewClient, SslErrorHandler handler) {
		this.webViewClient = webViewClient;
		this.handler = handler;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		handler.cancel();
	}
}
