/*
 * Handles the full-screen ad's fetch results on the main thread. Code 200 loads
 * AdViewFull.cachedAd into the ad view, then shows and focuses it. Code 300 closes the loading
 * dialog, if there is one, and logs the failure. Code 400 only shows a short toast.
 */
package com.selrafen;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

final class FullAdHandler extends Handler
{
	private final AdViewFull view;

	FullAdHandler(AdViewFull view) {
		super(Looper.getMainLooper());
		this.view = view;
	}

	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 200: // the fetched ad is in AdViewFull.cachedAd
			view.fullAd.setAdData(AdViewFull.cachedAd);
			view.fullAd.loadAd();
			view.setVisibility(View.VISIBLE);
			// Requesting focus lets the view receive key events such as back.
			view.requestFocus();
			break;
		case 300:
			if (AdViewFull.loadingDialog != null)
				AdViewFull.loadingDialog.dismiss();
			AdUtils.logError("AdViewFull", "the full ad request failed");
			break;
		case 400: // asked again within 10 s: told, not fetched
			Toast.makeText(view.activity, "正在加载...", Toast.LENGTH_SHORT).show();
			break;
		}
	}
}
