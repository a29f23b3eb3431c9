// Stand-in for the Adwo SDK's full-screen ad listener: the callbacks AdsManager implements.
package com.adwo.adsdk;

public interface FullScreenAdListener {
	void onReceiveAd();

	void onFailedToReceiveAd(ErrorCode errorCode);

	void onLoadAdComplete();

	void onAdDismiss();
}
