// Stand-in for the AdMob SDK's interstitial: loads at once, shows a plain full-screen dialog, no network.
package com.google.ads;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

public class InterstitialAd implements Ad {
	private final Activity activity;
	private AdListener adListener;
	private boolean ready = false;

	public InterstitialAd(Activity activity, String adUnitId) {
		this.activity = activity;
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	/**
	 * Always succeeds on the next main-looper turn in this stub, whereas AdMob fetches over the
	 * network and may report onFailedToReceiveAd instead.
	 */
	public void loadAd(AdRequest adRequest) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				ready = true;
				if (adListener != null) {
					adListener.onReceiveAd(InterstitialAd.this);
				}
			}
		});
	}

	public boolean isReady() {
		return ready;
	}

	/** Shows the loaded ad once; a new loadAd is needed for the next show. */
	public void show() {
		if (!ready) {
			return;
		}
		ready = false;
		TextView view = new TextView(activity);
		view.setBackgroundColor(Color.rgb(66, 133, 244));
		view.setTextColor(Color.WHITE);
		view.setGravity(Gravity.CENTER);
		view.setText("AdMob");
		Dialog dialog = new Dialog(activity, android.R.style.Theme_NoTitleBar_Fullscreen);
		dialog.setContentView(view);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface d) {
				if (adListener != null) {
					adListener.onDismissScreen(InterstitialAd.this);
				}
			}
		});
		dialog.show();
		if (adListener != null) {
			adListener.onPresentScreen(this);
		}
	}
}
