// Stand-in for the AdMob SDK's banner view: a plain coloured box with the network's name, no network.
package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

public class AdView extends TextView {
	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
		float density = activity.getResources().getDisplayMetrics().density;
		setLayoutParams(new ViewGroup.LayoutParams((int) (adSize.width * density + 0.5f), (int) (adSize.height * density + 0.5f)));
		setBackgroundColor(Color.rgb(66, 133, 244));
		setTextColor(Color.WHITE);
		setGravity(Gravity.CENTER);
		setText("AdMob");
	}

	/**
	 * Unlike AdMob, which fetches an ad and then tells its AdListener, nothing is reported here.
	 */
	public void loadAd(AdRequest adRequest) {
		// nothing to fetch: the box is the ad
	}

	public void destroy() {
	}
}
