/*
 * Connects the Millennial Media SDK to the mediation framework. handle() resolves the config
 * interface, the activity and the config center from weak references and builds a targeting map.
 * For type 2 it adds an MMAdView banner to the host and requests an ad. For type 128 it only
 * reports ready, and a later showInterstitialAd() fetches a full-screen view using the same map,
 * so handle must run first. SDK callbacks and requestTimeOut all go through sendResult, which
 * stops the timer, reports to the core listener once and then drops it.
 */
package com.adsmogo.adapters.sdk;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.adsmogo.adapters.AdsMogoAdapter;
import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigCenter;
import com.adsmogo.interstitial.AdsMogoConfigInterface;
import com.adsmogo.model.obj.Ration;
import com.adsmogo.util.AdsMogoTargeting;
import com.adsmogo.util.Gender;
import com.adsmogo.util.L;
import com.millennialmedia.android.MMAdView;

import java.lang.ref.WeakReference;
import java.util.Hashtable;

public class MillennialAdapter extends AdsMogoAdapter implements
		MMAdView.MMAdListener {
	private AdsMogoConfigInterface adsMogoConfigInterface;
	private AdsMogoConfigCenter configCenter;
	private MMAdView adView;
	private Activity activity;
	private MMAdView interAdView;
	/**
	 * Targeting key/value pairs built in handle; showInterstitial passes them to the full-screen
	 * view as well.
	 */
	private Hashtable<String, String> map;

	public MillennialAdapter(AdsMogoConfigInterface adsMogoConfigInterface,
			Ration ration) {
		super(adsMogoConfigInterface, ration);
	}

	/**
	 * Returns silently, without starting the timer or reporting anything, if any weak reference
	 * has been cleared or the config center is missing.
	 */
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
		configCenter = adsMogoConfigInterface
				.getAdsMogoConfigCenter();
		if (configCenter == null) {
			return;
		}
		// The timer starts before any SDK work, so requestTimeOut still ends the request if the
		// SDK never calls back.
		startTimer();
		map = new Hashtable<String, String>();
		// Gender values other than male and female add no key, an age of -1 is treated as unset,
		// and an empty postal code is skipped.
		Gender gender = AdsMogoTargeting.getGender();
		if (gender == Gender.MALE) {
			map.put("gender", "male");
		} else if (gender == Gender.FEMALE) {
			map.put("gender", "female");
		}
		int age = AdsMogoTargeting.getAge();
		if (age != -1) {
			this.map.put("age", String.valueOf(age));
		}
		String postalCode = AdsMogoTargeting.getPostalCode();
		if (!TextUtils.isEmpty(postalCode)) {
			this.map.put("zip", postalCode);
		}
		String userKeyWord;
		// A keyword set, when present, wins over the plain keyword string; for example the set {a,
		// b} becomes "a,b".
		if (AdsMogoTargeting.getKeywordSet() != null) {
			userKeyWord = TextUtils.join(",", AdsMogoTargeting.getKeywordSet());
		} else {
			userKeyWord = AdsMogoTargeting.getKeywords();
		}
		if (!TextUtils.isEmpty(userKeyWord)) {
			this.map.put("keywords", userKeyWord);
		}
		// The vendor and the fixed 320x53 size are sent only with banner requests.
		if (configCenter.getAdType() == 2) {
			this.map.put("vendor", "adMogo");
			this.map.put("height", "53");
			this.map.put("width", "320");
		}
		// Type 128 requests nothing here: it starts the conversion tracker and reports ready,
		// which also stops the timer, so the real fetch waits for showInterstitialAd.
		if (configCenter.getAdType() == 128) {
			MMAdView.startConversionTrackerWithGoalId(activity, "12345");
			sendReadyed();
		} else if (configCenter.getAdType() == 2) {
			try {
				adView = new MMAdView(activity, getRation().key,
						"MMBannerAdBottom", -1);
				adView.setId(1897808289);
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
				adsMogoConfigInterface.addMogoView(adView, layoutParams);
				adView.setMetaValues(map);
				adView.setListener(this);
				adView.callForAd();
			} catch (Exception e) {
				L.e("AdsMOGO SDK", "millennial err:" + e);
				sendResult(false, adView);
			}
		} else {
			L.e("AdsMOGO SDK", "nonsupport type");
			sendResult(false, null);
		}

	}

	/**
	 * The view is created once and reused on later calls. The listener is attached again each time
	 * because MMAdFailed clears it. The fetched ad appears through MMAdCachingCompleted.
	 */
	public void showInterstitial(Activity context, String adId) {

		if (context != null) {
			if (interAdView == null) {
				interAdView = new MMAdView(context, adId, "MMFullScreenAdTransition", true, map);
				interAdView.setId(1897808290);
			}
			interAdView.setListener(this);
			interAdView.fetch();
		}
	}

	@Override
	public void MMAdClickedToOverlay(MMAdView mmAdView) {
		L.d("AdsMOGO SDK", "Millennial Ad Clicked to overlay");
	}

	/**
	 * Clearing the listener stops the failed view from sending further callbacks to this adapter.
	 * Failure is reported only while the activity is still running.
	 */
	@Override
	public void MMAdFailed(MMAdView mmAdView) {
		L.d("AdsMOGO SDK", "Millennial failure");
		mmAdView.setListener(null);
		if (!activity.isFinishing()) {
			sendResult(false, mmAdView);
		}

	}

	/**
	 * For type 128 the overlay launch counts as success. MMAdReturned may report too, but
	 * sendResult nulls the listener after the first report, so only one report reaches the core.
	 */
	@Override
	public void MMAdOverlayLaunched(MMAdView mmAdView) {
		L.d("AdsMOGO SDK", "Millennial Ad Overlay Launched");
		if (configCenter.getAdType() == 128) {
			sendResult(true, null);
		}
	}

	@Override
	public void MMAdRequestIsCaching(MMAdView mmAdView) {
		L.d("AdsMOGO SDK", "Millennial Ad Request Is Caching");
	}

	/**
	 * Type 2 hands the returned banner view to the core. Type 128 passes null because the
	 * full-screen view is not placed in the host layout.
	 */
	@Override
	public void MMAdReturned(MMAdView mmAdView) {
		L.d("AdsMOGO SDK", "Millennial success");
		if (activity == null || activity.isFinishing()) {
			return;
		}
		if (configCenter.getAdType() == 2) {
			sendResult(true, mmAdView);
		} else if (configCenter.getAdType() == 128) {
			L.d("AdsMOGO SDK", "Full Screen Count Imp.");
			sendResult(true, null);

		}

	}

	/**
	 * Clearing the listener turns any later sendResult into a no-op.
	 */
	@Override
	public void finish() {
		adsMogoCoreListener = null;
		L.d("AdsMOGO SDK", "Millennial Finished");
	}

	@Override
	public Ration click() {
		return getRation();
	}

	/**
	 * Reported with the banner view, which is null when no banner was created.
	 */
	@Override
	public void requestTimeOut() {
		L.e("AdsMOGO SDK", "MILLENNIAL time out");
		sendResult(false, adView);
	}

	/**
	 * Stops the timer even when the activity is finishing. On success it fires the close
	 * notification before requestAdSuccess. Nulling the listener limits each request to one
	 * report.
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
			sendCloseed();
			adsMogoCoreListener.requestAdSuccess(adView, 6);
		}
		adsMogoCoreListener = null;
	}

	/**
	 * The cached ad is displayed only if check() agrees; the success flag is not consulted.
	 */
	@Override
	public void MMAdCachingCompleted(MMAdView mmAdView, boolean success) {
		L.d("AdsMOGO SDK",
				"Millennial AdCaching Completed");
		if (mmAdView.check()) {
			mmAdView.display();
		}
	}

	/**
	 * Does nothing if the activity is finishing; otherwise it restarts the timer so that a fetch
	 * which never completes ends in requestTimeOut.
	 */
	public void showInterstitialAd() {
		super.showInterstitialAd();
		if(activity.isFinishing()){
			return;
		}
		startTimer();
		showInterstitial(activity,
				getRation().key);
	}
	
	/**
	 * The ration name is trimmed, and an empty name falls back to a fixed label. Nulling the ready
	 * listener means ready fires at most once.
	 */
	private void sendReadyed() {
		shoutdownTimer();
		if (activity == null || activity.isFinishing()) {
			return;
		}
		setReadyed(true);
		if (adsMogoReadyCoreListener != null) {
			String name = getRation().name.trim();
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
