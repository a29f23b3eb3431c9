// Stand-in for the Baidu Mobads SDK's banner view: a plain coloured box with the network's name, no network.
package com.baidu.mobads;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONObject;

public class AdView extends TextView {
	public AdView(Activity activity, AdSize adSize, String adPlaceId) {
		super(activity);
		float density = activity.getResources().getDisplayMetrics().density;
		setLayoutParams(new ViewGroup.LayoutParams((int) (320 * density + 0.5f), (int) (50 * density + 0.5f)));
		setBackgroundColor(Color.rgb(222, 41, 16));
		setTextColor(Color.WHITE);
		setGravity(Gravity.CENTER);
		setText("Baidu");
	}

	public static void setAppSid(Context context, String sid) {
	}

	public static void setAppSec(Context context, String sec) {
	}

	/** The box is the ad: the listener is told it is ready and shown, on the main looper. */
	public void setListener(final AdViewListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onAdReady(AdView.this);
				listener.onAdShow(new JSONObject());
			}
		});
	}
}
