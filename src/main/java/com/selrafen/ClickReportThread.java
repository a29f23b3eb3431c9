/*
 * A thread that posts adid, type and flag as a form to the ad's report address and reads the reply
 * to the end. It does nothing when the address is null or empty.
 */
package com.selrafen;

// sends a click (type 1) or download (type 2) of an ad to its report address
final class ClickReportThread extends Thread
{
	private final int adId;
	private final String url;
	private final int type;
	private final String flag;

	ClickReportThread(int adId, String url, int type, String flag) {
		this.adId = adId;
		this.url = url;
		this.type = type;
		this.flag = flag;
	}

	public void run() {
		if (url == null || url.length() == 0)
			return;
		AdUtils.logInfo("ClickReportThread", "report adid:" + adId + " type:" + type);
		// Ad 5 with type 1 and flag "2" sends adid=5&type=1&flag=2.
		AdUtils.readStream(HttpHelper.PostData(url, "adid=" + adId + "&type=" + type + "&flag=" + flag));
	}
}
