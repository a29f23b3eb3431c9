/*
 * Holds the static settings shared by the ad request code: the SDK version copied into each
 * request, app key, platform, channel, screen values and an optional server base. serverUrl swaps
 * the scheme and host of a fixed address for serverBase when one is set.
 */
package com.selrafen;

public final class AdConfig
{
	protected static String sdkVersion="2.3.0.0";
	protected static float widthPixels;
	protected static float heightPixels;
	protected static float screenWidth=640;
	protected static float dpi=96;
	protected static String appKey="";
	protected static int platform=-1;
	protected static String channel="";
	protected static boolean testMode=false;
	protected static int transition=0;
	protected static int densityDpi;
	protected static int screenOrientation;
	// base such as http://127.0.0.1:PORT that takes the place of the fixed ad and points hosts; null keeps them
	public static String serverBase=null;

	static String serverUrl(String url) {
		if (serverBase == null || serverBase.length() == 0)
			return url;
		// The search for '/' starts three characters after "://", so the slashes of the scheme are
		// skipped.
		int path = url.indexOf('/', url.indexOf("://") + 3);
		return serverBase + (path < 0 ? "" : url.substring(path));
	}

}
