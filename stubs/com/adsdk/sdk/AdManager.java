// Stand-in for the MobFox (adsdk) SDK's full-screen ad manager: a plain blue-grey full-screen dialog, no network.
package com.adsdk.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class AdManager {
	private final Activity activity;
	private AdListener listener;
	private Ad ad;

	public AdManager(Activity activity, String requestURL, String publisherId, boolean includeLocation) {
		// requestURL, publisherId and includeLocation are ignored in this stub, unlike MobFox's
		// manager, which uses them to ask its server for an ad.
		this.activity = activity;
	}

	public void setListener(AdListener listener) {
		this.listener = listener;
	}

	/** Loads the ad and reports it, on the main looper. */
	public void requestAd() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				ad = new Ad();
				if (listener != null) {
					listener.adLoadSucceeded(ad);
				}
			}
		});
	}

	public boolean isAdLoaded() {
		return ad != null;
	}

	/** Shows the ad and reports it shown; a tap is a click, closing it (back) reports closed. */
	public void showAd() {
		final Ad shown = ad;
		ad = null;
		TextView text = new TextView(activity);
		text.setText("MobFox");
		text.setTextColor(Color.WHITE);
		text.setGravity(Gravity.CENTER);
		text.setBackgroundColor(0xFF455A64);
		text.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (listener != null) {
					listener.adClicked();
				}
			}
		});
		Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		dialog.setContentView(text);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface d) {
				if (listener != null) {
					listener.adClosed(shown, true);
				}
			}
		});
		dialog.show();
		if (listener != null) {
			listener.adShown(shown, true);
		}
	}

	public void release() {
		listener = null;
	}
}
