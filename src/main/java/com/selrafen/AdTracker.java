/*
 * A thread that posts "adid=" plus the id to the set address and reads the reply to the end. Call
 * setUrl and setId before start; an unset or empty address makes run do nothing.
 */
package com.selrafen;

import android.content.Context;

// reports a kept clicked ad (AdManager2) to its report address
final class AdTracker extends Thread
{
	private final Context context;
	private String url;
	private int id;

	AdTracker(Context context) {
		this.context = context;
	}

	void setUrl(String url) {
		this.url = url;
	}

	void setId(int id) {
		this.id = id;
	}

	public void run() {
		if (url == null || url.length() == 0)
			return;
		AdUtils.logInfo("AdTracker", "report adid:" + id);
		AdUtils.readStream(HttpHelper.PostData(url, "adid=" + id));
	}
}
