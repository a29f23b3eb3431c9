/*
 * Loads and shows MobFox interstitials for ad type 128. handle() starts the full timer, parses the
 * JSON key, creates an AdManager with this adapter as listener and requests an ad. adLoadSucceeded
 * marks the adapter ready, and showInterstitialAd shows the ad only once it has loaded. adShown
 * then reports success, adClosed sends the close notice and adClicked counts the click. sendResult
 * never passes a view, because the ad is not placed in the host layout.
 */
package com.adsmogo.adapters.sdk;

import android.app.Activity;
import android.text.TextUtils;

import com.adsdk.sdk.Ad;
import com.adsdk.sdk.AdListener;
import com.adsdk.sdk.AdManager;
import com.adsmogo.adapters.AdsMogoAdapter;
import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigCenter;
import com.adsmogo.interstitial.AdsMogoConfigInterface;
import com.adsmogo.interstitial.AdsMogoInterstitialCore;
import com.adsmogo.model.obj.Ration;
import com.adsmogo.util.L;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class MobFoxFullAdapter extends AdsMogoAdapter implements AdListener{

	private AdsMogoConfigInterface adsMogoConfigInterface;
	private AdsMogoConfigCenter configCenter;
	private Activity activity;
	private AdManager fullAdManager;
	
	public MobFoxFullAdapter(AdsMogoConfigInterface adsMogoConfigInterface,
			Ration ration) {
		super(adsMogoConfigInterface, ration);
	}

	@Override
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
		// startFullTimer is tried first, and the plain timer is the fallback if it throws.
		// Starting before the type and key checks means every early failure goes through
		// sendResult, which stops the timer again.
		try {
			startFullTimer();
		} catch (Exception e) {
			startTimer();
		}
		if (configCenter.getAdType() != 128) {
			sendResult(false);
			return;
		}
		String publisherId;
		String requestURL;
		try {
			// The key must be a JSON object with string fields publisherId and requestURL. A
			// missing field throws and is reported as failure.
			JSONObject key = new JSONObject(getRation().key);
			publisherId = key.getString("publisherId");
			requestURL = key.getString("requestURL");
		} catch (Exception e) {
			L.e("AdsMOGO SDK", "mobFox get key err:" + e);
			sendResult(false);
			return;
		}
		if (TextUtils.isEmpty(requestURL)
				|| TextUtils.isEmpty(publisherId)) {
			L.e("AdsMOGO SDK", "mobFox get key is  null");
			sendResult(false);
			return;
		}
		// The manager belongs to this adapter until clearCache releases it.
		fullAdManager = new AdManager(activity,requestURL, publisherId, true);
		fullAdManager.setListener(this);
		fullAdManager.requestAd();
	}

	@Override
	public Ration click() {
		return null;
	}

	@Override
	public void finish() {
		
	}

	/**
	 * The base cleanup runs first, then the manager is released and nulled, so later
	 * showInterstitialAd calls do nothing.
	 */
	public void clearCache() {
		super.clearCache();
		if (fullAdManager != null) {
			fullAdManager.release();
			fullAdManager = null;
		}
	}
	
	/**
	 * Counts the click through the interstitial core. It returns silently if the reference is
	 * missing or the core has been collected.
	 */
	@Override
	public void adClicked() {
		WeakReference<AdsMogoInterstitialCore> interstitialCoreReference=getAdsMogoInterstitialCore();
		if(interstitialCoreReference==null){
			return;
		}
		AdsMogoInterstitialCore core=interstitialCoreReference.get();
		if(core==null){
			return;
		}
		core.countClick(getRation());
	}

	@Override
	public void adClosed(Ad ad,
			boolean completed) {
		sendCloseed();
	}

	@Override
	public void adLoadSucceeded(Ad ad) {
		L.i("AdsMOGO SDK","mobfox adLoadSucceeded");
		sendReadyed();
	}

	/**
	 * Success is reported when the ad is shown, whatever the succeeded flag says.
	 */
	@Override
	public void adShown(Ad ad, boolean succeeded) {
		L.i("AdsMOGO SDK","mobfox adShown");
		sendResult(true);
	}

	@Override
	public void noAdFound() {
		L.e("AdsMOGO SDK","mobfox noAdFound");
		sendResult(false);
	}
	
	/**
	 * Stops the timer even if the activity is finishing. Nulling the listener limits each request
	 * to one report.
	 */
	private void sendResult(boolean isSucceed) {
		shoutdownTimer();
		if (activity == null || activity.isFinishing()) {
			return;
		}
		if (adsMogoCoreListener == null) {
			return;
		}
		if (!isSucceed) {
			adsMogoCoreListener.requestAdFail(null);
		} else {
			adsMogoCoreListener.requestAdSuccess(null, 90);
		}
		adsMogoCoreListener = null;
	}
	
	/**
	 * A null activity is reported as failure, and a finishing activity does nothing. No timer is
	 * started here, so if the ad has not loaded yet, the call simply shows nothing.
	 */
	@Override
	public void showInterstitialAd() {
		super.showInterstitialAd();
		if (activity == null) {
			L.e("AdsMOGO SDK", " activity is null");
			sendResult(false);
		} else if (!activity.isFinishing()) {
			if (fullAdManager != null
					&& fullAdManager.isAdLoaded()) {
				fullAdManager.showAd();
			}
		}
	}
	
	/**
	 * A null or empty ration name falls back to a fixed label. The ready listener is nulled so
	 * ready fires at most once.
	 */
	private void sendReadyed() {
		shoutdownTimer();
		if (activity == null || activity.isFinishing()) {
			return;
		}
		setReadyed(true);
		if (adsMogoReadyCoreListener != null) {
			String name = getRation().name;
			adsMogoReadyCoreListener.onReadyed(TextUtils.isEmpty(name) ? "补余"
					: name);
		}
		adsMogoReadyCoreListener = null;
	}
	
	/**
	 * Notifies the close listener at most once, then drops it.
	 */
	private void sendCloseed() {
		shoutdownTimer();
		if (activity == null || activity.isFinishing()) {
			return;
		}
		if(adsMogoInterstitialCloseedListener!=null){
			adsMogoInterstitialCloseedListener.onInterstitialCloseed();
		}
		adsMogoInterstitialCloseedListener=null;
	}
}
