/*
 * Stores the key as a string in the private "SessionInfo" preferences, written with commit.
 */
package com.mg.pc.client;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The registration key that the filter server issued, kept in the app's preferences.
 */
public class SessionInfo {
	private SharedPreferences prefs;

	public SessionInfo(Context context) {
		prefs = context.getSharedPreferences("SessionInfo", Context.MODE_PRIVATE);
	}

	public void setRegistrationKey(String key) {
		prefs.edit().putString("RegistrationKey", key).commit();
	}

	public String getRegistrationKey() {
		// Null until setRegistrationKey has run; getRegKey answers the same value.
		return prefs.getString("RegistrationKey", null);
	}

	public String getRegKey() {
		return getRegistrationKey();
	}
}
