// Stand-in for the Tencent MobWIN SDK's banner view: a plain coloured box with the network's name, no network.
package com.tencent.exmobwin.banner;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

public class TAdView extends TextView {
	public TAdView(Activity activity) {
		super(activity);
		float density = activity.getResources().getDisplayMetrics().density;
		setLayoutParams(new ViewGroup.LayoutParams((int) (320 * density + 0.5f), (int) (50 * density + 0.5f)));
		setBackgroundColor(Color.rgb(46, 160, 67));
		setTextColor(Color.WHITE);
		setGravity(Gravity.CENTER);
		setText("MobWIN");
	}
}
