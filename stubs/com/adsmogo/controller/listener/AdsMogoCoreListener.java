// Stand-in for the AdsMogo SDK's core listener: where an adapter reports its request's result.
package com.adsmogo.controller.listener;

import android.view.ViewGroup;

public interface AdsMogoCoreListener {
	void requestAdSuccess(ViewGroup adView, int networkType);

	void requestAdSuccess(ViewGroup adView, int networkType, int width, int height);

	void requestAdFail(ViewGroup adView);
}
