/*
 * Runs one HTTP request on the thread that executes it and reports exactly once to the listener.
 * It builds a fresh DefaultHttpClient using HTTP/1.1, UTF-8 and a 3000 ms connection timeout. An
 * IOException ends the attempt. Any other exception triggers one retry with the executor's own
 * client. The finally block then calls onResponse if any response was obtained, otherwise
 * onFailure.
 */
package com.mg.pc.client;

import android.util.Log;

import com.mg.net.DeviceLogger;

import java.io.IOException;
import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

class RequestTask implements Runnable {

	final HttpExecutor owner;
	private HttpUriRequest request;
	private ResponseListener listener;
	private URI uri;

	RequestTask(HttpExecutor parent, HttpUriRequest request, URI uri,
			ResponseListener listener) {
		this.owner = parent;
		this.request = request;
		this.listener = listener;
		this.uri = uri;
	}

	@Override
	public void run() {
		HttpResponse response = null;
		try {
			// If getting the SSL factory fails, the error is only logged and client setup
			// continues.
			SSLSocketFactory sockFact=null;
	        final HttpParams params = new BasicHttpParams();
	    	try {
	    		// default factory verifies server certificates and host names
	    		sockFact=SSLSocketFactory.getSocketFactory();
			} catch (Exception e1) {
				String s = android.util.Log.getStackTraceString(e1);
				DeviceLogger.logDebug("RequestManager -", e1.getMessage() + "-"+ s);
			}  	
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
	    	HttpProtocolParams.setContentCharset(params,"UTF-8");
	    	SchemeRegistry schemeRegistry = new SchemeRegistry();
	    	schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
	    	schemeRegistry.register(new Scheme("https",sockFact, 443));
	    	ClientConnectionManager manager = new ThreadSafeClientConnManager(params,schemeRegistry);
			HttpClient client = new DefaultHttpClient(manager, params);
			// The timeout covers only establishing the connection. No read timeout is set here, so
			// a slow response can block this thread for longer.
			client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 3000);
			response = client.execute(request);

		} catch (IOException e) {
			// IOExceptions, including connect timeouts, are not retried. response stays null, so
			// the listener gets onFailure.
			DeviceLogger.logDebug(getClass().getSimpleName(), "IOException Message::" + e.getMessage());
			if (listener != null) {
				Log.e(getClass().getSimpleName(), "IOException::", e);
			}
			e.printStackTrace();
		} catch (Exception e) {
			// Any other exception leads to a single retry with the client from HttpExecutor. If
			// that also fails, response stays null.
			DeviceLogger.logDebug(getClass().getSimpleName(), "Message::"+ e.getMessage());
			Log.e(getClass().getSimpleName(), "Exception in Catch clause::", e);
			e.printStackTrace();
			
			// retry with the executor's own client
			HttpClient client = owner.getHttpClient();
			
			try {
				response = client.execute(request);
			} catch (ClientProtocolException e1) {
				Log.e(getClass().getSimpleName(), "ClientProtocolException in Catch clause::", e1);
				DeviceLogger.logDebug(getClass().getSimpleName(),
						"ClientProtocolException Message::" + e1.getMessage());
				e1.printStackTrace();
			} catch (IOException e1) {
				Log.e(getClass().getSimpleName(), "IOException in Catch clause::", e1);
				DeviceLogger.logDebug(getClass().getSimpleName(),
						"IOException in Catch clause Message::"
								+ e1.getMessage());
				e1.printStackTrace();
			}
			
		}finally {
			// The finally block makes the callback happen on every path. With a null listener the
			// result is dropped.
			if (listener != null) {
				if (response != null) {
					listener.onResponse(request, response);
				} else {
					listener.onFailure(request);
				}
			}
		}
		return;
	}

}
