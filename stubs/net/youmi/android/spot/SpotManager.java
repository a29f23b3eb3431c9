// Stand-in for the Youmi SDK's spot (interstitial) manager: a plain dialog, no network.
package net.youmi.android.spot;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

public class SpotManager {
	private static SpotManager instance;

	private final Context context;
	private boolean loaded = false;

	private SpotManager(Context context) {
		this.context = context;
	}

	public static SpotManager getInstance(Context context) {
		if (instance == null || instance.context != context) {
			instance = new SpotManager(context);
		}
		return instance;
	}

	public void loadSpotAds() {
		loaded = true;
	}

	/** Shows a plain dialog if loaded; the listener is told on the main looper. */
	public void showSpotAds(Context context, final SpotDialogLinstener listener) {
		final boolean shown = loaded;
		if (shown) {
			TextView view = new TextView(context);
			view.setBackgroundColor(Color.rgb(0, 150, 136));
			view.setTextColor(Color.WHITE);
			view.setGravity(Gravity.CENTER);
			view.setText("Youmi");
			Dialog dialog = new Dialog(context);
			dialog.setContentView(view);
			dialog.show();
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (shown) {
					listener.onShowSuccess();
				} else {
					listener.onShowFailed();
				}
			}
		});
	}
}
