// Stand-in for the Wiyun SDK's banner view: a plain green box with the network's name, no network.
package com.wiyun.ad;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {
	public interface AdListener {
		void onAdClicked();

		void onAdLoadFailed();

		void onAdLoaded();

		void onAppDownloadFailed();

		void onAppDownloaded();

		void onExitButtonClicked();

		void onMiniSiteClosed();
	}

	private AdListener listener;
	private final TextView text;

	public AdView(Activity activity) {
		super(activity);
		float dp = activity.getResources().getDisplayMetrics().density;
		text = new TextView(activity);
		text.setText("Wiyun");
		text.setGravity(Gravity.CENTER);
		setBackgroundColor(0xFF827717);
		addView(text, new LayoutParams((int) (320 * dp), (int) (50 * dp)));
	}

	public void setResId(String resId) {
		if (TextUtils.isEmpty(resId)) {
			throw new IllegalArgumentException("no res id");
		}
	}

	public void setListener(AdListener listener) {
		this.listener = listener;
	}

	public void setTestMode(boolean testMode) {
	}

	public void setTestAdType(int type) {
	}

	public void setRefreshInterval(int seconds) {
	}

	public void setTextColor(int color) {
		text.setTextColor(color);
	}

	/** Reports the ad loaded, on the main looper. */
	public void requestAd() {
		// In this stub requestAd always ends in onAdLoaded and never in onAdLoadFailed, since
		// nothing is fetched; the Wiyun view loads its ad over the network and reports a failed
		// load through onAdLoadFailed.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (listener != null) {
					listener.onAdLoaded();
				}
			}
		});
	}
}
