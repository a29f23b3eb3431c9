/*
 * Banner ad view that flips between WebAd children, each built from an AdRecord. The constructors
 * set global AdConfig values (platform, the "l_channel" metadata and transition) and then call
 * init, which creates AdManager2 and runs initEx. initEx shows the cached ad or posts this
 * Runnable, points AdFetchThread's static context, handler and tracker at this view, and starts an
 * AdTracker for the next slot. run starts a process-wide AdFetchThread unless one is still alive;
 * window visibility changes reschedule or stop that cycle.
 */
package com.selrafen;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import java.util.ArrayList;
import java.util.List;

public class AdView extends ViewFlipper implements Runnable {
	/**
	 * Values compared with AdConfig.transition in showFreshAd; RONDAM_ANIMATION (100) picks a
	 * random in/out pair.
	 */
	public final static int TRANSITION_FADE = 0;
	public final static int TRANSITION_LEFT_PUSH = 1;
	public final static int TRANSITION_RIGHT_PUSH = 2;
	public final static int TRANSITION_TOP_PUSH = 3;
	public final static int TRANSITION_BOTTOM_PUSH = 4;
	public final static int ROTATE3D = 5;
	public final static int RONDAM_ANIMATION = 100;

	/**
	 * The app's package name is appended to this prefix to read the custom "transition" XML
	 * attribute.
	 */
	private final String namespace = "http://schemas.android.com/apk/res/";
	private final int flipInterval = 700;

	private final int adCount = 20;
	/**
	 * WebAd children currently in the flipper, oldest first; showFreshAd never leaves more than
	 * two.
	 */
	private List ads = new ArrayList();
	/**
	 * Shared by all instances; initEx displays it at once when it is non-null.
	 */
	static AdRecord adCache = null;

	private Animation inAnimation, outAnimation;
	private Context context;
	private boolean running = true;
	String logTag = "AdView";
	private AdManager2 adManager = null;
	private boolean started = false;
	/**
	 * Static, so all AdView instances share a single fetch thread.
	 */
	private static AdFetchThread fetchThread = null;
	private LocationTracker locationTracker;
	private View selfView;

	public AdView(Context cxt) {
		// Delegates with null attributes, so metadata is read the same way as when the view is
		// inflated from XML.
		this(cxt, null);
		AdUtils.logInfo(logTag, "AdView(Context context)");
	}

	public AdView(Context context, int appKey, int transitionMode) {
		super(context);
		AdUtils.logInfo(logTag,
				"AdView(Context context, int appKey, int startbackgroundColor, int endbackgroundColor, int textColor,int backgroundTransparent, int transition, boolean autoFit)");

		this.context = context;
		AdConfig.platform = appKey;
		AdConfig.transition = transitionMode;
		// A metadata failure is only printed, leaving the earlier appKey value in place.
		try {
			AdConfig.appKey = MetaDataReader.getStringMetaData(context,
					"l_channel");
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		init();
	}

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		AdUtils.logInfo(logTag, "AdView(Context context, AttributeSet attrs) -- ");
		this.context = context;
		try {
			AdConfig.platform = MetaDataReader.getIntMetaData(context, "appkey");
			AdConfig.appKey = MetaDataReader.getStringMetaData(context,
					"l_channel");

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// Without attributes, or without the attribute, the current AdConfig.transition stays as
		// the default.
		if (attrs != null) {
			AdConfig.transition = attrs.getAttributeIntValue(namespace
					+ context.getPackageName(), "transition",
					AdConfig.transition);

		}

		init();
	}

	private void init() {
		if (adManager == null)
			adManager = new AdManager2(this.context);
		AdUtils.logInfo(logTag, "Init() -- ");
		setBackgroundColor(Color.TRANSPARENT);
		setLayoutParams(AdUtils.defaultLayoutParams());
		selfView = this;

		initEx();

	}

	private void initEx() {
		AdUtils.logInfo(logTag, "initEx() ");
		// Pending posts are removed before running is set, so at most one run is queued from here.
		handler.removeCallbacks(this);
		running = true;
		locationTracker = new LocationTracker(context);
		DeviceInfo.locationTracker = locationTracker;
		DeviceInfo.init(context);
		if (adCache != null) {
			showFreshAd(adCache);
			AdUtils.logInfo(logTag, "initEx() "
					+ "-- get ad from buffer..."
					+ String.valueOf(adCache.getAdId()));
		} else
			handler.post(this);

		// These are static fields, so the most recently initialised view's handler and tracker
		// receive fetch results.
		AdFetchThread.context = context;
		AdFetchThread.handler = handler;
		AdFetchThread.locationTracker = locationTracker;
		adManager.loadSlots();
		AdSlot slot = adManager.nextSlot();
		if (slot != null) {
			AdTracker tracker = new AdTracker(context);
			tracker.setUrl(slot.getUrl());
			tracker.setId(slot.getId());
			tracker.start();
		}
	}

	/**
	 * AdViewHandler is given this view; AdFetchThread reaches it through the static field set in
	 * initEx.
	 */
	Handler handler = new AdViewHandler(this);

	final void showFreshAd(AdRecord record) {
		AdUtils.logInfo("showFreshAd", "showFreshAdID:"
				+ String.valueOf(record.getAdId()));

		WebAd newAd = new WebAd(context, record, record.isReady());

		AdUtils.logInfo("showFreshAd", "the adHead turns is:" + record.getTurns());

		// An unknown transition keeps the previous animations, which are null on the first call.
		switch (AdConfig.transition) {
		case TRANSITION_BOTTOM_PUSH:
			inAnimation = AnimationFactory.bottomPushIn();
			outAnimation = AnimationFactory.bottomPushOut();
			break;
		case TRANSITION_LEFT_PUSH:
			inAnimation = AnimationFactory.leftPushIn();
			outAnimation = AnimationFactory.leftPushOut();
			break;
		case TRANSITION_RIGHT_PUSH:
			inAnimation = AnimationFactory.rightPushIn();
			outAnimation = AnimationFactory.rightPushOut();
			break;
		case TRANSITION_TOP_PUSH:
			inAnimation = AnimationFactory.topPushIn();
			outAnimation = AnimationFactory.topPushOut();
			break;
		case TRANSITION_FADE:
			inAnimation = AnimationFactory.fadeIn();
			outAnimation = AnimationFactory.fadeOut();
			break;
		case ROTATE3D:
			inAnimation = AnimationFactory.rotate3dIn(
					AdConfig.widthPixels / 2.0f,
					AdConfig.heightPixels / 2.0f);
			outAnimation = AnimationFactory.rotate3dOut(
					AdConfig.widthPixels / 2.0f,
					AdConfig.heightPixels / 2.0f);
			break;
		case RONDAM_ANIMATION: {
			Animation[] anim = AnimationFactory.randomPair();
			inAnimation = anim[0];
			outAnimation = anim[1];
		}
			break;
		default:
			break;
		}

		setInAnimation(inAnimation);
		setOutAnimation(outAnimation);

		// The cast requires WebAd's layout params to be RelativeLayout.LayoutParams.
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) newAd
				.getLayoutParams();
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

		// With 0 ads the new one is only added. With 1 ad ([a]) it becomes [a,b], then flips, and
		// an impression is reported for a. With 2 ads ([x,y]) x is removed, giving [y,z], then
		// flips, and an impression is reported for y, the ad shown before.
		int length = ads.size();
		if (length >= 2) {
			removeView((View) ads.get(0));
			ads.remove(0);
		}
		ads.add(newAd);
		addView(newAd, layoutParams);

		if (length > 0) {
			showNext();
			WebAd preAd = (WebAd) ads.get(0);
			new ImpressionTracker(preAd.getAdData().getAdId(), preAd
					.getAdData().getContent()).start();
		}
	}

	private void stopAds() {
		// Cancels pending runs, tells the shared fetch thread to stop and stops location updates.
		handler.removeCallbacks(this);
		AdFetchThread.running = false;
		running = false;
		locationTracker.stopUpdates();
	}

	protected void finalize() throws Throwable {
		super.finalize();
		AdUtils.logDebug(logTag, "finalize()");
	};

	protected void onDetachedFromWindow() {
		AdUtils.logInfo(logTag, "onDetachedFromWindow");
		// If super throws IllegalArgumentException, flipping is stopped by hand; stopAds runs in
		// either case.
		try {
			super.onDetachedFromWindow();
		} catch (IllegalArgumentException ex) {
			stopFlipping();
		} finally {
			stopAds();
		}
	};

	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);

		long diff = 0;

		switch (visibility) {
		case ViewGroup.VISIBLE:
			// On becoming visible, the location tracker is replaced and shared again. The next run
			// is delayed by the cached ad's remaining show time: fetched 10 s ago with a 30 s show
			// time gives 10000 - 30000 = -20000, so it waits 20000 ms. An overdue ad waits 2000
			// ms.
			handler.removeCallbacks(this);
			running = true;
			locationTracker.stopUpdates();
			locationTracker = new LocationTracker(context);
			AdFetchThread.locationTracker = DeviceInfo.locationTracker = locationTracker;
			if (adCache != null) {
				if (adCache != null) {
					diff = System.currentTimeMillis() - adCache.getTime()
							- adCache.getShowTime() * 1000;
					if (diff < 0) {
						diff = Math.abs(diff);
					} else {
						diff = 2000;
					}
				}
				handler.postDelayed(this, diff);
				AdUtils.logInfo(logTag, "onWindowVisibilityChanged(int visibility) -- "
						+ " diff:" + String.valueOf(diff));
			} else
				handler.post(this);

			AdUtils.logInfo(logTag, "onWindowVisibilityChanged(int visibility) -- "
					+ "WindowVisibility(VISIBLE):" + String.valueOf(visibility));
			break;
		case ViewGroup.GONE:
			// GONE stops the fetch cycle and location updates; INVISIBLE below only logs, so
			// fetching continues.
			locationTracker.stopUpdates();
			AdUtils.logInfo(logTag, "onWindowVisibilityChanged(int visibility) -- "
					+ "WindowVisibility(GONE):" + String.valueOf(visibility));
			handler.removeCallbacks(this);
			AdFetchThread.running = false;
			running = false;
			break;
		case ViewGroup.INVISIBLE:
			AdUtils.logInfo(logTag, "onWindowVisibilityChanged(int visibility) -- "
					+ "visibility:" + String.valueOf(visibility));
			break;
		default:
			break;
		}
	};

	public void setOnAdListenerEx(AdListenerEx listener) {
		// Stored statically in AdUtils, so one listener is shared by every ad view.
		AdUtils.adListenerEx = listener;
	}

	public void run() {
		AdUtils.logInfo(logTag, "run() ");
		// Does nothing after stopAds or GONE. It starts a new thread when none exists or the last
		// one has terminated, and otherwise only logs that it is still running.
		if (running) {
			if (fetchThread == null) {
				fetchThread = new AdFetchThread();
				fetchThread.start();
				AdUtils.logInfo(logTag, "run() "
						+ " -- run start requestfreshad one...");
			} else {
				String state = fetchThread.getState().toString();
				AdUtils.logDebug(logTag, "thread state:" + state);
				if (fetchThread.getState() == Thread.State.TERMINATED) {
					fetchThread = new AdFetchThread();
					fetchThread.start();
					AdUtils.logInfo(logTag, "run() "
							+ " -- run start requestfreshad...");
				} else {
					AdUtils.logError("LSENSE_SDK", "thread is run");
				}
			}
		}
	}
}
