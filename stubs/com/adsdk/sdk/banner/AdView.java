// Stand-in for the MobFox (adsdk) SDK's banner view: a plain blue-grey box with the network's name, no network.
package com.adsdk.sdk.banner;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.adsdk.sdk.Ad;
import com.adsdk.sdk.AdListener;

public class AdView extends FrameLayout {
	private AdListener listener;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable load = new Runnable() {
		public void run() {
			if (listener != null) {
				listener.adLoadSucceeded(new Ad());
			}
		}
	};

	/** Loads its ad at once; the result goes to the listener set by then, on the main looper. */
	public AdView(Activity activity, String requestURL, String publisherId, boolean includeLocation, boolean animation) {
		super(activity);
		float dp = activity.getResources().getDisplayMetrics().density;
		TextView text = new TextView(activity);
		text.setText("MobFox");
		text.setTextColor(Color.WHITE);
		text.setGravity(Gravity.CENTER);
		setBackgroundColor(0xFF455A64);
		addView(text, new LayoutParams((int) (320 * dp), (int) (50 * dp)));
		// This stub ignores requestURL, publisherId, includeLocation and animation, which the
		// MobFox banner uses for its server request.
		handler.post(load);
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void release() {
		handler.removeCallbacks(load);
		listener = null;
	}
}
