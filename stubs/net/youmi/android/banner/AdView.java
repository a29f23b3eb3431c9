// Stand-in for the Youmi SDK's banner view: a plain coloured box with the network's name, no network.
package net.youmi.android.banner;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

public class AdView extends TextView {
	public AdView(Context context, AdSize adSize) {
		super(context);
		float density = context.getResources().getDisplayMetrics().density;
		setLayoutParams(new ViewGroup.LayoutParams((int) (adSize.width * density + 0.5f), (int) (adSize.height * density + 0.5f)));
		setBackgroundColor(Color.rgb(0, 150, 136));
		setTextColor(Color.WHITE);
		setGravity(Gravity.CENTER);
		setText("Youmi");
	}
}
