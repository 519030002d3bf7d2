/*
 * Registers a user with the filtering proxy and reports the outcome to a Handler. The constructor
 * picks the proxy and block page from the email, writes them into the owner's shared ProxyConfig,
 * and builds a GET to that proxy carrying the credentials, login id and PC users as headers. run
 * passes the request to the owner's HttpExecutor with this task as listener, so exactly one of
 * onResponse or onFailure reports back. Success sends message 201 after the key, credentials and
 * app record are saved; every other path sends 202.
 */
package com.mg.pc.client;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.mg.R;
import com.mg.pc.applicationlocker.AppLockManager;
import com.mg.pc.applicationlocker.AppsDatabase;
import com.mg.pc.applicationlocker.TopApplication;

import java.net.URI;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

class RegisterTask implements ResponseListener, Runnable {
	final RegistrationManager owner;
	private String password;
	private Handler handler;
	private String pcUsers;
	private String username;
	private String userType;
	HttpGet request;

	RegisterTask(RegistrationManager parent, String email, String password,
			String extra, Handler handler) {
		this.owner = parent;
		this.username = email;
		this.password = password;
		this.pcUsers = extra;
		this.handler = handler;

		
		  // The match uses contains, so any email holding the domain text anywhere picks this
		  // branch. The chosen URIs go into the owner's shared ProxyConfig, so later tasks such as
		  // ValidateTask use the same proxy.
		  if (username.contains("@alpha-filter.example")) 
		  { 
			  owner.proxyConfig.setBlockPageUri(URI.create("http://primary.alpha-filter.example/ffi/mpc-blockpage.html")); 
			  HttpHost filterServer = new HttpHost("proxy.alpha-filter.example", 80, "http"); 
			  owner.proxyConfig.setProxyUri(URI.create(filterServer.toURI())); 
		  }   else if (username.contains("@beta-filter.example")) { 
			  owner.proxyConfig .setBlockPageUri(URI.create("http://testprimary01.beta-filter.example/ffi/mpc-blockpage.html"));
		    HttpHost filterServer = new HttpHost("testproxy01.beta-filter.example", 80, "http"); 
		    owner.proxyConfig.setProxyUri(URI.create(filterServer.toURI())); 
		  } else { 
			  owner.proxyConfig.setBlockPageUri(URI.create(TopApplication.getInstance().getString(R.string.filter_block_page))); 
			    // The port comes from a string resource, so a non-numeric value makes
			    // Integer.parseInt throw here, on the thread that called register, before any
			    // thread starts.
			    HttpHost filterServer = new HttpHost(TopApplication.getInstance().getString(R.string.filter_server_name), Integer.parseInt(TopApplication.getInstance().getString(R.string.filter_server_port)), "http"); 
			    owner.proxyConfig.setProxyUri(URI.create(filterServer.toURI()));
		  } 
		 

		// This must run after the branch above so the request targets the proxy just chosen. The
		// credentials travel only as headers, not in the URI.
		this.request = new HttpGet(owner.proxyConfig.getProxyUri());
		request.setHeader("FFI-LoginUserName", this.username);
		request.setHeader("FFI-Password", this.password);
		request.setHeader("FFI-MacID", owner.macId);
		request.setHeader("FFI-PCUsers", pcUsers);
		request.setHeader("Cache-Control", "no-cache");
		request.setHeader("FFIClient", "Android");

	}

	@Override
	public void onFailure(HttpUriRequest request) {
		handler.sendEmptyMessage(202);

	}

	@Override
	public void onResponse(HttpUriRequest request, HttpResponse response) {
		int responseCode = response.getStatusLine().getStatusCode();
		// Any status other than 200 skips header parsing and sends a bare 202 with no reason or
		// code.
		if (responseCode == HttpStatus.SC_OK) {
			Header clientCapability = response.getLastHeader("FFI-Client");

			// Even on a 200, a missing FFI-Client header or any value other than Allow falls
			// through to the failure message below.
			if (clientCapability != null && TextUtils.equals(clientCapability.getValue(), "Allow")) {
				Header register = response.getLastHeader("FFI-Register");
				
				// If the header is missing, userType stays null and is saved as null with the
				// credentials.
				if(response.containsHeader("FFI-UserType")){
					Header registerType = response.getLastHeader("FFI-UserType");
					userType = registerType.getValue();
				}else{
					Log.i("NO - HEADER_SUNSCRIPTION","FFI-UserType");
					userType = null;
				}

				String sPref = register == null ? null : register.getValue();

				// A missing FFI-Register header or either limit value means the install was not
				// registered. The empty branch falls through to the failure message.
				if (sPref == null || (TextUtils.equals(sPref, "MaxInstall-Reached"))
						|| (TextUtils.equals(sPref, "Trial-Period-Ended"))) {

				} else {
					// Any other FFI-Register value is taken as the registration key. The return
					// keeps the failure message below from also being sent.
					owner.session.setRegistrationKey(sPref);
					owner.storage.saveCredentials(username, password, pcUsers,userType);
					AppsDatabase.insertRACMiscEntry(owner.context);
					AppLockManager.getInstance(owner.context)
							.updateAppRecord(username, pcUsers, sPref,
									RegistrationManager.getLoginId(owner.context));
					handler.sendEmptyMessage(201);
					return;
				}

			}
			// obj carries the HTTP reason phrase and arg1 encodes FFI-Register. For example,
			// Trial-Period-Ended gives 4 and an unknown value gives 3. A missing header leaves
			// arg1 at 0, as obtainMessage returns it.
			Message result = handler
					.obtainMessage(202);
			result.obj = response.getStatusLine().getReasonPhrase();
			/* Set the reason for an invalid registration, such as
				inactive or maximum number of installations reached. */
			String sPref;
			Header register = response.getLastHeader("FFI-Register");
			if (register != null) {

				sPref = register.getValue();

				if (TextUtils.equals(sPref, "In-Active"))
					result.arg1 = 1;
				else if (TextUtils.equals(sPref, "MaxInstall-Reached"))
					result.arg1 = 2;
				else if (TextUtils.equals(sPref, "Trial-Period-Ended"))
					result.arg1 = 4;
				else 
					result.arg1 = 3;
			}
			handler.sendMessage(result);
		} else {
			handler.sendEmptyMessage(202);
		}
		return;

	}

	@Override
	public void run() {
		owner.httpExecutor.setUserAgent("RegisterClient/1.0");
		// The URI argument is null, and this task is the listener that receives the result.
		owner.httpExecutor.execute(request, null, this);
	}
}
