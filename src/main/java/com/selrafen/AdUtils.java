/*
 * Static helpers shared by the ad classes. They cover logging, one private preferences file,
 * main-thread listener callbacks, reading streams and bundled bitmaps, and building the request
 * form and filled-in addresses from AdRequest2, DeviceInfo and AdConfig. The only mutable shared
 * state is the static adListenerEx. Each report reads it once, so the listener cannot change
 * between the check and the call.
 */
package com.selrafen;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.ViewGroup;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.List;

public final class AdUtils
{
	private static final String PREFS = "com.selrafen";
	/**
	 * The app sets this listener; while it is null, reportAdId and reportError do nothing.
	 */
	public static AdListenerEx adListenerEx = null;

	public static void logDebug(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void logInfo(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void logError(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void logMessage(String msg) {
		logMessage("LSENSE_SDK", msg);
	}

	public static void logMessage(String tag, String msg) {
		Log.v(tag, String.valueOf(msg));
	}

	private static SharedPreferences prefs(Context context) {
		// Every preference the SDK keeps lives in this one private file.
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static int getIntPref(Context context, String key) {
		// A missing key reads as 0.
		return prefs(context).getInt(key, 0);
	}

	public static void putIntPref(Context context, String key, int value) {
		// commit writes synchronously, so a read right afterwards sees the new value.
		prefs(context).edit().putInt(key, value).commit();
	}

	// "0" before anything was saved: read as a number by the fetch threads and the points
	public static String getStringPref(Context context, String key) {
		return prefs(context).getString(key, "0");
	}

	public static void putStringPref(Context context, String key, String value) {
		prefs(context).edit().putString(key, value).commit();
	}

	// a positive id is an accepted ad; the listener's OnAcceptAd tells the other values apart
	public static void reportAdId(final int adId) {
		// The listener is copied to a local, so the posted runnable calls the listener seen now,
		// even if the field changes before the runnable runs.
		final AdListenerEx l = adListenerEx;
		if (l != null)
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					l.OnAcceptAd(adId);
				}
			});
	}

	public static void reportError(final String error) {
		final AdListenerEx l = adListenerEx;
		if (l != null)
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					l.OnConnectFailed(error);
				}
			});
	}

	public static String readStream(InputStream is) {
		// A null stream gives null without reading anything.
		if (is == null)
			return null;
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			// The loop stops at end of stream, which read signals with -1.
			while ((n = is.read(buf)) > 0)
				out.write(buf, 0, n);
			is.close();
			return out.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			// A read error also gives null, after the stack trace is printed.
			return null;
		}
	}

	// images shipped on the class path beside this class (com/selrafen/)
	public static Bitmap loadAssetBitmap(String name) {
		InputStream is = AdUtils.class.getResourceAsStream(name);
		// A missing resource gives null here. decodeStream can still return null for data it
		// cannot decode.
		if (is == null)
			return null;
		return BitmapFactory.decodeStream(is);
	}

	public static int checkPermission(Context context, String permission) {
		return context.checkCallingOrSelfPermission(permission);
	}

	public static ViewGroup.LayoutParams defaultLayoutParams() {
		// The layout is full width and as tall as the content.
		return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	// the device id as a number: the IMEI's digits, else a hash of the id
	public static long toNumericId(String deviceId) {
		if (deviceId == null || deviceId.length() == 0)
			return 0;
		try {
			// A purely numeric id, such as an IMEI, is used as it is.
			return Long.parseLong(deviceId);
		} catch (NumberFormatException e) {
			// Any other id maps to its hash masked to the unsigned 32-bit range, so a hash of -1
			// becomes 4294967295 and a hashed id is never negative.
			return deviceId.hashCode() & 0xffffffffL;
		}
	}

	public static String buildKey(int position, int platform, long deviceIdNumber) {
		// Position 1, platform 0 and id 42 give "1_0_42".
		return position + "_" + platform + "_" + deviceIdNumber;
	}

	// the GetAd3 form
	public static String buildRequestBody(AdRequest2 r) {
		// Text values are URL-encoded, with null sent as empty; numeric values are appended as
		// they are.
		return "appKey=" + encode(r.getAppKey())
				+ "&deviceId=" + encode(r.getDeviceId())
				+ "&platform=" + r.getPlatform()
				+ "&deviceIdNumber=" + r.getDeviceIdNumber()
				+ "&state=" + r.getState()
				+ "&model=" + encode(r.getModel())
				+ "&osVersion=" + encode(r.getOsVersion())
				+ "&operator=" + r.getOperator()
				+ "&sdkVersion=" + encode(r.getSdkVersion())
				+ "&networkType=" + r.getNetworkType()
				+ "&locationType=" + r.getLocationType()
				+ "&latitude=" + r.getLatitude()
				+ "&longitude=" + r.getLongitude()
				+ "&lastPosition=" + r.getLastPosition()
				+ "&adMode=" + r.getAdMode();
	}

	// fills the {key}, {cid}, ... placeholders of a page address or an ad link
	public static String fillUrl(String url, String key) {
		if (url == null)
			return null;
		// Each placeholder is replaced wherever it occurs. {os} is always 0 and {sdk} is the
		// device's API level; text values that are missing become empty.
		return url.replace("{key}", encode(key))
				.replace("{cid}", encode(DeviceInfo.deviceId))
				.replace("{os}", "0")
				.replace("{model}", encode(DeviceInfo.model))
				.replace("{sdk}", String.valueOf(android.os.Build.VERSION.SDK_INT))
				.replace("{opid}", String.valueOf(DeviceInfo.operator))
				.replace("{cver}", encode(AdConfig.sdkVersion))
				.replace("{loc}", String.valueOf((int) DeviceInfo.locationType))
				.replace("{lat}", String.valueOf(DeviceInfo.latitude))
				.replace("{lng}", String.valueOf(DeviceInfo.longitude))
				.replace("{chal}", encode(AdConfig.appKey));
	}

	// the installed packages (read from the context when none are given), comma separated
	public static String getPackageNames(List<PackageInfo> packages, Context context) {
		if (packages == null)
			packages = context.getPackageManager().getInstalledPackages(0);
		StringBuilder names = new StringBuilder();
		for (PackageInfo p : packages) {
			// Commas go only between names, so packages a and b give "a,b" and an empty list gives
			// an empty string.
			if (names.length() > 0)
				names.append(",");
			names.append(p.packageName);
		}
		return names.toString();
	}

	// the "flag" parameter of an action's report address
	public static String parseActionType(String url) {
		// Only the query after the '?' is searched. "x?a=1&flag=2" gives "2"; an address with no
		// query, or no flag, gives "0".
		String[] parts = url.split("\\?");
		if (parts.length > 1)
			for (String param : parts[1].split("&"))
				if (param.startsWith("flag="))
					return param.substring(5);
		return "0";
	}

	private static String encode(String s) {
		try {
			// UTF-8 is always supported, so this catch only satisfies the checked exception.
			return s == null ? "" : URLEncoder.encode(s, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}
}
