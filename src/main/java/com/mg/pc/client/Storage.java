/*
 * Saves the four credential strings in one commit to the private "Storage" preferences.
 */
package com.mg.pc.client;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The credentials of the last registration, kept in the app's preferences.
 */
public class Storage {
	private SharedPreferences prefs;

	public Storage(Context context) {
		prefs = context.getSharedPreferences("Storage", Context.MODE_PRIVATE);
	}

	public void saveCredentials(String username, String password, String pcUsers, String userType) {
		prefs.edit().putString("UserName", username).putString("Password", password)
				.putString("PCUsers", pcUsers).putString("UserType", userType).commit();
	}

	/** The registered user name (e-mail). */
	public String getLoginId() {
		// Reads the "UserName" key; like getUserName, it answers an empty string before any save.
		return prefs.getString("UserName", "");
	}

	/** The registered PC users. */
	public String getUserName() {
		return prefs.getString("PCUsers", "");
	}
}
