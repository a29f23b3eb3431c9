/*
 * Stops the activity's WebView from loading when the user cancels the loading dialog.
 */
package com.selrafen;

import android.content.DialogInterface;

// Cancelling the loading dialog stops loading the page.
final class LoadingCancelListener implements DialogInterface.OnCancelListener {

	final AdBrowseActivity browseActivity;

	LoadingCancelListener(AdBrowseActivity context) {
		browseActivity = context;
	}

	public void onCancel(DialogInterface dialog) {
		browseActivity.webView.stopLoading();
	}
}
