/*
 * Wraps the private "ClientState" preferences; every write goes through commit, which writes
 * synchronously.
 */
package com.mg.pc.client;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The validation state of the client and its safe search setting (on unless set off), kept in the
 * app's preferences.
 */
public class ClientState {
	private SharedPreferences prefs;

	public ClientState(Context context) {
		prefs = context.getSharedPreferences("ClientState", Context.MODE_PRIVATE);
	}

	public void setValidationFailed(boolean failed) {
		prefs.edit().putBoolean("ValidationFailed", failed).commit();
	}

	public boolean isSafeSearchEnabled() {
		// Defaults to true, so safe search stays on until this key is stored as false.
		return prefs.getBoolean("SafeSearch", true);
	}
}
