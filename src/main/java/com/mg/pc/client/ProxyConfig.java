/*
 * Keeps the server URIs as strings in the private "ProxyConfig" preferences, committed
 * synchronously.
 */
package com.mg.pc.client;

import android.content.Context;
import android.content.SharedPreferences;

import java.net.URI;

/**
 * The filter server the client talks to, kept in the app's preferences.
 */
public class ProxyConfig {
	private SharedPreferences prefs;

	public ProxyConfig(Context context) {
		prefs = context.getSharedPreferences("ProxyConfig", Context.MODE_PRIVATE);
	}

	public void setBlockPageUri(URI uri) {
		prefs.edit().putString("BlockPageUri", uri.toString()).commit();
	}

	public void setProxyUri(URI uri) {
		prefs.edit().putString("ProxyUri", uri.toString()).commit();
	}

	public URI getProxyUri() {
		String uri = prefs.getString("ProxyUri", null);
		// Null until setProxyUri has run; stored text comes from URI.toString, and URI.create
		// throws IllegalArgumentException if it ever fails to parse.
		return uri == null ? null : URI.create(uri);
	}
}
