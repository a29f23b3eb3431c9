/*
 * Loads an ad through the WQAdView SDK into the host's view container and reports the outcome once
 * to adsMogoCoreListener. handle gets the host interface, its activity and config center, and
 * starts the timer. It then reads AppID and PublisherID from the ration key, builds the view,
 * registers this adapter as its listener and adds the view centered. Success, failure and timeout
 * all end in sendResult.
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
import com.wqmobile.sdk.WQAdEventListener;
import com.wqmobile.sdk.WQAdView;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class WeiQianAdapter extends AdsMogoAdapter implements
		WQAdEventListener {
	private WQAdView adView = null;
	private String AppID = null;
	private String PublisherID = null;
	private AdsMogoConfigCenter configCenter;
	private Activity activity;
	private AdsMogoConfigInterface adsMogoConfigInterface;

	public WeiQianAdapter(AdsMogoConfigInterface adsMogoConfigInterface,
			Ration ration) throws JSONException {
		super(adsMogoConfigInterface, ration);
		L.v("AdsMOGO SDK", "WeiQianSDKAdapter start");

	}

	@Override
	public void handle() {
		// If the host interface, its activity reference, the activity or the config center is
		// gone, handle returns without starting the timer or reporting any result.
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
		// The timer starts before the type check, so even the unsupported-type branch passes
		// through sendResult, which stops it.
		startTimer();
		if (configCenter.getAdType() == 2) {
			try {
				// The key must be a JSON object with string fields AppID and PublisherID, such as
				// {"AppID":"a","PublisherID":"p"}; malformed text or a missing field throws
				// JSONException into the catch below.
				JSONObject jsonObject = new JSONObject(getRation().key);
				AppID = jsonObject.getString("AppID");
				PublisherID = jsonObject.getString("PublisherID");

				if (configCenter.getAdType() == 2) {
					// Create an ad view
					adView = new WQAdView(activity);
					adView.init(AppID, PublisherID);
					// add event listener
					adView.setAdEventListener(this);
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
					adsMogoConfigInterface.addMogoView(adView, params);
				} else {
					configCenter.getAdType();
				}
			} catch (Exception e) {

				// Any exception here, including one from the SDK's init, reports failure with
				// adView, which is still null if construction was not reached.
				L.d("AdsMOGO SDK", "WeiQian failure" + e);
				sendResult(false, adView);
				return;
			}
		} else {
			L.e("AdsMOGO SDK", "nonsupport type");
			sendResult(false, null);
			return;
		}
	}

	@Override
	public Ration click() {

		return getRation();
	}

	@Override
	public void finish() {
		// With the listener dropped, a later callback or timeout still stops the timer in
		// sendResult but delivers nothing.
		adsMogoCoreListener = null;
		L.d("AdsMOGO SDK", "WeiQian finish");
	}

	@Override
	public void clearCache() {
		// The null check lets clearCache run more than once; the view is closed before its
		// reference is dropped.
		if (adView != null) {
			adView.closeAdView();
			adView = null;
		}
	}

	@Override
	public void requestTimeOut() {
		L.e("AdsMOGO SDK", "weiqian time out");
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
		// The timer stops on every call, even when nothing can be delivered.
		shoutdownTimer();
		// Delivery needs a live activity and a listener; clearing the listener afterwards turns
		// any repeat call into a no-op apart from stopping the timer.
		if (activity != null && !activity.isFinishing()
				&& adsMogoCoreListener != null) {
			if (!isSucceed) {
				adsMogoCoreListener.requestAdFail(adView);

			} else {
				adsMogoCoreListener.requestAdSuccess(adView, 56);

			}

			adsMogoCoreListener = null;
		}
	}

	@Override
	public void onWQAdDismiss(WQAdView view) {
		// Dismiss, click and view events only log; only onWQAdFailed and onWQAdReceived report a
		// result.
		L.d("AdsMOGO SDK", "weiqian onWQAdDismiss");
	}

	@Override
	public void onWQAdFailed(WQAdView view) {
		L.e("AdsMOGO SDK", "weiqian failed : onWQAdFailed");
		sendResult(false, view);
	}

	@Override
	public void onWQAdReceived(WQAdView view) {
		L.d("AdsMOGO SDK", "weiqian onWQAdReceived");
		sendResult(true, view);
	}

	@Override
	public void onWQAdClick(WQAdView view) {
		L.d("AdsMOGO SDK", "weiqian onWQAdClick");
	}

	@Override
	public void onWQAdView(WQAdView view) {
		L.d("AdsMOGO SDK", "weiqian onWQAdView succeed");
	}

}
