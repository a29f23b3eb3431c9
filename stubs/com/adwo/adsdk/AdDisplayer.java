// Stand-in for the Adwo SDK's full-screen ad displayer: a plain coloured view, closed by a tap, no network.
package com.adwo.adsdk;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class AdDisplayer {
	private static AdDisplayer instance;

	private final Activity activity;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private FullScreenAdListener listener;
	private TextView adView;

	private AdDisplayer(Activity activity) {
		this.activity = activity;
	}

	public static AdDisplayer getInstance(Activity activity) {
		if (instance == null || instance.activity != activity) {
			instance = new AdDisplayer(activity);
		}
		return instance;
	}

	public void initParems(String publishId, boolean testMode, FullScreenAdListener listener) {
		this.listener = listener;
	}

	public void setDesireAdType(byte adType) {
	}

	/**
	 * Reports onReceiveAd without fetching, so onFailedToReceiveAd is never called here, unlike
	 * Adwo's request over the network.
	 */
	public void requestFullScreenAd() {
		handler.post(new Runnable() {
			public void run() {
				if (listener != null) {
					listener.onReceiveAd();
				}
			}
		});
	}

	public void preLoadFullScreenAd() {
		handler.post(new Runnable() {
			public void run() {
				if (listener != null) {
					listener.onLoadAdComplete();
				}
			}
		});
	}

	/** Adds a plain full-size view to the parent; a tap on it closes it and reports onAdDismiss. */
	public void displayFullScreenAd(ViewGroup parent) {
		removeAdView();
		adView = new TextView(activity);
		adView.setBackgroundColor(Color.rgb(255, 140, 0));
		adView.setTextColor(Color.WHITE);
		adView.setGravity(Gravity.CENTER);
		adView.setText("Adwo");
		adView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				removeAdView();
				if (listener != null) {
					listener.onAdDismiss();
				}
			}
		});
		parent.addView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/** Removes a shown ad without reporting, and drops the listener. */
	public void dismissDisplayer() {
		removeAdView();
		listener = null;
	}

	private void removeAdView() {
		if (adView != null && adView.getParent() != null) {
			((ViewGroup) adView.getParent()).removeView(adView);
		}
		adView = null;
	}
}
