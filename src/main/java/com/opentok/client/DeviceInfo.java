package com.opentok.client;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * What the client event reports say about the application and the device. The application context
 * is given by the session that the reports belong to.
 */
public class DeviceInfo {

	private static final String SDK_VERSION = "1.0";

	private static Context context;

	public static void setApplicationContext(Context applicationContext) {
		context = applicationContext;
	}

	public static String getApplicationIdentifier() {
		return context.getPackageName();
	}

	/**
	 * Null when the package manager does not know the application.
	 */
	public static String getApplicationVersion() {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	public static String getSystemVersion() {
		return Build.VERSION.RELEASE;
	}

	public static String getSystemName() {
		return "Android";
	}

	public static String getDeviceModel() {
		return Build.MODEL;
	}

	public static String getSdkVersion() {
		return SDK_VERSION;
	}

	/**
	 * The type name of the active network ("WIFI", "MOBILE", ...), or "notReachable" without one.
	 */
	public static String getNetworkStatus() {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if (networkInfo == null || !networkInfo.isConnected()) {
			return "notReachable";
		}
		return networkInfo.getTypeName();
	}

	public static String getCarrierName() {
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager.getNetworkOperatorName();
	}
}
