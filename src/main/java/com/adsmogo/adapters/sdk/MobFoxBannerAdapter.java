/*
 * Serves MobFox banners for ad type 2 only. handle() parses publisherId and requestURL from the
 * ration key as JSON, creates an AdView with this adapter as its AdListener, and adds it centered
 * to the host layout. The load outcome arrives through adLoadSucceeded or noAdFound. Those
 * callbacks and requestTimeOut call sendResult, which reports once and drops the core listener.
 * clearCache releases the view.
 */
package com.adsmogo.adapters.sdk;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.adsdk.sdk.Ad;
import com.adsdk.sdk.AdListener;
import com.adsdk.sdk.banner.AdView;
import com.adsmogo.adapters.AdsMogoAdapter;
import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigCenter;
import com.adsmogo.interstitial.AdsMogoConfigInterface;
import com.adsmogo.model.obj.Ration;
import com.adsmogo.util.L;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class MobFoxBannerAdapter extends AdsMogoAdapter implements AdListener{

	private AdsMogoConfigInterface adsMogoConfigInterface;
	private AdsMogoConfigCenter configCenter;
	private AdView mobFoxAdView;
	private Activity activity;

	public MobFoxBannerAdapter(AdsMogoConfigInterface adsMogoConfigInterface,
			Ration ration) {
		super(adsMogoConfigInterface, ration);
		L.i("AdsMOGO SDK","start MobFox SDK");
	}

	public void handle() {
		adsMogoConfigInterface = adsMogoConfigInterfaceReference
				.get();
		if (adsMogoConfigInterface == null) {
			return;
		}
		WeakReference<Activity> activityReference = adsMogoConfigInterface
				.getActivityReference();
		if (activityReference == null) {
			return;
		}
		activity = activityReference.get();
		if (activity == null) {
			return;
		}
		configCenter = adsMogoConfigInterface.getAdsMogoConfigCenter();
		if (configCenter == null) {
			return;
		}
		if (configCenter.getAdType() == 2) {
			String publisherId;
			String requestURL;
			try {
				// The key must be a JSON object with both string fields, for example
				// {"publisherId":"p","requestURL":"u"}. A missing field throws, and the request is
				// reported as failure before the timer starts.
				JSONObject key = new JSONObject(getRation().key);
				publisherId = key.getString("publisherId");
				requestURL = key.getString("requestURL");
			} catch (Exception e) {
				L.e("AdsMOGO SDK", "mobFox get key err:" + e);
				sendResult(false, null);
				return;
			}
			// Empty strings survive parsing but are rejected here.
			if (TextUtils.isEmpty(requestURL)
					|| TextUtils.isEmpty(publisherId)) {
				L.e("AdsMOGO SDK", "mobFox get key is  null");
				sendResult(false, null);
				return;
			}
			try {
				// The timer starts only after the key is valid, so timeouts cover only the SDK
				// work.
				startTimer();
				mobFoxAdView = new com.adsdk.sdk.banner.AdView(activity, requestURL, publisherId, true, false);
				mobFoxAdView.setAdListener(this);
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
				adsMogoConfigInterface.addMogoView(mobFoxAdView, layoutParams);
			} catch (Exception e) {
				L.e("AdsMOGO SDK", "MobFox err:" + e);
				sendResult(false, mobFoxAdView);
			}
		} else {
			// Any type other than 2 fails at once, without logging.
			sendResult(false, null);
		}
	}

	public Ration click() {
		return getRation();
	}

	public void finish() {
	}

	/**
	 * Releasing and nulling the view means a later timeout or callback reports null.
	 */
	public void clearCache() {
		if (mobFoxAdView != null) {
			mobFoxAdView.release();
			mobFoxAdView = null;
		}
	}

	@Override
	public void requestTimeOut() {
		L.e("AdsMOGO SDK", "MobFox time out");
		sendResult(false, mobFoxAdView);
	}

	/**
	 * Stops the timer even if the activity is finishing. Nulling the listener limits each request
	 * to one report.
	 */
	private void sendResult(boolean isSucceed, ViewGroup adView) {
		shoutdownTimer();
		if (activity == null || activity.isFinishing()) {
			return;
		}
		if (adsMogoCoreListener == null) {
			return;
		}
		if (!isSucceed) {
			adsMogoCoreListener.requestAdFail(adView);
		} else {
			adsMogoCoreListener.requestAdSuccess(adView, 90);
		}
		adsMogoCoreListener = null;
	}

	/**
	 * Clicks, closes and shows are ignored; only the load outcome is reported.
	 */
	public void adClicked() {
		
	}

	public void adClosed(Ad ad, boolean completed) {
		
	}

	public void adLoadSucceeded(Ad ad) {
		L.i("AdsMOGO SDK","MobFox adLoadSucceeded");
		sendResult(true, mobFoxAdView);
	}

	public void adShown(Ad ad, boolean succeeded) {
		
	}

	/**
	 * Reported with whatever view is current, which is null after clearCache.
	 */
	public void noAdFound() {
		L.e("AdsMOGO SDK","MobFox noAdFound");
		sendResult(false, mobFoxAdView);
	}

}
