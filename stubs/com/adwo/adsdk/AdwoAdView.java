// Stand-in for the Adwo SDK's banner view: a plain coloured box with the network's name, no network.
package com.adwo.adsdk;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

public class AdwoAdView extends TextView {
	/**
	 * Ignores its arguments; Adwo's view fetches and refreshes banners over the network.
	 */
	public AdwoAdView(Activity activity, String publishId, boolean testMode, int refreshInterval) {
		super(activity);
		float density = activity.getResources().getDisplayMetrics().density;
		setLayoutParams(new ViewGroup.LayoutParams((int) (320 * density + 0.5f), (int) (50 * density + 0.5f)));
		setBackgroundColor(Color.rgb(255, 140, 0));
		setTextColor(Color.WHITE);
		setGravity(Gravity.CENTER);
		setText("Adwo");
	}
}
