/*
 * Keeps AdBrowseActivity's controls in step with the WebView. The address field shows each page as
 * its load starts. When a page finishes, the loading state is marked, and the back and forward
 * buttons are enabled and given their images according to whether the history allows that move.
 */
package com.selrafen;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class BrowseWebViewClient extends WebViewClient {

	final AdBrowseActivity browseActivity;

	BrowseWebViewClient(AdBrowseActivity context) {
		browseActivity = context;
	}

	@Override
	public final void onPageStarted(WebView view, String url, Bitmap favicon) {
		AdUtils.logInfo(browseActivity.logTag, "onPageStarted");
		// The field is set on start rather than on finish, so it shows the address while the page
		// is still loading.
		browseActivity.urlEdit.setText(url);
		super.onPageStarted(view, url, favicon);
	}

	@Override
	public final void onPageFinished(WebView view, String url) {
		AdUtils.logInfo(browseActivity.logTag, "onPageFinished");
		AdBrowseActivity.markFinishedLoading(browseActivity);
		browseActivity.backButton.setEnabled(view.canGoBack());
		// The selected image marks a move that is available, and the normal image one that is not.
		browseActivity.backButton.setImageBitmap(view.canGoBack() ? AdBrowseActivity.backSelectBitmap
				: AdBrowseActivity.backNormalBitmap);
		browseActivity.forwardButton.setEnabled(view.canGoForward());
		browseActivity.forwardButton.setImageBitmap(view.canGoForward() ? AdBrowseActivity.forwardSelectBitmap
				: AdBrowseActivity.forwardNormalBitmap);
		super.onPageFinished(view, url);
	}
}
