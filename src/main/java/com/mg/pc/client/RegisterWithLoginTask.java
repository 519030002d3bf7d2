/*
 * Subclass that changes only one header of the request its parent builds.
 */
package com.mg.pc.client;

import android.os.Handler;

/**
 * A RegisterTask that names the device by the given login id.
 */
class RegisterWithLoginTask extends RegisterTask {

	RegisterWithLoginTask(RegistrationManager parent, String loginId, String email,
			String password, String extra, Handler handler) {
		super(parent, email, password, extra, handler);
		// setHeader replaces any FFI-MacID already set, so the header holds the given login id.
		request.setHeader("FFI-MacID", loginId);
	}
}
