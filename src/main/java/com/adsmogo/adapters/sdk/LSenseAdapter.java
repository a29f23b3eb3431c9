/*
 * Serves two ad types from one SDK: banner (type 2) through AdView and interstitial (type 128)
 * through AdViewFull. handle() stores the type in adType, which the shared callbacks use later to
 * choose whether to report the banner view or null. For the banner, the result arrives through
 * OnAcceptAd or OnConnectFailed. For the interstitial, readiness is reported at once via
 * sendReadyed, and the fetch starts only when showInterstitialAd calls GetFullAd, whose result
 * comes back through the same callbacks. A success first fires the closed listener, then reports
 * to the core listener.
 */
package com.adsmogo.adapters.sdk;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.adsmogo.adapters.AdsMogoAdapter;
import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigCenter;
import com.adsmogo.interstitial.AdsMogoConfigInterface;
import com.adsmogo.interstitial.AdsMogoInterstitialCore;
import com.adsmogo.model.obj.Ration;
import com.adsmogo.util.L;
import com.selrafen.AdListener;
import com.selrafen.AdListenerEx;
import com.selrafen.AdView;
import com.selrafen.AdViewFull;

import java.lang.ref.WeakReference;

public class LSenseAdapter extends AdsMogoAdapter implements AdListenerEx, AdListener {

	private Activity activity;
	private AdView adView;
	/**
	 * Stays 0 until handle runs; with 0 the callbacks match neither branch and report nothing.
	 */
	private int adType=0;
	private AdViewFull adViewFull;
	private AdsMogoConfigInterface adsMogoConfigInterface;
	private AdsMogoConfigCenter configCenter;
	public LSenseAdapter(AdsMogoConfigInterface adsMogoConfigInterface, Ration ration) {
		super(adsMogoConfigInterface,ration);
	}

	@Override
	public void handle() {
		adsMogoConfigInterface = adsMogoConfigInterfaceReference.get();
		if (adsMogoConfigInterface!=null) {

			WeakReference<Activity> reference= adsMogoConfigInterface.getActivityReference();

			if(reference!=null) {

				activity=reference.get();

				if (activity!=null) {
					configCenter=adsMogoConfigInterface.getAdsMogoConfigCenter();
					if (configCenter!=null) {
						try{
							adType = configCenter.getAdType();
							if (adType == 2) {
								startTimer();
								// The ration key must be numeric; a NumberFormatException from
								// parseInt falls to the outer catch and is reported as failure.
								adView = new AdView(activity, Integer.parseInt(getRation().key), 5);
								adView.setOnAdListenerEx(this);
								RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
								params.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);
								adsMogoConfigInterface.addMogoView(adView,params);
							} else if (adType == 128) {
								// Falls back to the ordinary timer if the full-screen timer cannot
								// be started.
								try{
									startFullTimer();
								}catch (Exception e) {
									startTimer();
								}

								adViewFull = new AdViewFull(activity);
								adViewFull.setAppKey(Integer.parseInt(getRation().key)); 
								adViewFull.setOnClickAdListener(this);  	
								adViewFull.setOnAdListenerEx(this);
								// Readiness is signalled before any ad is fetched; the fetch is
								// deferred to showInterstitialAd.
								sendReadyed();
							}
							else {
								L.e("AdsMOGO SDK", "nonsupport type");
								sendResult(false, null);
							}
						}catch (Exception e) {
							// For the interstitial path adView is not set by this handle call, so
							// failure may be reported with a null view.
							sendResult(false, adView);
						}
					}
				}
			}

		}



	}

	@Override
	public void OnAcceptAd(int status) {
		// Any positive status counts as success; 0 or a negative status is a failure.
		if (status > 0) {
			L.d("AdsMOGO SDK", "LSense success");
			if (adType == 2) {
				if (!activity.isFinishing()) {
					sendResult(true, adView);
				}
			} else if (adType == 128) {
				if (!activity.isFinishing()) {
					// The interstitial is shown full screen, so no view is handed to the core
					// listener.
					sendResult(true,null);
				}
			}
		} else {
			L.e("AdsMOGO SDK", "LSense failure:status<=0");
			if (adType == 2) {
				if (!activity.isFinishing()) {
					sendResult(false, adView);
				}
			} else if (adType == 128) {
				if (!activity.isFinishing()) {
					sendResult(false, null);
				}
			}
		}	
	}

	@Override
	public void OnConnectFailed(String error) {
		L.d("AdsMOGO SDK", "LSense failure");
		if (adType == 2) {
			if (!activity.isFinishing()) {
				sendResult(false,adView);
			}
		} else if (adType == 128) {
			if (!activity.isFinishing()) {
				sendResult(false,null);
			}
		}
	}

	@Override
	public void finish() {
		if (adViewFull!=null) {
			// The full-screen ad is dismissed before the reference is dropped.
			adViewFull.DismissAd();
			adViewFull=null;
		}
		adsMogoCoreListener=null;
		L.d("AdsMOGO SDK", "LSense Finished");
	}

	@Override
	public Ration click() {
		return getRation();
	}

	private void sendResult(boolean isSucceed, ViewGroup adView) {
		shoutdownTimer();
		if (activity!=null&&!activity.isFinishing()&&adsMogoCoreListener!=null) {
			if (!isSucceed) {
				adsMogoCoreListener.requestAdFail(adView);
			}else{
				// Fires the closed listener before reporting success; it also stops the timer
				// again, which sendResult already did.
				sendCloseed();
				adsMogoCoreListener.requestAdSuccess(adView,34);
			}
			adsMogoCoreListener=null;
		}
	}

	@Override 
	public void requestTimeOut() {
		L.e("AdsMOGO SDK", "LSense time out");
		sendResult(false, adView);
	}

	@Override
	public void OnClickAd(int type) {
		addClickCount();
	}

	/**
	 * Clicks are counted only for interstitials, through the weakly held interstitial core, and
	 * only while it still exists.
	 */
	public void addClickCount() {
		if (configCenter!=null&&configCenter.getAdType()== 128) {
			AdsMogoInterstitialCore adsMogoInterstitialCore=adsMogoInterstitialCoreReference.get();
			if (adsMogoInterstitialCore!=null) {
				adsMogoInterstitialCore.countClick(getRation());
			}
		}
	}

	@Override
	public void showInterstitialAd () {
		super.showInterstitialAd();
		L.d("AdsMOGO SDK", "Fractal FullScreenAd success");
		// activity is dereferenced directly, relying on handle having set it.
		if (!activity.isFinishing()) {
			try{
				startFullTimer();
			}catch(Exception e){
				startTimer();
			}
			adViewFull.GetFullAd();
		}
	}

	private void sendReadyed() {
		shoutdownTimer();
		if (activity!=null&&!activity.isFinishing()) {
			setReadyed(true);
			if (adsMogoReadyCoreListener!=null) {
				// A blank ration name is replaced by a fixed fallback label before being reported.
				String name=getRation().name.trim();
				adsMogoReadyCoreListener.onReadyed(TextUtils.isEmpty(name) ? "补余" : name);
			}
			// The ready listener is cleared only when the activity is alive, so a finishing
			// activity leaves it set.
			adsMogoReadyCoreListener=null;
		}
	}

	private void sendCloseed() {
		shoutdownTimer();
		if (activity!=null&&!activity.isFinishing()) {
			if (adsMogoInterstitialCloseedListener!=null) {
				adsMogoInterstitialCloseedListener.onInterstitialCloseed();
			}
			adsMogoInterstitialCloseedListener=null;
		}
	}
}
