/*
 * Holds the state that the registration and validation tasks share through their owner field:
 * proxy config, session, client state, storage, HTTP executor and login id. register,
 * registerWithLogin and validate each start a new thread per call and answer through the given
 * Handler. validateSilently instead runs on the caller's thread.
 */
package com.mg.pc.client;

import android.content.Context;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.mg.net.DeviceLogger;
import com.mg.pc.applicationlocker.AppsDatabase;
import com.mg.pc.applicationlocker.UserRecord;

import java.net.URISyntaxException;

public class RegistrationManager {
	ClientState clientState;
	Storage storage;

	HttpExecutor httpExecutor;
	Context context;

	ProxyConfig proxyConfig;
	SessionInfo session;
	String macId;

	public RegistrationManager(Context context) {
		this.context = context;
		this.proxyConfig = new ProxyConfig(context);
		this.session = new SessionInfo(context);
		this.clientState = new ClientState(context);
		this.httpExecutor = new HttpExecutor();
		this.storage = new Storage(context);

		// This is computed once per instance. Tasks send this cached value as FFI-MacID.
		macId = getLoginId(context);
	}
	
	/**
	 * A cached id in DeviceLogger wins. Otherwise it tries the telephony device id, falls back to
	 * ANDROID_ID when that is null or empty, and caches the result so later calls skip
	 * TelephonyManager.
	 */
	public static String getDeviceId(Context context) {
		final String DID = DeviceLogger.getDeviceId();
		if(DID==null)
		{
		final TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String imei = tm.getDeviceId();

		if (imei == null || imei.equals(""))
			imei = Settings.Secure.getString(context.getContentResolver(),
					Settings.Secure.ANDROID_ID);

		DeviceLogger.setDeviceId(imei);
		return imei;
		}else
			return DID;
	}
	
	/**
	 * A stored non-empty login_id from the misc record wins. If there is no record or the id is
	 * empty, it falls back to getDeviceId.
	 */
	public static String getLoginId(Context context) {
		String loginId;
			UserRecord r = AppsDatabase.getRACMiscDetails(context, new String[] {
					"browse_time",
					"initial_apps_uploaded_to_server",
					"is_first_time",
					"server_time",
					"server_time_string",
					"user_subscription",
					"login_id",
					"user_name",
					"reg_key",
					"device_id"
			}, null);
			if (r==null)
				loginId = getDeviceId(context);
			else 
				loginId =  r.loginId.equals("") ? getDeviceId(context)
						: r.loginId;
		return loginId;
	}
	
	public void validate(String password, Handler responseHandler) {
		ValidateTask v = new ValidateTask(this, password, responseHandler);
		// Each call starts its own thread, and concurrent calls are not merged.
		new Thread(v).start();
	}
	

	/**
	 * A null or empty password returns without any Handler message. A URISyntaxException is only
	 * printed, so the caller gets no result either.
	 */
	public void validateSilently(String password, Handler responseHandler, boolean validateClient) {
		try {
			if(!TextUtils.isEmpty(password))
				new ValidateSyncTask(this, password, responseHandler, validateClient).run();
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
	}
	
	public void register(String email, String password, String extra,
			Handler responseHandler) {
		RegisterTask r = new RegisterTask(this, email, password, extra,
				responseHandler);
		new Thread(r).start();
	}

	public void registerWithLogin(String loginId, String email,
			String password, String extra, Handler responseHandler) {
		RegisterWithLoginTask t = new RegisterWithLoginTask(this, loginId,
				email, password, extra, responseHandler);
		new Thread(t).start();
	}
}
