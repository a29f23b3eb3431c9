/*
 * Hands file links that the browser cannot show to a DownloadTask, naming the file after the last
 * part of the address.
 */
package com.selrafen;

import android.webkit.DownloadListener;

// A file link in the browser is downloaded by a DownloadTask, reported for the ad that opened the browser.
final class BrowseDownloadListener implements DownloadListener {

	final AdBrowseActivity browseActivity;

	BrowseDownloadListener(AdBrowseActivity context) {
		browseActivity = context;
	}

	public void onDownloadStart(String url, String userAgent, String contentDisposition,
			String mimetype, long contentLength) {
		// A path ending in /dir/app.apk gives app.apk. An address ending in a slash gives an empty
		// name.
		String name = url.substring(url.lastIndexOf("/") + 1);
		// The download is tied to the ad's report address, flag and ad id only when the activity
		// was opened for an ad, which is when feeUri is set.
		if (browseActivity.feeUri != null) {
			new DownloadTask(browseActivity, url, name, browseActivity.feeUri,
					String.valueOf(browseActivity.flag), browseActivity.adId).execute();
		} else {
			new DownloadTask(browseActivity, url, name).execute();
		}
	}
}
