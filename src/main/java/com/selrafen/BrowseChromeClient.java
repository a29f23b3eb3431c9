/*
 * Mirrors the WebView's load progress in AdBrowseActivity's progress bar, setting its value on
 * every change.
 */
package com.selrafen;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

// Shows the page's loading progress in the browser's progress bar.
final class BrowseChromeClient extends WebChromeClient {

	final AdBrowseActivity browseActivity;

	BrowseChromeClient(AdBrowseActivity context) {
		browseActivity = context;
	}

	@Override
	public final void onProgressChanged(WebView view, int newProgress) {
		browseActivity.progressBar.setProgress(newProgress);
		// The bar shows while progress is under 100. At 100 it is set to GONE, so it takes no
		// space.
		browseActivity.progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
		super.onProgressChanged(view, newProgress);
	}
}
