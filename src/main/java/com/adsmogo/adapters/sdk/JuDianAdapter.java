/*
 * Puts a JuAdView banner into the AdsMogo mediation flow. handle() resolves the config interface,
 * activity and config center through weak references, starts the timer, builds the view from the
 * ration key, adds it centered to the host and requests an ad. Only ad type 2 is supported.
 * Success, failure and timeout all go through sendResult, which stops the timer and notifies the
 * core listener once before clearing it.
 */
package com.adsmogo.adapters.sdk;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.adsmogo.adapters.AdsMogoAdapter;
import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigCenter;
import com.adsmogo.interstitial.AdsMogoConfigInterface;
import com.adsmogo.model.obj.Ration;
import com.adsmogo.util.L;
import com.huawei.juad.android.IJuAdListener;
import com.huawei.juad.android.JuAdView;

import java.lang.ref.WeakReference;

public class JuDianAdapter extends AdsMogoAdapter implements IJuAdListener{

	private Activity activity;
	private JuAdView adView;
	private AdsMogoConfigInterface adsMogoConfigInterface;
	private AdsMogoConfigCenter configCenter;

	public JuDianAdapter(AdsMogoConfigInterface adsMogoConfigInterface, Ration ration) {
		super(adsMogoConfigInterface,ration);
	}

	@Override
	public void handle() {
		adsMogoConfigInterface = adsMogoConfigInterfaceReference.get();
		if (adsMogoConfigInterface!=null)
		{
			WeakReference<Activity> reference= adsMogoConfigInterface.getActivityReference();
			if(reference!=null)
			{
				activity=reference.get();
				if (activity!=null) {
					configCenter=adsMogoConfigInterface.getAdsMogoConfigCenter();
					if (configCenter!=null)
					{
						// Started before the type check so the unsupported-type branch's
						// sendResult also shuts it down.
						startTimer();
						if (configCenter.getAdType() == 2) {
							try {
								adView = new JuAdView(activity, getRation().key, 300L);
								adView.setShowAdFrame(true);
								RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
								params.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);
								// The view is attached to the host before the ad request is made.
								adsMogoConfigInterface.addMogoView(adView,params);
								adView.requestAd();
								adView.setJuAdListener(this);
							}catch (Exception e) {
								L.e("AdsMOGO SDK", "juad err>"+e);
								// If the constructor threw, adView is null and failure is reported
								// with no view.
								sendResult(false, adView);
							}
						}else {
							L.e("AdsMOGO SDK", "nonsupport type");
							sendResult(false, null);
						}
					}
				}
			}

		}

	}

	@Override
	public Ration click() {
		return getRation();
	}

	@Override
	public void finish() {
		// Only the view reference is dropped; the core listener stays set, so whether a later
		// callback reports depends on sendResult's own checks.
		if(adView != null)
			adView = null;
	}

	/**
	 * Clicks and closes are not reported to the mediation layer.
	 */
	@Override
	public void onAdClicked() {
	}

	@Override
	public void onAdClosed() {
	}

	@Override
	public void onReceiveAdSuccess() {
		L.v("AdsMOGO SDK", "juad success");
		sendResult(true, adView);
	}

	@Override
	public void onReceiveFailed() {
		L.v("AdsMOGO SDK", "juad Failed");
		sendResult(false, adView);
	}
	
	@Override
	public void requestTimeOut() {
		L.e("AdsMOGO SDK", "Juad time out");
		sendResult(false, adView);
	}
	
	private void sendResult(boolean isSucceed, ViewGroup adView) {
		shoutdownTimer();
		if (activity!=null&&!activity.isFinishing()&&adsMogoCoreListener!=null) {
			if (!isSucceed) {
				adsMogoCoreListener.requestAdFail(adView);
			}else{
				// The fixed value 67 is passed along with the view on success.
				adsMogoCoreListener.requestAdSuccess(adView,67);
			}
			adsMogoCoreListener=null;
		}
	}
	
}
