// Stand-in for the InMobi SDK's banner view: a plain coloured box with the network's name, no network.
package com.inmobi.androidsdk;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

public class IMAdView extends TextView {
	public IMAdView(Activity activity, int adSize, String appId) {
		super(activity);
		float density = activity.getResources().getDisplayMetrics().density;
		setLayoutParams(new ViewGroup.LayoutParams((int) (320 * density + 0.5f), (int) (50 * density + 0.5f)));
		setBackgroundColor(Color.rgb(123, 31, 162));
		setTextColor(Color.WHITE);
		setGravity(Gravity.CENTER);
		setText("InMobi");
	}

	public void setIMAdRequest(IMAdRequest adRequest) {
	}

	public void loadNewAd(IMAdRequest adRequest) {
		// nothing to fetch: the box is the ad
	}
}
