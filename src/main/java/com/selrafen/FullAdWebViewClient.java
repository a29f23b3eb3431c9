/*
 * WebView client for a full-screen ad page. It dismisses the shared loading dialog when the page
 * finishes or fails, starts one impression tracker on the first finished load, turns local action
 * URLs into dispatched ad records, and loads every other URL in the same view.
 */
package com.selrafen;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class FullAdWebViewClient extends WebViewClient {
    final FullAd ad;

    FullAdWebViewClient(FullAd ad) {
	this.ad = ad;
    }

    public void onPageFinished(WebView wv, String url) {
	if (AdViewFull.loadingDialog != null) {
	    AdViewFull.loadingDialog.dismiss();
	}
	// pageLoaded limits this to one impression per ad across reloads and redirects; markPageLoaded
	// sets it only after the tracker has started.
	if (!this.ad.pageLoaded && this.ad.adData != null) {
	    try {
		new ImpressionTracker(
			this.ad.adData.getAdId(),
			this.ad.adData.getContent())
			.start();
		FullAd.markPageLoaded(this.ad);// 已经播放
	    } catch (Exception ex) {
		ex.printStackTrace();
	    }
	}
	super.onPageFinished(wv, url);
    }

    public void onPageStarted(WebView view, String url, Bitmap favicon) {
	AdUtils.logMessage("onPageStarted");
	super.onPageStarted(view, url, favicon);
    }

    public boolean shouldOverrideUrlLoading(WebView wv, String url) {
	// Only URLs with this action prefix are parsed into an AdAction; returning true in both
	// branches keeps all navigation inside this WebView.
	if (url.startsWith("http://127.0.0.1/action?")) {
	    try {
		AdAction action = FullAd.parseAdUri(url);
		AdActionDispatcher.getInstance(this.ad.context)
			.dispatchAdRecord(this.ad.getAdData(), action.getAction(),
				action.getActionType());
	    } catch (Exception ex) {
		ex.printStackTrace();
	    }

	} else {
	    wv.loadUrl(url);
	}
	return true;
    }

    public void onReceivedError(WebView view, int errorCode,
	    String description, String failingUrl) {
	if (AdViewFull.loadingDialog != null) {
	    AdViewFull.loadingDialog.dismiss();
	}
	super.onReceivedError(view, errorCode, description, failingUrl);
    }

}
