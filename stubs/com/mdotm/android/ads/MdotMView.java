// Stand-in for the MdotM SDK's banner view: a plain pink box with the network's name, no network.
package com.mdotm.android.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class MdotMView extends FrameLayout {
	public interface MdotMActionListener {
		void adRequestCompletedSuccessfully(MdotMView view);

		void adRequestFailed(MdotMView view);
	}

	private MdotMActionListener listener;
	private final TextView text;

	/** Requests its ad at once; the result goes to the listener set by then, on the main looper. */
	public MdotMView(Activity activity, MdotMActionListener listener) {
		super(activity);
		this.listener = listener;
		float dp = activity.getResources().getDisplayMetrics().density;
		text = new TextView(activity);
		text.setText("MdotM");
		text.setGravity(Gravity.CENTER);
		setBackgroundColor(0xFFF06292);
		addView(text, new LayoutParams((int) (320 * dp), (int) (50 * dp)));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (MdotMView.this.listener != null) {
					MdotMView.this.listener.adRequestCompletedSuccessfully(MdotMView.this);
				}
			}
		});
	}

	public void setListener(MdotMActionListener listener) {
		this.listener = listener;
	}

	public void setTextColor(int color) {
		text.setTextColor(color);
	}
}
