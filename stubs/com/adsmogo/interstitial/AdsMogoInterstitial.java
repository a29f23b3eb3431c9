// Stand-in for the AdsMogo SDK's full-screen ad: readies the full-screen rations in turn (ad type 128); no network.
package com.adsmogo.interstitial;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigCenter;

import java.lang.ref.WeakReference;

public class AdsMogoInterstitial implements AdsMogoConfigInterface {
	private final WeakReference<Activity> activityReference;
	private final AdsMogoConfigCenter configCenter = new AdsMogoConfigCenter(128);
	private final AdsMogoInterstitialCore core;

	/** Starts readying the first ration on the main looper; autoRefresh readies the next one after a close. */
	public AdsMogoInterstitial(Activity activity, String appId, boolean autoRefresh) {
		activityReference = new WeakReference<Activity>(activity);
		core = new AdsMogoInterstitialCore(this, autoRefresh);
		core.start();
	}

	public void setAdsMogoInterstitialListener(AdsMogoInterstitialListener listener) {
		core.interstitialListener = listener;
	}

	/** True while a full-screen ad is ready to show. */
	public boolean getInterstitialAdStart() {
		return core.isReady();
	}

	public void showInterstitialAD() {
		core.show();
	}

	public AdsMogoInterstitialCore getAdsMogoInterstitialCore() {
		return core;
	}

	public WeakReference<Activity> getActivityReference() {
		return activityReference;
	}

	public AdsMogoConfigCenter getAdsMogoConfigCenter() {
		return configCenter;
	}

	public void addMogoView(View view, ViewGroup.LayoutParams params) {
		Activity activity = activityReference.get();
		if (activity != null) {
			activity.addContentView(view, params);
		}
	}
}
