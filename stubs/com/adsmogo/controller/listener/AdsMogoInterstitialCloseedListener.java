// Stand-in for the AdsMogo SDK's listener told when a full-screen ad closed.
package com.adsmogo.controller.listener;

public interface AdsMogoInterstitialCloseedListener {
	void onInterstitialCloseed();
}
