package com.drasalio.android.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

public class Utils {

	private Context context;

	public Utils(Context context) {
		this.context = context;
	}

	public boolean isNetConnected() {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Stored preferences are plain strings; a key never set reads as "".
	 */
	public String getPreference(String key) {
		return getPreferences().getString(key, "");
	}

	public void setPreference(String key, String value) {
		getPreferences().edit().putString(key, value).commit();
	}

	/**
	 * The device id goes with the login. Newer Android versions refuse it to ordinary apps, and
	 * the login then goes without it.
	 */
	public String getImeiNo() {
		try {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			return tm.getDeviceId();
		} catch (SecurityException e) {
			return "";
		}
	}

	private SharedPreferences getPreferences() {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}
}
