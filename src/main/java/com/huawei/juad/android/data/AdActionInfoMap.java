/*
 * Keeps one process-wide map from report URL to AdActionInfo; DownloadManager reads and writes
 * entries under JuAdView.reportUrl. The setter replaces the whole map rather than merging into it.
 */
package com.huawei.juad.android.data;

import java.util.HashMap;

public class AdActionInfoMap
{
	private static HashMap<String, AdActionInfo> adInfoHashMap = new HashMap<String, AdActionInfo>();

	private AdActionInfoMap()
	{}
	public static HashMap<String, AdActionInfo> getAdInfoHashMap()
	{
		return adInfoHashMap;
	}

	public static void setAdInfoHashMap(
			HashMap<String, AdActionInfo> adInfoHashMap)
	{
		AdActionInfoMap.adInfoHashMap = adInfoHashMap;
	}
}
