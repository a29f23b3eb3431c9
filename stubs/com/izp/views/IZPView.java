// Stand-in for the IZP SDK's ad view: a plain indigo box with the network's name, no network.
package com.izp.views;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class IZPView extends FrameLayout {
	public boolean isDev;
	public String productID;
	public String adType;
	public IZPDelegate delegate;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private int count;
	private final Runnable exchange = new Runnable() {
		public void run() {
			IZPDelegate d = delegate;
			if (d != null && d.shouldRequestFreshAd(IZPView.this)) {
				d.didReceiveFreshAd(IZPView.this, ++count);
				if (d.shouldShowFreshAd(IZPView.this)) {
					d.didShowFreshAd(IZPView.this);
				}
			}
		}
	};

	public IZPView(Activity activity) {
		super(activity);
		float dp = activity.getResources().getDisplayMetrics().density;
		TextView text = new TextView(activity);
		text.setText("IZP");
		text.setTextColor(Color.WHITE);
		text.setGravity(Gravity.CENTER);
		setBackgroundColor(0xFF3949AB);
		addView(text, new LayoutParams((int) (320 * dp), (int) (50 * dp)));
	}

	/** Reports an ad received (and shown) to the delegate, on the main looper. */
	public void startAdExchange() {
		handler.post(exchange);
	}

	public void stopAdExchange() {
		handler.removeCallbacks(exchange);
	}
}
