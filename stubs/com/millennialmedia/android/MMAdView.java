// Stand-in for the Millennial Media SDK's ad view: a plain blue banner box, or a plain blue full-screen dialog; no network.
package com.millennialmedia.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Hashtable;

public class MMAdView extends FrameLayout {
	public interface MMAdListener {
		void MMAdClickedToOverlay(MMAdView mmAdView);

		void MMAdFailed(MMAdView mmAdView);

		void MMAdOverlayLaunched(MMAdView mmAdView);

		void MMAdRequestIsCaching(MMAdView mmAdView);

		void MMAdReturned(MMAdView mmAdView);

		void MMAdCachingCompleted(MMAdView mmAdView, boolean success);
	}

	private final Activity activity;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private MMAdListener listener;
	private boolean cached;

	/** A banner. */
	public MMAdView(Activity activity, String apid, String adType, int refreshInterval) {
		super(activity);
		this.activity = activity;
		float dp = activity.getResources().getDisplayMetrics().density;
		addView(label(), new LayoutParams((int) (320 * dp), (int) (53 * dp)));
	}

	/** A full-screen ad. */
	public MMAdView(Activity activity, String apid, String adType, boolean accelerate, Hashtable<String, String> metaValues) {
		super(activity);
		this.activity = activity;
	}

	public static void startConversionTrackerWithGoalId(Context context, String goalId) {
	}

	private TextView label() {
		TextView text = new TextView(activity);
		text.setText("Millennial");
		text.setTextColor(Color.WHITE);
		text.setGravity(Gravity.CENTER);
		text.setBackgroundColor(0xFF1565C0);
		return text;
	}

	public void setMetaValues(Hashtable<String, String> metaValues) {
	}

	public void setListener(MMAdListener listener) {
		this.listener = listener;
	}

	/** Reports the banner returned, on the main looper. */
	public void callForAd() {
		handler.post(new Runnable() {
			public void run() {
				if (listener != null) {
					listener.MMAdReturned(MMAdView.this);
				}
			}
		});
	}

	/** Caches the full-screen ad and reports it, on the main looper. */
	public void fetch() {
		handler.post(new Runnable() {
			public void run() {
				cached = true;
				if (listener != null) {
					listener.MMAdRequestIsCaching(MMAdView.this);
					listener.MMAdCachingCompleted(MMAdView.this, true);
				}
			}
		});
	}

	public boolean check() {
		return cached;
	}

	/** Shows the cached full-screen ad; a tap reports a click to the overlay. */
	public void display() {
		cached = false;
		TextView text = label();
		text.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (listener != null) {
					listener.MMAdClickedToOverlay(MMAdView.this);
				}
			}
		});
		Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		dialog.setContentView(text);
		dialog.show();
		if (listener != null) {
			listener.MMAdOverlayLaunched(this);
		}
	}
}
