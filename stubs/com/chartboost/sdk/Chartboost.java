// Stand-in for the Chartboost SDK: a plain brown full-screen interstitial dialog, no network.
package com.chartboost.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class Chartboost {
	private static final String LOCATION = "Default";
	private static Chartboost shared;
	private Activity activity;
	private ChartboostDelegate delegate;
	private boolean cached;

	public static Chartboost sharedChartboost() {
		if (shared == null) {
			shared = new Chartboost();
		}
		return shared;
	}

	public void onCreate(Activity activity, String appId, String appSignature, ChartboostDelegate delegate) {
		this.activity = activity;
		this.delegate = delegate;
	}

	public void onStart(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Empty here; Chartboost's startSession reports the session to its servers.
	 */
	public void startSession() {
	}

	/** Caches an interstitial and reports it, on the main looper. */
	public void cacheInterstitial() {
		final ChartboostDelegate d = delegate;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (d.shouldRequestInterstitial(LOCATION)) {
					cached = true;
					d.didCacheInterstitial(LOCATION);
				}
			}
		});
	}

	/** Shows the cached interstitial (or reports a failed load); a tap is a click, closing it (back) reports closed and dismissed. */
	public void showInterstitial() {
		final ChartboostDelegate d = delegate;
		if (!cached) {
			d.didFailToLoadInterstitial(LOCATION);
			return;
		}
		if (!d.shouldDisplayInterstitial(LOCATION)) {
			return;
		}
		cached = false;
		TextView text = new TextView(activity);
		text.setText("Chartboost");
		text.setTextColor(Color.WHITE);
		text.setGravity(Gravity.CENTER);
		text.setBackgroundColor(0xFF5D4037);
		text.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				d.didClickInterstitial(LOCATION);
			}
		});
		Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		dialog.setContentView(text);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface di) {
				d.didCloseInterstitial(LOCATION);
				d.didDismissInterstitial(LOCATION);
			}
		});
		dialog.show();
		d.didShowInterstitial(LOCATION);
	}
}
