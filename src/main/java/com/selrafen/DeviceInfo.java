/*
 * Gathers device facts into static fields. init reads the model and OS release from Build, then
 * uses TelephonyManager for ids and the operator, ConnectivityManager for the network type, and
 * locationTracker for the position when one is set. The fetch threads copy these fields into each
 * request, so init must run first, or the strings stay null and the codes stay zero.
 */
package com.selrafen;

import android.content.Context;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public final class DeviceInfo {
	private static String tag = "device";
	public static String model;
	public static String osVersion;
	public static byte operator, networkType;
	public static double latitude;
	public static double longitude;
	public static double locationType;
	public static long deviceIdNumber;
	public static String deviceId;
	public static String subscriberId;
	/**
	 * Only used inside init. The fetch threads use their own trackers.
	 */
	public static LocationTracker locationTracker;

	public static void init (Context context) {

		AdUtils.logDebug(tag, "Init(Context context)");
		model = android.os.Build.MODEL;
		osVersion = android.os.Build.VERSION.RELEASE;
		// The local starts empty, so the telephony lookup always runs. When it yields an empty id,
		// ANDROID_ID is used.
		String deviceId = "";
		if (TextUtils.isEmpty(deviceId)) {
			TelephonyManager phone = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);

			deviceId = phone.getDeviceId();
			if (TextUtils.isEmpty(deviceId))
				deviceId = android.provider.Settings.System.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
		}
		DeviceInfo.deviceId = deviceId;
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Read from TelephonyManager and kept in a static field. The request built by the fetch
		// threads does not include it.
		subscriberId = tm.getSubscriberId();
		// Numeric form of the chosen id, sent as deviceIdNumber.
		DeviceInfo.deviceIdNumber = AdUtils.toNumericId(DeviceInfo.deviceId);

		// Matched by substring in order. The first of the three marker strings found gives 0, 1 or
		// 2, and none gives -1.
		String operator = tm.getNetworkOperatorName();
		if (operator.contains("移动"))
			DeviceInfo.operator = 0;
		else if (operator.contains("联通"))
			DeviceInfo.operator = 1;
		else if (operator.contains("电信"))
			DeviceInfo.operator = 2;
		else
			DeviceInfo.operator = -1;

		// The type name is compared ignoring case: "wifi" gives 1, "mobile" gives 2, and anything
		// else or no active network gives -1.
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm.getActiveNetworkInfo() != null) {
			String type = cm.getActiveNetworkInfo().getTypeName();
			if (type.equalsIgnoreCase("wifi")) {
				DeviceInfo.networkType = 1;
			} else if (type.equalsIgnoreCase("mobile")) {
				DeviceInfo.networkType = 2;
			} else {
				DeviceInfo.networkType = -1;
			}
		} else
			DeviceInfo.networkType = -1;
		// Without a tracker the location fields keep their earlier values, which are zero on the
		// first call.
		if (locationTracker != null) {
			double[] info = locationTracker.getLocationInfo();
			locationType = info[0];
			latitude = info[1];
			longitude = info[2];
		}
	}
}
