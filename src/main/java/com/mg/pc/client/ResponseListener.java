/*
 * Callback pair: onFailure when a request fails, onResponse with the received response whatever
 * its status.
 */
package com.mg.pc.client;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * Receives the outcome of a request that HttpExecutor ran.
 */
public interface ResponseListener {

	void onFailure(HttpUriRequest request);

	void onResponse(HttpUriRequest request, HttpResponse response);
}
