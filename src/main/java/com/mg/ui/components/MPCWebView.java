/*
 * Web view that attaches its own client and a hidden progress bar; beginPageLoad and endPageLoad
 * show and hide the bar.
 */
package com.mg.ui.components;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.mg.pc.client.ClientState;

/**
 * A web view with safe search: it sets up its own MpcWebViewClient and shows a page's progress
 * while it loads.
 */
public class MPCWebView extends WebView {
	private final ProgressBar progress;

	public MPCWebView(Context context) {
		this(context, null);
	}

	public MPCWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Set in the constructor, so a later setWebViewClient call would replace it.
		setWebViewClient(new MpcWebViewClient(new ClientState(context)));
		progress = new ProgressBar(context);
		progress.setVisibility(GONE);
		// The bar is a child of the web view and starts hidden.
		addView(progress);
	}

	public void open(String url) {
		loadUrl(url);
	}

	public void open(Uri uri) {
		// Hands the URI to whichever activity handles ACTION_VIEW instead of loading it here.
		open(new Intent(Intent.ACTION_VIEW, uri));
	}

	public void open(Intent intent) {
		getContext().startActivity(intent);
	}

	public void beginPageLoad() {
		progress.setVisibility(VISIBLE);
	}

	public void endPageLoad() {
		progress.setVisibility(GONE);
	}
}
