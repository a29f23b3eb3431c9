// Stand-in for the WQMobile (WeiQian) SDK's event listener.
package com.wqmobile.sdk;

public interface WQAdEventListener {
	void onWQAdDismiss(WQAdView view);

	void onWQAdFailed(WQAdView view);

	void onWQAdReceived(WQAdView view);

	void onWQAdClick(WQAdView view);

	void onWQAdView(WQAdView view);
}
