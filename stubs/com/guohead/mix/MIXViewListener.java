// Stand-in for the Guohead MIX SDK's listener.
package com.guohead.mix;

public interface MIXViewListener {
	void mixViewPreloadSucceed(String zoneName);

	void mixViewNoAdWillPresent(String zoneName);

	void mixViewDidShowAd(String zoneName);

	void mixViewDidFailtoShowAd(String zoneName);

	void mixViewDidClosed(String zoneName);

	void mixViewDidClickedAd(String zoneName);
}
