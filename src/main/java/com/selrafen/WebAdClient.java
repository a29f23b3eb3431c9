/*
 * Routes navigation inside a WebAd. Loopback "action?" links are parsed with WebAd.parseAdUri and
 * passed to AdActionDispatcher together with the WebAd they came from. Any other URL loads in the
 * same view. Returning true every time keeps all navigation under this client.
 */
package com.selrafen;

import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class WebAdClient extends WebViewClient {

	final WebAd webAd;
	

	WebAdClient(WebAd context) {
		webAd = context;
	}

	@Override
	public final void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
	}

	@Override
	public final void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
		Log.d("webad", "onReceivedError");
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		AdUtils.logDebug("WebAd", "loadUrl : "+ url);
		// The required '?' means parseAdUri always returns an AdAction here. Errors such as a
		// non-numeric flag are caught below, and the click is dropped.
		if (url.startsWith("http://127.0.0.1/action?")) {
			try {
				AdAction adAction = WebAd.parseAdUri(url);
				AdActionDispatcher.getInstance(webAd.context).dispatchWebAd(webAd, adAction.getAction(), adAction.getActionType());
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			view.loadUrl(url);
		}
		return true;
	}
}
