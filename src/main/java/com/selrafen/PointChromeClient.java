/*
 * Watches the WebView's progress on the offers wall page so that the activity's loading dialog can
 * be closed.
 */
package com.selrafen;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

// Offers wall: the loading dialog goes once the page is fully loaded.
final class PointChromeClient extends WebChromeClient {

	final AdBrowseActivity browseActivity;

	PointChromeClient(AdBrowseActivity context) {
		browseActivity = context;
	}

	@Override
	public final void onProgressChanged(WebView view, int newProgress) {
		// The dialog closes only at exactly 100; earlier progress leaves it up, and a null dialog
		// is skipped.
		if (newProgress == 100 && browseActivity.loadingDialog != null) {
			browseActivity.loadingDialog.dismiss();
		}
		super.onProgressChanged(view, newProgress);
	}
}
