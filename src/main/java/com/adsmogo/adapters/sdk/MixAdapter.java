/*
 * Connects the MIX interstitial SDK to the mediation flow and supports only ad type 128. handle()
 * resolves the activity and config center, starts a timer, initializes MIX and registers a
 * listener that routes show, failure, close and click events into sendResult, sendCloseed and
 * sendCountClick. It then reports ready at once, without waiting for a preload.
 * showInterstitialAd() later restarts the timer and asks MIX to show the "default" zone. Each
 * report helper stops the shared timer and nulls its listener, so each event reaches the framework
 * at most once.
 */
package com.adsmogo.adapters.sdk;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.adsmogo.adapters.AdsMogoAdapter;
import com.adsmogo.controller.AdsMogoCore;
import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigCenter;
import com.adsmogo.interstitial.AdsMogoConfigInterface;
import com.adsmogo.interstitial.AdsMogoInterstitialCore;
import com.adsmogo.model.obj.Ration;
import com.adsmogo.util.L;
import com.guohead.mix.MIXView;
import com.guohead.mix.MIXViewListener;

import java.lang.ref.WeakReference;

public class MixAdapter extends AdsMogoAdapter {
	private AdsMogoConfigInterface adsMogoConfigInterface;
	private AdsMogoConfigCenter configCenter;
	private Activity activity;

	public MixAdapter(AdsMogoConfigInterface adsMogoConfigInterface,
			Ration ration) {
		super(adsMogoConfigInterface, ration);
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
		// startFullTimer is tried first, and the plain timer is the fallback if it throws.
		if (configCenter.getAdType() == 128) {
			try {
				startFullTimer();
			} catch (Exception e) {
				startTimer();
			}
			try {
				MIXView.initWithID("YOUR_MIX_APP_ID", false, activity);
				// The listener is registered through a static call, so it applies to MIX as a
				// whole and keeps this adapter reachable.
				MIXView.setListener(new MIXViewListener() {
					
					// Preload and no-ad notices report nothing, so such a request ends only
					// through the failure callback or the timer.
					@Override
					public void mixViewPreloadSucceed(String zoneName) {
					}
					
					@Override
					public void mixViewNoAdWillPresent(String zoneName) {
					}
					
					@Override
					public void mixViewDidShowAd(String zoneName) {
						L.i("AdsMOGO SDK", "MIX succeed");
						sendResult(true, null);
					}
					
					@Override
					public void mixViewDidFailtoShowAd(String zoneName) {
						L.i("AdsMOGO SDK", "MIX Fail");
						sendResult(false, null);
					}
					
					@Override
					public void mixViewDidClosed(String zoneName) {
						sendCloseed();
					}
					
					@Override
					public void mixViewDidClickedAd(String zoneName) {
						sendCountClick();
					}
				});
				// Reporting ready also stops the timer started above.
				sendReadyed();
			} catch (Exception e) {
				sendResult(false, null);
				L.e("AdsMOGO SDK", "MIX err:" + e);
			}
		} else {
			L.e("AdsMOGO SDK", "nonsupport type");
			sendResult(false, null);
		}
	}

	public void finish() {
		
	}

	public Ration click() {
		return null;
	}

	@Override
	public void requestTimeOut() {
		L.e("AdsMOGO SDK", "MIX time out");
		sendResult(false, null);
	}
	
	/**
	 * Type 128 clicks are counted through the interstitial core, and types 2 and 16 through the
	 * banner core. Other types only log. If a core has been collected, the click is dropped.
	 */
	public void sendCountClick(){
		if(configCenter.getAdType()==128){
			AdsMogoInterstitialCore core=adsMogoInterstitialCoreReference.get();
			if(core!=null){
				core.countClick(getRation());
			}
		}else if(configCenter.getAdType()==2||configCenter.getAdType()==16){
			AdsMogoCore core=adsMogoCoreReference.get();
			if(core!=null){
				core.countClick(getRation());
			}
		}
		L.v("AdsMOGO SDK","sendCountClick finish");
	}

	/**
	 * Also clears the ready listener, so a failure that arrives before sendReadyed prevents a
	 * later ready notice.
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
			adsMogoCoreListener.requestAdSuccess(adView, 88);
		}
		adsMogoCoreListener = null;
		adsMogoReadyCoreListener=null;
	}

	/**
	 * The timer is restarted so that a showAd which never calls back ends in requestTimeOut. A
	 * thrown exception is reported as failure at once.
	 */
	public void showInterstitialAd() {
		super.showInterstitialAd();
		try {
			startTimer();
			MIXView.showAd(activity, "default");
		} catch (Exception e) {
			L.e("AdsMOGO SDK", "MIX showInterstitialAd err:" + e);
			sendResult(false, null);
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
