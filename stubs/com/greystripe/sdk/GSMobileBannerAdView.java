// Stand-in for the Greystripe SDK's banner view: a plain cyan box with the network's name, no network.
package com.greystripe.sdk;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class GSMobileBannerAdView extends FrameLayout implements GSAd {
	private final List<GSAdListener> listeners = new ArrayList<GSAdListener>();

	public GSMobileBannerAdView(Activity activity, String appId) {
		super(activity);
		if (TextUtils.isEmpty(appId)) {
			throw new IllegalArgumentException("no app id");
		}
		float dp = activity.getResources().getDisplayMetrics().density;
		TextView text = new TextView(activity);
		text.setText("Greystripe");
		text.setTextColor(Color.WHITE);
		text.setGravity(Gravity.CENTER);
		setBackgroundColor(0xFF00ACC1);
		addView(text, new LayoutParams((int) (320 * dp), (int) (50 * dp)));
	}

	public void addListener(GSAdListener listener) {
		listeners.add(listener);
	}

	/** Reports the banner fetched, on the main looper. */
	public void refresh() {
		// Every refresh reports a fetched banner and never calls onFailedToFetchAd, unlike the
		// Greystripe SDK, whose refresh can fail.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				for (GSAdListener listener : new ArrayList<GSAdListener>(listeners)) {
					listener.onFetchedAd(GSMobileBannerAdView.this);
				}
			}
		});
	}
}
