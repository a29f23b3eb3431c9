// Stand-in for the Youmi SDK's spot (interstitial) listener: the callbacks AdsManager implements.
package net.youmi.android.spot;

public interface SpotDialogLinstener {
	void onShowSuccess();

	void onShowFailed();
}
