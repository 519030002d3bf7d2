/*
 * Changes the request its parent ValidateTask built, so the change must follow super.
 */
package com.mg.pc.client;

import android.os.Handler;

import java.net.URISyntaxException;

/**
 * A ValidateTask for the caller's thread. Unless validateClient is set, only the password is
 * validated, not the client's registration.
 */
class ValidateSyncTask extends ValidateTask {

	ValidateSyncTask(RegistrationManager parent, String password, Handler handler,
			boolean validateClient) throws URISyntaxException {
		super(parent, password, handler);
		if (!validateClient) {
			// removeHeaders drops every FFI-Validate header the parent set.
			request.removeHeaders("FFI-Validate");
		}
	}
}
