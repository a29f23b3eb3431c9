// Stand-in for the AdsMogo SDK's full-screen listener, as the app implements it.
package com.adsmogo.interstitial;

import android.view.View;

public interface AdsMogoInterstitialListener {
	void onInterstitialClickAd(String adName);

	boolean onInterstitialCloseAd();

	int onInterstitialFailed();

	View onInterstitialGetView();

	void onInterstitialReadyed(String adName);

	void onInterstitialRealClickAd(String adName);

	void onInterstitialStartReady(String adName);

	int onInterstitialSucceed(String adName);
}
