// Stand-in for the AdsMogo SDK's banner container: shows the banners of the rations in turn (ad type 2); no network.
package com.adsmogo.adview;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.adsmogo.controller.AdsMogoCore;
import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigCenter;
import com.adsmogo.controller.listener.AdsMogoListener;
import com.adsmogo.interstitial.AdsMogoConfigInterface;

import java.lang.ref.WeakReference;

public class AdsMogoLayout extends RelativeLayout implements AdsMogoConfigInterface {
	private final WeakReference<Activity> activityReference;
	private final AdsMogoConfigCenter configCenter = new AdsMogoConfigCenter(2);
	private final AdsMogoCore core;

	/** Starts the first ration on the main looper. */
	public AdsMogoLayout(Activity activity, String appId) {
		// appId is ignored in this stub, unlike the AdsMogo layout, which uses it to fetch its
		// configuration from the AdsMogo server.
		super(activity);
		activityReference = new WeakReference<Activity>(activity);
		core = new AdsMogoCore(this);
		core.start();
	}

	public void setAdsMogoListener(AdsMogoListener listener) {
		core.listener = listener;
	}

	/** Stops the turns and finishes the running adapter. */
	public void clearThread() {
		core.stop();
	}

	public AdsMogoCore getAdsMogoCore() {
		return core;
	}

	public WeakReference<Activity> getActivityReference() {
		return activityReference;
	}

	public AdsMogoConfigCenter getAdsMogoConfigCenter() {
		return configCenter;
	}

	public void addMogoView(View view, ViewGroup.LayoutParams params) {
		core.addMogoView(view, params);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			core.click();
		}
		return super.dispatchTouchEvent(ev);
	}
}
