/*
 * Runs an HTTP request through RequestTask on the calling thread; each getHttpClient call builds a
 * new client with the user agent set last.
 */
package com.mg.pc.client;

import java.net.URI;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpProtocolParams;

/**
 * Runs requests on the caller's thread and hands the outcome to a listener.
 */
public class HttpExecutor {
	private String userAgent;

	public void setUserAgent(String userAgent) {
		this.userAgent = userAgent;
	}

	public void execute(HttpUriRequest request, URI uri, ResponseListener listener) {
		// run is called directly rather than on a new thread, so RequestTask does its work before
		// execute returns and callers must not be on the main thread.
		new RequestTask(this, request, uri, listener).run();
	}

	/** The client that RequestTask retries with, carrying the user agent. */
	HttpClient getHttpClient() {
		DefaultHttpClient client = new DefaultHttpClient();
		// Null if setUserAgent was never called.
		HttpProtocolParams.setUserAgent(client.getParams(), userAgent);
		return client;
	}
}
