// Stand-in for the IZP SDK's delegate.
package com.izp.views;

public interface IZPDelegate {
	void didStopFullScreenAd(IZPView view);

	void errorReport(IZPView view, int code, String error);

	boolean shouldRequestFreshAd(IZPView view);

	boolean shouldShowFreshAd(IZPView view);

	void willLeaveApplication(IZPView view);

	void didShowFreshAd(IZPView view);

	void didReceiveFreshAd(IZPView view, int count);
}
