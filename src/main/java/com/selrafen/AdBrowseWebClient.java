/*
 * Drives page loading inside AdBrowseActivity. It dismisses the activity's loading dialog when a
 * page finishes or fails, and shows the error view on failure. It handles every navigation itself:
 * a loopback close URL finishes the activity. A loopback sdkaction URL is parsed into an AdAction,
 * opened through the activity, and passed to AdActionDispatcher.downloadApp. Any other URL clears
 * page state, shows the loading indicator and loads in the same view.
 */
package com.selrafen;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class AdBrowseWebClient extends WebViewClient {

	final AdBrowseActivity browseActivity;

	AdBrowseWebClient(AdBrowseActivity context) {
		browseActivity = context;
	}

	@Override
	public final void onPageFinished(WebView view, String url) {
		// The loading state ends on either finish or error. The dialog is checked because it may
		// be absent.
		if (browseActivity.loadingDialog != null) {
			browseActivity.loadingDialog.dismiss();
		}
		AdUtils.logInfo(browseActivity.logTag, "onPageFinished");
		super.onPageFinished(view, url);
	}

	@Override
	public final void onPageStarted(WebView view, String url, Bitmap favicon) {
		AdUtils.logInfo(browseActivity.logTag, "onPageStarted");
		super.onPageStarted(view, url, favicon);
	}

	@Override
	public final void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
		if (browseActivity.loadingDialog != null) {
			browseActivity.loadingDialog.dismiss();
		}
		AdUtils.logInfo(browseActivity.logTag, "onReceivedError");
		AdBrowseActivity.showLoadError(browseActivity);
		super.onReceivedError(view, errorCode, description, failingUrl);
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		AdUtils.logDebug(browseActivity.logTag, "shouldOverrideUrlLoading url :" + url);
		// These loopback addresses are commands from page script, and they are never fetched
		// because this method returns true.
		if(url.startsWith("http://127.0.0.1/close")){
			browseActivity.finish();
		} else if (url.startsWith("http://127.0.0.1/sdkaction")) {
			try {
				AdAction action = AdBrowseActivity.parseAdUri(url);
				AdBrowseActivity.openAdAction(browseActivity, action, view);
				AdActionDispatcher.getInstance(browseActivity).downloadApp(action.getAdId(),action.getActionType(),action.getAction(),action.getActionData(),action.getPackageName(),action.getFeeUri());
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			AdBrowseActivity.clearPageState(browseActivity);
			AdBrowseActivity.showLoading(browseActivity);
			view.loadUrl(url);
		}
		// Always true, because this client decides every navigation, including ordinary links it
		// reloads itself with loadUrl.
		return true;
	}
}
