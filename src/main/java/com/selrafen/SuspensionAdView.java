/*
 * A PopupWindow that floats an AdView over an activity at a fixed offset. show() sizes the popup
 * from the display and orientation, adds the status bar height to y, sets the AdView as content
 * and schedules a SuspensionTimerTask 1.5 s later. That task posts to the SuspensionHandler. run()
 * calls showIfVisible, which shows the popup only when the parent view is on screen. The last
 * instance built with the four-argument constructor is kept in a static field, and show,
 * showIfVisible and close all act on it.
 */
package com.selrafen;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

import java.util.Timer;

public class SuspensionAdView extends PopupWindow implements Runnable {

	private static SuspensionAdView instance = null;
	private Context context;
	private View parentView;
	private int x;
	private int y;
	private int width;
	private int height;
	private int appKey;
	private AdView adView;
	/**
	 * Taken from AdConfig.transition when the object is created.
	 */
	private int transition = AdConfig.transition;
	Handler handler = new SuspensionHandler(this);

	public SuspensionAdView() {
	}


	public SuspensionAdView(Context context) {
		super(context);
	}

	public SuspensionAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SuspensionAdView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public SuspensionAdView(Context context, View parentView, int x, int y) {
		super(parentView);
		AdUtils.logDebug("SuspensionAdView", " SuspensionAdView(Context context, View parentView, int x, int y)");
		this.context = context;
		this.parentView = parentView;
		this.x = x;
		this.y = y;
		instance = this;
		// setAppKey can replace this value, but only before the first show(), because the AdView
		// is created once.
		appKey = MetaDataReader.getIntMetaData(this.context, "appkey");
	}

	final void showIfVisible() {
		// If the parent is not shown, nothing is scheduled and this call never displays the popup.
		if (parentView.isShown()) {
			if (parentView.getVisibility() == View.VISIBLE) {
				instance.showAtLocation(parentView, Gravity.NO_GRAVITY, this.x, this.y);
			} else {
				Timer timer = new Timer();
				timer.schedule(new SuspensionTimerTask(this), 1500);
			}
		}
	}

	public void close() {
		if (instance == null || !instance.isShowing())
			return;
		try {
			AdUtils.logDebug("SuspensionAdView", "mSuspensionAdView is closed");
			instance.dismiss();
		} catch (Exception e) {
			// The static reference is dropped only when dismiss throws; after a successful dismiss
			// it is kept.
			instance = null;
		}
	}

	@Override
	public void run() {
		showIfVisible();
	}

	public void setAppKey(int appKey) {
		this.appKey = appKey;
	}

	public void setOnAdListenerEx(AdListenerEx l) {
		AdUtils.adListenerEx = l;
	}

	public void setTransition(int transition) {
		this.transition = transition;
	}

	public void show() {
		AdUtils.logDebug("SuspensionAdView", "mSuspensionAdView is show()");
		// context must be an Activity, or this cast throws ClassCastException.
		Activity activity = (Activity)context;
		Display display = activity.getWindowManager().getDefaultDisplay();
		AdConfig.screenOrientation = context.getResources().getConfiguration().orientation;
		// In landscape the display height is the short side, and in portrait the width is, so
		// width is the short side. An undefined orientation falls back to 320.
		if (AdConfig.screenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
			width = display.getHeight();
		} else if (AdConfig.screenOrientation == Configuration.ORIENTATION_PORTRAIT) {
			width = display.getWidth();
		} else {
			width = 320;
		}
		// 高度按调整前的宽度计算
		int baseWidth = width;
		// For screen widths of 600 to 639, width shrinks by (640 − screenWidth) × (display height
		// / 320, integer division). With screenWidth 620 and height 1280, that subtracts 20 × 4 =
		// 80.
		if (AdConfig.screenWidth < 640 && AdConfig.screenWidth >= 600) {
			width -= (640 - AdConfig.screenWidth) * (display.getHeight() / 320);
		}
		// Height uses the unadjusted width, so the reduction above narrows the popup without
		// changing its height. The result is capped at 100.
		height = (int) (baseWidth * (AdConfig.dpi / AdConfig.screenWidth) + 2);
		if (height >= 100) {
			height = 100;
		}
		// The AdView is built only once, so later setAppKey or setTransition calls do not reach
		// it.
		if (adView == null)
			adView = new AdView(context, appKey, transition);
		Rect frame = new Rect();
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		int statusBarHeight = frame.top;
		instance.y = statusBarHeight + y;
		instance.setWidth(width);
		instance.setHeight(height);
		instance.setContentView(adView);
		Timer timer = new Timer();
		// The popup appears only after this 1.5 s delay, through the timer task, the handler and
		// then showIfVisible.
		timer.schedule(new SuspensionTimerTask(this), 1500);
	}
}
