/*
 * Requests an ad from the Wiyun AdView SDK, places the view centered in the host container and
 * reports the outcome once to adsMogoCoreListener. handle gets the host interface, activity and
 * config center, and starts the timer. It then configures the view from the ration key, the test
 * flag and the current config's extra colors, adds the view, and only then calls requestAd.
 * onAdLoaded, onAdLoadFailed and requestTimeOut all funnel into sendResult, which stops the timer
 * and clears the listener after delivering.
 */
package com.adsmogo.adapters.sdk;

import android.app.Activity;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.adsmogo.adapters.AdsMogoAdapter;
import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigCenter;
import com.adsmogo.interstitial.AdsMogoConfigInterface;
import com.adsmogo.model.obj.Extra;
import com.adsmogo.model.obj.Ration;
import com.adsmogo.util.L;
import com.wiyun.ad.AdView;

import java.lang.ref.WeakReference;

public class WiyunAdapter extends AdsMogoAdapter implements AdView.AdListener {

	private AdView adView;
	private AdsMogoConfigCenter configCenter;
	private Activity activity;
	private AdsMogoConfigInterface adsMogoConfigInterface;

	public WiyunAdapter(AdsMogoConfigInterface adsMogoConfigInterface,
			Ration ration) {
		super(adsMogoConfigInterface, ration);
	}

	@Override
	public void handle() {
		// A missing host interface, activity reference, activity or config center ends handle with
		// no timer and no result.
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
				adView = new AdView(activity);
				// A key the SDK rejects with IllegalArgumentException is reported as failure with
				// the view just built.
				adView.setResId(getRation().key);
			} catch (IllegalArgumentException e) {
				sendResult(false, adView);
				return;
			}
			adView.setListener(this);
			adView.setTestMode(getRation().testmodel);
			adView.setTestAdType(2);
			adView.setRefreshInterval(0);
			Extra extra = configCenter.adsMogoConfigDataList.getCurConfigData()
					.getExtra();
			// The extra colors are stored without '#', e.g. "FFFFFF" becomes "#FFFFFF".
			// Text that is not a color is reported as a failure.
			int bg, fg;
			try {
				bg = Color.parseColor("#" + extra.bgColor);
				fg = Color.parseColor("#" + extra.textColor);
			} catch (IllegalArgumentException e) {
				sendResult(false, adView);
				return;
			}
			adView.setBackgroundColor(bg);
			adView.setTextColor(fg);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			adsMogoConfigInterface.addMogoView(adView, params);
			// requestAd runs last, after the listener, colors and placement are set, so a callback
			// finds the view already configured and in the container.
			adView.requestAd();
		} else {
			L.e("AdsMOGO SDK", "nonsupport type");
			sendResult(false, null);
			return;
		}

	}

	@Override
	public void finish() {
		adsMogoCoreListener = null;
		L.d("AdsMOGO SDK", "Wiyun Finished");
	}

	@Override
	public Ration click() {

		return getRation();
	}

	/**
	 * Click, download, exit and mini-site events are not treated as results.
	 */
	@Override
	public void onAdClicked() {
	}

	@Override
	public void onAdLoadFailed() {
		L.d("AdsMOGO SDK", "WiYun failure");
		// Both load callbacks detach this listener before reporting. They read the activity field
		// set in handle, which is assigned before the listener is registered.
		adView.setListener(null);
		if (!activity.isFinishing()) {
			sendResult(false, adView);
		}
	}

	@Override
	public void onAdLoaded() {
		L.d("AdsMOGO SDK", "Wiyun success");
		adView.setListener(null);
		if (!activity.isFinishing()) {
			sendResult(true, adView);
		}
	}

	@Override
	public void onAppDownloadFailed() {

	}

	@Override
	public void onAppDownloaded() {

	}

	@Override
	public void onExitButtonClicked() {
		L.d("AdsMOGO SDK", "WiYun onExitButtonClicked");
	}

	@Override
	public void onMiniSiteClosed() {
	}

	@Override
	public void requestTimeOut() {
		L.e("AdsMOGO SDK", "wiyun time out");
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
		// The timer stops on every call. Delivery also needs a live activity and a listener, and
		// clearing the listener afterwards makes repeat calls deliver nothing.
		shoutdownTimer();
		if (activity != null && !activity.isFinishing()
				&& adsMogoCoreListener != null) {
			if (!isSucceed) {
				adsMogoCoreListener.requestAdFail(adView);

			} else {
				adsMogoCoreListener.requestAdSuccess(adView, 22);

			}

			adsMogoCoreListener = null;
		}
	}
}
