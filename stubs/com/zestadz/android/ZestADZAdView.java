// Stand-in for the ZestADZ SDK's banner view: a plain yellow box with the network's name, no network.
package com.zestadz.android;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class ZestADZAdView extends FrameLayout {
	public interface ZestADZListener {
		void AdReturned(ZestADZAdView adView);

		void AdFailed(ZestADZAdView adView);
	}

	private ZestADZListener listener;

	public ZestADZAdView(Activity activity) {
		super(activity);
		float dp = activity.getResources().getDisplayMetrics().density;
		TextView text = new TextView(activity);
		text.setText("ZestADZ");
		text.setGravity(Gravity.CENTER);
		setBackgroundColor(0xFFF9A825);
		addView(text, new LayoutParams((int) (320 * dp), (int) (50 * dp)));
	}

	public void setListener(ZestADZListener listener) {
		this.listener = listener;
	}

	/** Reports the ad returned, on the main looper. */
	public void displayAd() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (listener != null) {
					listener.AdReturned(ZestADZAdView.this);
				}
			}
		});
	}
}
