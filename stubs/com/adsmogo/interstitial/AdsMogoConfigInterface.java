// Stand-in for the AdsMogo SDK's host interface that an adapter reads its Activity and settings from.
package com.adsmogo.interstitial;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigCenter;

import java.lang.ref.WeakReference;

public interface AdsMogoConfigInterface {
	WeakReference<Activity> getActivityReference();

	AdsMogoConfigCenter getAdsMogoConfigCenter();

	/** Puts an adapter's ad view into the host. */
	void addMogoView(View view, ViewGroup.LayoutParams params);
}
