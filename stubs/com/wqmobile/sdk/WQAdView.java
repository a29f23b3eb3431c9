// Stand-in for the WQMobile (WeiQian) SDK's banner view: a plain near-black box with the network's name, no network.
package com.wqmobile.sdk;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class WQAdView extends FrameLayout {
	private WQAdEventListener listener;

	public WQAdView(Activity activity) {
		super(activity);
		float dp = activity.getResources().getDisplayMetrics().density;
		TextView text = new TextView(activity);
		text.setText("WeiQian");
		text.setTextColor(Color.WHITE);
		text.setGravity(Gravity.CENTER);
		setBackgroundColor(0xFF212121);
		addView(text, new LayoutParams((int) (320 * dp), (int) (50 * dp)));
	}

	/** Requests the ad; the result goes to the event listener set by then, on the main looper. */
	public void init(String appId, String publisherId) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (listener != null) {
					listener.onWQAdReceived(WQAdView.this);
					listener.onWQAdView(WQAdView.this);
				}
			}
		});
	}

	public void setAdEventListener(WQAdEventListener listener) {
		this.listener = listener;
	}

	public void closeAdView() {
		listener = null;
		setVisibility(GONE);
	}
}
