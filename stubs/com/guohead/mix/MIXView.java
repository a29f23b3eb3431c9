// Stand-in for the Guohead MIX SDK: a plain pink full-screen dialog, no network.
package com.guohead.mix;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class MIXView {
	private static MIXViewListener listener;

	/** Preloads; reports it to the listener set by then, on the main looper. */
	public static void initWithID(String appId, boolean testMode, Activity activity) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (listener != null) {
					listener.mixViewPreloadSucceed("default");
				}
			}
		});
	}

	public static void setListener(MIXViewListener l) {
		listener = l;
	}

	/** Shows the ad and reports it shown; a tap is a click, closing it (back) reports closed. */
	public static void showAd(Activity activity, final String zoneName) {
		final MIXViewListener l = listener;
		TextView text = new TextView(activity);
		text.setText("MIX");
		text.setTextColor(Color.WHITE);
		text.setGravity(Gravity.CENTER);
		text.setBackgroundColor(0xFFAD1457);
		text.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (l != null) {
					l.mixViewDidClickedAd(zoneName);
				}
			}
		});
		Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		dialog.setContentView(text);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface d) {
				if (l != null) {
					l.mixViewDidClosed(zoneName);
				}
			}
		});
		dialog.show();
		if (l != null) {
			l.mixViewDidShowAd(zoneName);
		}
	}
}
