/*
 * Shows an ad from the ZestADZ SDK in the host container and reports the outcome once to
 * adsMogoCoreListener. handle gets the host interface, activity and config center, starts the
 * timer, and sets the ration key as the client id on the static AdManager. It then builds the
 * view, registers this listener, asks the view to display and adds it centered. AdReturned,
 * AdFailed and requestTimeOut each end in sendResult.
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
import com.zestadz.android.AdManager;
import com.zestadz.android.ZestADZAdView;

import java.lang.ref.WeakReference;

public class ZestAdzAdapter extends AdsMogoAdapter implements
		ZestADZAdView.ZestADZListener {
	private ZestADZAdView adView;
	private AdsMogoConfigCenter configCenter;
	private Activity activity;
	private AdsMogoConfigInterface adsMogoConfigInterface;

	public ZestAdzAdapter(AdsMogoConfigInterface adsMogoConfigInterface,
			Ration ration) {
		super(adsMogoConfigInterface, ration);
	}

	@Override
	public void handle() {
		// handle returns without a timer or result if the host interface, its activity reference,
		// the activity or the config center is gone.
		adsMogoConfigInterface = adsMogoConfigInterfaceReference
				.get();
		if (adsMogoConfigInterface == null) {
			return;
		}
		WeakReference<Activity> weakReference = adsMogoConfigInterface
				.getActivityReference();
		if (weakReference == null) {
			return;
		}
		activity = weakReference.get();
		if (activity == null) {
			return;
		}
		AdsMogoConfigCenter configCenter = adsMogoConfigInterface
				.getAdsMogoConfigCenter();
		if (configCenter == null) {
			return;
		}
		this.configCenter = configCenter;
		startTimer();
		if (configCenter.getAdType() == 2) {
			try {
				// The client id is set before the view exists, so a rejected key reports failure
				// with adView as left by any earlier call, or null.
				AdManager.setadclientId(getRation().key);
			} catch (IllegalArgumentException e) {
				sendResult(false, adView);
				return;
			}
			try {
				adView = new ZestADZAdView(activity);
				adView.setListener(this);
				adView.displayAd();
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
				adsMogoConfigInterface.addMogoView(adView, params);
			} catch (Exception e) {
				L.e("AdsMOGO SDK", "zest err:" + e);
				sendResult(false, adView);
			}
		} else {
			L.e("AdsMOGO SDK", "nonsupport type");
			sendResult(false, null);
			return;
		}
	}

	@Override
	public void AdReturned(ZestADZAdView adView) {
		L.d("AdsMOGO SDK", "ZestADZ success");
		adView.setListener(null);
		if (!activity.isFinishing()) {
			sendResult(true, adView);
		}
	}

	@Override
	public void AdFailed(ZestADZAdView adView) {
		L.d("AdsMOGO SDK", "ZestADZ failure");
		adView.setListener(null);
		if (!activity.isFinishing()) {
			sendResult(false, adView);
		}
	}

	@Override
	public void finish() {
		adsMogoCoreListener = null;
		L.d("AdsMOGO SDK", "ZestAdz Finished");
	}

	@Override
	public Ration click() {

		return getRation();
	}

	@Override
	public void requestTimeOut() {
		L.e("AdsMOGO SDK", "zestadz time out");
		sendResult(false, adView);
	}

	/**
	 * Communication with the kernel callback function
	 * 
	 * @param isSucceed
	 *            true if the request was successful, false indicates the
	 *            request failed.
	 * @param adView
	 */
	private void sendResult(boolean isSucceed, ViewGroup adView) {
		// The timer stops even when nothing is delivered; clearing the listener after delivery
		// turns later calls into no-ops beyond stopping the timer.
		shoutdownTimer();
		if (activity != null && !activity.isFinishing()
				&& adsMogoCoreListener != null) {
			if (!isSucceed) {
				adsMogoCoreListener.requestAdFail(adView);

			} else {
				adsMogoCoreListener.requestAdSuccess(adView, 20);

			}

			adsMogoCoreListener = null;
		}
	}

}
