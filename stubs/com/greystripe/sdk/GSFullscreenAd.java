// Stand-in for the Greystripe SDK's full-screen ad: a plain cyan full-screen dialog, no network.
package com.greystripe.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class GSFullscreenAd implements GSAd {
	private final Activity activity;
	private final List<GSAdListener> listeners = new ArrayList<GSAdListener>();
	private boolean ready;

	public GSFullscreenAd(Activity activity, String appId) {
		if (TextUtils.isEmpty(appId)) {
			throw new IllegalArgumentException("no app id");
		}
		this.activity = activity;
	}

	public void addListener(GSAdListener listener) {
		listeners.add(listener);
	}

	/** Reports the ad fetched, on the main looper. */
	public void fetch() {
		// Every fetch reports success and never calls onFailedToFetchAd, unlike the Greystripe
		// SDK, whose fetch goes over the network and can report a failure.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				ready = true;
				for (GSAdListener listener : new ArrayList<GSAdListener>(listeners)) {
					listener.onFetchedAd(GSFullscreenAd.this);
				}
			}
		});
	}

	public boolean isAdReady() {
		return ready;
	}

	/** Shows the ad; a tap is a click-through, closing it (back) is a dismissal. */
	public void display() {
		ready = false;
		TextView text = new TextView(activity);
		text.setText("Greystripe");
		text.setTextColor(Color.WHITE);
		text.setGravity(Gravity.CENTER);
		text.setBackgroundColor(0xFF00ACC1);
		text.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				for (GSAdListener listener : new ArrayList<GSAdListener>(listeners)) {
					listener.onAdClickthrough(GSFullscreenAd.this);
				}
			}
		});
		Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		dialog.setContentView(text);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface d) {
				for (GSAdListener listener : new ArrayList<GSAdListener>(listeners)) {
					listener.onAdDismissal(GSFullscreenAd.this);
				}
			}
		});
		dialog.show();
	}
}
