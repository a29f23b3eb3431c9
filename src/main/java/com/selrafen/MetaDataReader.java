/*
 * Reads values from the application's manifest meta-data through PackageManager. Strings come back
 * empty when missing and are cut to 20 characters. A missing integer falls back to
 * AdConfig.platform.
 */
package com.selrafen;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public final class MetaDataReader
{
	/**
	 * The value is cast to String, so a meta-data entry of another type throws ClassCastException.
	 */
	protected static String getStringMetaData(Context cxt, String key) {
		String value = (String) readMetaData(cxt, key);
		// Example: a 25-character value returns only its first 20 characters, and a null or empty
		// value returns "".
		if(value == null || "".equals(value)){
			value="";
		}else if(value.length()>20)
			value=value.substring(0,20);
		return value;
	}

	/**
	 * A present value must be an Integer. Another type throws ClassCastException.
	 */
	protected static int getIntMetaData(Context cxt, String key) {
		Object value = readMetaData(cxt, key);
		// an absent key keeps the platform already set
		return value == null ? AdConfig.platform : (Integer) value;
	}

	/**
	 * Returns null when the package isn't found, when there is no meta-data bundle, or when the
	 * key is missing.
	 */
	private static Object readMetaData(Context cxt, String key) {
		Object value = null;
		PackageManager packageManager = cxt.getPackageManager();
		ApplicationInfo applicationInfo;
		try {
			applicationInfo = packageManager.getApplicationInfo(cxt.getPackageName(), PackageManager.GET_META_DATA);
			// metaData is null when the manifest declares no meta-data, so the key lookup is
			// skipped.
			if (applicationInfo.metaData != null) {
				value = applicationInfo.metaData.get(key);
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
		return value;
	}
}
