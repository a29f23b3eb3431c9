package com.adsmogo.adapters.sdk;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;

import com.adsmogo.adapters.AdsMogoAdapter;
import com.adsmogo.controller.AdsMogoCore;
import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigCenter;
import com.adsmogo.interstitial.AdsMogoConfigInterface;
import com.adsmogo.interstitial.AdsMogoInterstitialCore;
import com.adsmogo.model.obj.Ration;
import com.adsmogo.util.L;
import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * Adapter that loads a Chartboost interstitial. Only ad type 128 is supported; any other type is
 * reported as a failure at once.
 */
public class ChartboostAdapter extends AdsMogoAdapter {
	private AdsMogoConfigInterface adsMogoConfigInterface;
	private Activity activity;
	private AdsMogoConfigCenter configCenter;
	private Chartboost cb;

	public ChartboostAdapter(AdsMogoConfigInterface adsMogoConfigInterface,
			Ration ration) {
		super(adsMogoConfigInterface, ration);
	}

	@Override
	public void handle() {
		// If any lookup below yields null, handle returns without sending any result.
		adsMogoConfigInterface = adsMogoConfigInterfaceReference.get();// 获取配置信息接口
		if (adsMogoConfigInterface != null) {
			WeakReference<Activity> weakReferenceActivity = adsMogoConfigInterface
					.getActivityReference();
			if (weakReferenceActivity != null) {
				activity = weakReferenceActivity.get();
				if (activity != null) {
					configCenter = adsMogoConfigInterface
							.getAdsMogoConfigCenter();// 获取AdsMOGO配置信息
					if (configCenter != null) {
						if (configCenter.getAdType() == 128) {
							// startFullTimer may throw; the plain timer is the fallback so that
							// some timer is still running.
							try {
								startFullTimer();
							} catch (Exception e) {
								startTimer();
							}
							String key;
							String sign;
							try {
								// The ration key must be a JSON object with both "AppID" and
								// "AppSignature", e.g. {"AppID":"a1","AppSignature":"s1"}.
								// Non-JSON text, a missing field or a null key throws and is
								// reported as a failure.
								JSONObject json = new JSONObject(getRation().key);
								key = json.getString("AppID");
								sign = json.getString("AppSignature");
							} catch (Exception e) {
								L.e("AdsMOGO SDK", "getkey err:"
										+ e);
								sendResult(false, null);
								return;
							}
							// Empty values pass JSON parsing, so they are rejected here as well.
							if(!TextUtils.isEmpty(key) && !TextUtils.isEmpty(sign)) {
								try {
									// onCreate registers chartBoostDelegate before startSession
									// and cacheInterstitial, so the cache and fail callbacks come
									// back to this adapter.
									cb = Chartboost.sharedChartboost();
									cb
											.onCreate(activity, key, sign,
													chartBoostDelegate);
									cb.startSession();
									cb.cacheInterstitial();
								} catch (Exception e) {
									L.e("AdsMOGO SDK",
											"charboost err:" + e);
									sendResult(false, null);
								}
							} else {
								L.e("AdsMOGO SDK",
								"getkey is null");
								sendResult(false, null);
							}
						} else {
							L.e("AdsMOGO SDK", "nonsupport type");
							sendResult(false, null);
						}
					}
				}
			}
		}
	}
	
	public void sendCountClick() {
		// Type 128 counts through the interstitial core, and types 2 and 16 through the banner
		// core. Any other type counts nothing.
		if(configCenter.getAdType() == 128) {
			AdsMogoInterstitialCore adsMogoCore = adsMogoInterstitialCoreReference
					.get();// 获取MOGO核心接口(全屏)
			if (adsMogoCore != null) {
				adsMogoCore.countClick(getRation());
			}
		} else if(configCenter.getAdType() == 2
				|| configCenter.getAdType() == 16) {
			AdsMogoCore adsMogoCore = adsMogoCoreReference.get();// 获取MOGO核心接口(横幅)
			if (adsMogoCore != null) {
				adsMogoCore.countClick(getRation());
			}
		}
	}
	
	@Override
	public Ration click() {
		return null;
	}

	@Override
	public void finish() {
	}

	@Override
	public void requestTimeOut() {
		L.e("AdsMOGO SDK", "charboost time out");
		sendResult(false,null);
	}

	/**
	 * Stops the timer, then reports at most once. The listener is cleared after the first report,
	 * so a later timeout or SDK failure reports nothing. If the activity is gone or finishing, the
	 * timer still stops but nothing is reported.
	 */
	private void sendResult(boolean result, ViewGroup vg) {
		shoutdownTimer();
		if (activity != null && !activity.isFinishing()) {
			if (adsMogoCoreListener != null) {
				if (!result) {
					adsMogoCoreListener.requestAdFail(vg);
				} else {
					adsMogoCoreListener
							.requestAdSuccess(
									vg,
									74);
				}
				adsMogoCoreListener = null;
			}
		}
	}

	@Override
	public void showInterstitialAd() {
		// The timer is restarted for the display phase. The core listener is still set here,
		// because caching does not clear it. The result then comes from didShowInterstitial or, if
		// time runs out, from requestTimeOut.
		super.showInterstitialAd();
		try {
			startFullTimer();
		} catch (Exception e) {
			startTimer();
		}
		// cb stays null if handle never reached SDK setup. Then nothing is shown and only the
		// timer ends the request.
		if(cb != null) {
			cb.onStart(activity);
			cb.showInterstitial();
		}
	}

	private ChartboostDelegate chartBoostDelegate = new ChartboostDelegate() {

		/**
		 * Called before requesting an interstitial via the Chartboost API.
		 * 
		 * @param location
		 *            The location for the interstitial being requested.
		 * @return Whether or not to actually request an interstitial.
		 */
		public boolean shouldRequestInterstitial(String location) {
			Log.i("AdsMOGO SDK", "SHOULD REQUEST INSTERSTITIAL '"
					+ location + "'?"); // Whether we should request an
										// interstitial
			return true;
		}

		/**
		 * Called before an interstitial will be displayed on the screen.
		 * 
		 * @param location
		 *            The location for the interstitial to be displayed.
		 * @return Whether or not to actually display the interstitial.
		 */
		public boolean shouldDisplayInterstitial(String location) {
			Log.i("AdsMOGO SDK",
					"SHOULD DISPLAY INTERSTITIAL '" + location + "'?"); // Whether
																		// we
																		// should
																		// display
																		// the
																		// interstitial
			return true;
		}

		/**
		 * Called after an interstitial has been cached.
		 * 
		 * @param location
		 *            The location for the interstitial that was cached.
		 */
		public void didCacheInterstitial(String location) {
			// An interstitial has been cached.
			Log.i("AdsMOGO SDK", "INTERSTITIAL '" + location
					+ "' CACHED");
			// A cached interstitial only signals readiness. Success goes to the core listener
			// later, from didShowInterstitial.
			sendReadyed();
		}

		/**
		 * Called after an interstitial has failed to load.
		 * 
		 * @param location
		 *            The location for the interstitial that failed to load.
		 */
		public void didFailToLoadInterstitial(String location) {
			// The interstitial has failed to cache.
			Log.i("AdsMOGO SDK", "INTERSTITIAL '" + location
					+ "' REQUEST FAILED");
			sendResult(false, null);
		}

		/**
		 * Called after an interstitial has been dismissed by the user.
		 * 
		 * @param location
		 *            The location for the interstitial that was dismissed.
		 */
		public void didDismissInterstitial(String location) {
			// The interstitial was dismissed.
			Log.i("AdsMOGO SDK", "INTERSTITIAL '" + location
					+ "' DISMISSED");
			// Only a dismissal notifies the close listener; didCloseInterstitial just logs.
			sendCloseed();
		}

		/**
		 * Called after an interstitial has been closed.
		 * 
		 * @param location
		 *            The location for the interstitial that was closed.
		 */
		public void didCloseInterstitial(String location) {
			Log.i("AdsMOGO SDK", "INSTERSTITIAL '" + location
					+ "' CLOSED");
		}

		/**
		 * Called after an interstitial has been clicked.
		 * 
		 * @param location
		 *            The location for the interstitial that was clicked.
		 */
		public void didClickInterstitial(String location) {
			// The interstitial was clicked by the user.
			Log.i("AdsMOGO SDK", "DID CLICK INTERSTITIAL '"
					+ location + "'");
			sendCountClick();
		}

		/**
		 * Called after an interstitial has been displayed on the screen.
		 * 
		 * @param location
		 *            The location for the interstitial that was displayed.
		 */
		public void didShowInterstitial(String location) {
			// The interstitial was shown.
			Log.i("AdsMOGO SDK", "INTERSTITIAL '" + location
					+ "' SHOWN");
			sendResult(true, null);
		}

		public boolean shouldDisplayLoadingViewForMoreApps() {
			return true;
		}

		public boolean shouldRequestMoreApps() {
			return true;
		}

		public boolean shouldDisplayMoreApps() {
			Log.i("AdsMOGO SDK", "SHOULD DISPLAY MORE APPS?");
			return true;
		}

		public void didFailToLoadMoreApps() {
			Log.i("AdsMOGO SDK", "MORE APPS REQUEST FAILED");
		}

		public void didCacheMoreApps() {
			Log.i("AdsMOGO SDK", "MORE APPS CACHED");
		}

		public void didDismissMoreApps() {
			Log.i("AdsMOGO SDK", "MORE APPS DISMISSED");
		}

		public void didCloseMoreApps() {
			Log.i("AdsMOGO SDK", "MORE APPS CLOSED");
		}

		public void didClickMoreApps() {
			Log.i("AdsMOGO SDK", "MORE APPS CLICKED");
		}

		public void didShowMoreApps() {
			Log.i("AdsMOGO SDK", "MORE APPS SHOWED");
		}

		public boolean shouldRequestInterstitialsInFirstSession() {
			return true;
		}
	};

	/**
	 * Stops the timer and marks the ad ready. An empty ration name is replaced by a fixed fallback
	 * label. The listener is cleared, so readiness is reported at most once while the activity is
	 * alive.
	 */
	private void sendReadyed() {
		shoutdownTimer();
		if(activity != null && !activity.isFinishing()){ 
			setReadyed(true);
			if(adsMogoReadyCoreListener != null) {
				adsMogoReadyCoreListener.onReadyed(TextUtils.isEmpty(getRation().name) ? "补余" : getRation().name);
			}
			adsMogoReadyCoreListener = null;
		}
	}
	
	private void sendCloseed() {
		shoutdownTimer();
		if(activity != null && !activity.isFinishing()){ 
			if(adsMogoInterstitialCloseedListener != null) {
				adsMogoInterstitialCloseedListener.onInterstitialCloseed();
			}
			adsMogoInterstitialCloseedListener = null;
		}
	}

}
