/*
 * Full-screen ad overlay that the constructor adds, hidden, to the hosting activity's content,
 * holding a FullAd and a close button at the top right. GetFullAd allows one request per 10
 * seconds and posts run. run shows a cancelable progress dialog and starts a shared
 * FullAdFetchThread when none is alive. The fetch thread gets this view's FullAdHandler, context
 * and location tracker through static fields. Tapping close notifies the click listener and hides
 * the overlay again.
 */
package com.selrafen;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

public class AdViewFull extends RelativeLayout implements View.OnClickListener,
		Runnable {
	FullAd fullAd = null;
	protected static AdRecord cachedAd = null;
	private ImageButton closeButton;
	private static FullAdFetchThread fetchThread = null;
	private LocationTracker locationTracker;
	private RelativeLayout.LayoutParams closeParams, fullParams;
	/**
	 * Static, so the dialog most recently shown by run is shared by all instances.
	 */
	protected static ProgressDialog loadingDialog = null;
	/**
	 * Shared throttle timestamp; it starts at 0, so the first request always passes.
	 */
	static long lastRequestMillis = 0;

	Activity activity;
	AdListener adListener;

	public AdViewFull(Activity activity) {
		this(activity, null);
		AdUtils.logDebug("AdViewFull", " AdViewFull(Context context) ");
	}

	public AdViewFull(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The context must be an Activity; the cast throws otherwise.
		this.activity = (Activity) context;
		AdUtils.logDebug("AdViewFull", " AdViewFull(Context context, AttributeSet attrs) ");
		try {
			AdConfig.platform = MetaDataReader.getIntMetaData(context, "appkey");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		try {
			AdConfig.appKey = MetaDataReader.getStringMetaData(context,
					"l_channel");
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		fullAd = new FullAd(context);

		Bitmap closeBitmap = AdUtils.loadAssetBitmap("cancel_round.png");
		closeButton = new ImageButton(context);
		fullParams = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		closeParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		closeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		closeButton.setBackgroundColor(Color.TRANSPARENT);
		closeButton.setLayoutParams(closeParams);
		closeButton.setImageBitmap(closeBitmap);
		closeButton.setOnClickListener(this);

		setLayoutParams(fullParams);

		addView(fullAd, fullAd.getLayoutParams());
		addView(closeButton, closeButton.getLayoutParams());
		// Overlays the activity's existing content and is hidden right after, until something
		// makes it visible.
		activity.addContentView(this, fullParams);

		setVisibility(GONE);
		// Focusable in touch mode so that FullAdKeyListener can receive key events.
		setFocusableInTouchMode(true);
		setOnKeyListener(new FullAdKeyListener(this));

		try {
			AdConfig.platform = MetaDataReader.getIntMetaData(activity,
					"appkey");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		locationTracker = new LocationTracker(activity);
		FullAdFetchThread.context = activity;
		FullAdFetchThread.handler = handler;
		FullAdFetchThread.locationTracker = locationTracker;
		DeviceInfo.locationTracker = locationTracker;
		DeviceInfo.init(activity);
	}

	public void DismissAd() {
		this.setVisibility(GONE);
	}

	public void GetFullAd() {
		// Throttle example: last request at 5000 ms and a call at 12000 ms gives 7000 < 10000, so
		// empty message 400 is sent to the handler instead of a fetch.
		if (System.currentTimeMillis() - lastRequestMillis >= 10000L) {
			lastRequestMillis = System.currentTimeMillis();
			handler.post(this);
		} else {
			AdUtils.logMessage("the ad is requesting!");
			handler.sendEmptyMessage(400);
		}
		AdUtils.logDebug("AdViewFull", "startMillis" + lastRequestMillis);
	}

	public void setOnClickAdListener(AdListener listener) {
		adListener = listener;
	}

	public void onClick(View v) {
		if (adListener != null) {
			// The close button is the only view with this listener here and has no id set, so the
			// listener receives View.NO_ID.
			adListener.OnClickAd(v.getId());
		}
		DismissAd();
	}

	public String getVersion() {
		return AdConfig.sdkVersion;
	}

	protected void onDetachedFromWindow() {
		AdUtils.logDebug("AdViewFull", "onDetachedFromWindow ");
		super.onDetachedFromWindow();
	};

	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		switch (visibility) {
		// On VISIBLE the location tracker is replaced and shared with the fetch thread; on GONE
		// updates are stopped.
		case ViewGroup.VISIBLE:
			AdUtils.logDebug("AdViewFull",
					"WindowVisibility(VISIBLE):" + String.valueOf(visibility));
			locationTracker.stopUpdates();
			locationTracker = new LocationTracker(activity);
			FullAdFetchThread.locationTracker = DeviceInfo.locationTracker = locationTracker;
			break;
		case ViewGroup.GONE:
			AdUtils.logDebug("AdViewFull",
					"WindowVisibility(GONE):" + String.valueOf(visibility));
			locationTracker.stopUpdates();
			break;
		case ViewGroup.INVISIBLE:
			AdUtils.logDebug("AdViewFull",
					"WindowVisibility(INVISIBLE):" + String.valueOf(visibility));
			break;
		default:
			break;
		}
	};

	private Handler handler = new FullAdHandler(this);

	public void run() {
		boolean run = false;

		// A new fetch starts only when no thread exists or the previous one has terminated;
		// otherwise the call does nothing.
		if (fetchThread == null) {
			run = true;
		} else if (fetchThread.getState() == Thread.State.TERMINATED) {
			run = true;
		}
		if (run) {
			loadingDialog = ProgressDialog.show(activity, "", "正在加载...");
			loadingDialog.setCancelable(true);
			fetchThread = new FullAdFetchThread();
			fetchThread.start();
		}
	}

	public void setAppKey(int id) {
		AdConfig.platform = id;
	}

	public void setOnAdListenerEx(AdListenerEx listener) {
		AdUtils.adListenerEx = listener;
	}
}
