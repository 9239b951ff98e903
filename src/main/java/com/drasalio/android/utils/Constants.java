package com.drasalio.android.utils;

import android.content.Context;

public class Constants {

	/**
	 * Null until some code assigns it; reading it earlier yields null.
	 */
	public static Context appContext = null;
	public static String DeviceInfo;
	public static String IMEINo;

	public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
	/**
	 * The PREF_ constants are fixed key strings; the values themselves live in the mutable fields
	 * below.
	 */
	public static final String PREF_CHECK = "remMe";
	public static final String PREF_LOGIN = "loginId";
	public static final String PREF_PASSWORD = "password";
	public static final String PREF_DeviceInfo = "deviceinfo";
	public static final String PREF_MobileNo = "mobileno";
	public static final String PREF_ServerName = "servername";
	public static final String PREF_AppId = "appid";
	public static final String PREF_SessionId = "sessionid";

	/**
	 * Unlike the keys above, not final, so any code can reassign it.
	 */
	public static String PREF_ISSTORE = "ISSTORE";

	public static String LoginId;
	public static String Password;
	public static String MobileNo;
	public static String ServerName;
	public static String AppId;
	public static String SessionId;
	public static String CompanyName;
	public static String CompanyDetail;

	/**
	 * Starts out holding its own name as text.
	 */
	public static String SelectedVehicleId = "SelectedVehicleId";

	public static String GcmId;

	/**
	 * Settings, each read from the system property of the same name: the login service's address
	 * (later calls go to the ServerName that the login returns) and the host that map thumbnails
	 * come from.
	 */
	public static String LoginServiceUrl = System.getProperty("LoginServiceUrl",
			"http://localhost:8089/LoginService.svc");
	public static String StaticMapHost = System.getProperty("StaticMapHost",
			"http://maps.googleapis.com");
}
