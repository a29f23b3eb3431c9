/*
 * A thread that posts adid once to the report address and reads and drops the reply. It is skipped
 * when the address is null or empty.
 */
package com.selrafen;

// sends the impression of an ad to its report address
final class ImpressionTracker extends Thread
{
	private final int adId;
	private final String url;

	ImpressionTracker(int adId, String url) {
		this.adId = adId;
		this.url = url;
	}

	public void run() {
		if (url == null || url.length() == 0)
			return;
		AdUtils.logInfo("ImpressionTracker", "impression adid:" + adId);
		AdUtils.readStream(HttpHelper.PostData(url, "adid=" + adId));
	}
}
