// Stand-in for the AdsMogo SDK's listener told when a full-screen ad is ready.
package com.adsmogo.controller.listener;

public interface AdsMogoReadyCoreListener {
	void onReadyed(String adName);
}
