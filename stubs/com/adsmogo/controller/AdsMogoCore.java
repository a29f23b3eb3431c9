// Stand-in for the AdsMogo SDK's banner core: runs the banner rations in turn, one adapter at a time; no network.
package com.adsmogo.controller;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.adsmogo.adapters.AdsMogoAdapter;
import com.adsmogo.controller.listener.AdsMogoCoreListener;
import com.adsmogo.controller.listener.AdsMogoInterstitialCloseedListener;
import com.adsmogo.controller.listener.AdsMogoListener;
import com.adsmogo.controller.listener.AdsMogoReadyCoreListener;
import com.adsmogo.interstitial.AdsMogoConfigInterface;
import com.adsmogo.model.obj.Ration;
import com.adsmogo.util.L;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class AdsMogoCore {
	/** Time a banner stays before the next ration, and the wait after a round in which every ration failed, in ms. */
	public static long refreshInterval = 30000;

	/** Every adapter's reports, in order: "success:<network number>", "fail", "ready:<name>", "closed", "click:<name>". */
	public final List<String> reports = new ArrayList<String>();
	public AdsMogoListener listener;

	protected final AdsMogoConfigInterface host;
	protected final Handler handler = new Handler(Looper.getMainLooper());
	protected AdsMogoAdapter adapter;
	protected Ration ration;
	private final ViewGroup layout;
	private final List<View> pending = new ArrayList<View>();
	private int next;
	private int failures;
	private boolean stopped;
	protected final Runnable nextRation = new Runnable() {
		public void run() {
			requestNext();
		}
	};

	/** host is the AdsMogoLayout, a ViewGroup. */
	public AdsMogoCore(AdsMogoConfigInterface host) {
		this.host = host;
		layout = host instanceof ViewGroup ? (ViewGroup) host : null;
	}

	public void start() {
		handler.post(nextRation);
	}

	/** Stops the turns and finishes the running adapter. */
	public void stop() {
		stopped = true;
		handler.removeCallbacks(nextRation);
		AdsMogoAdapter a = adapter;
		dispose();
		if (a != null) {
			a.clearCache();
		}
	}

	/** The adapter of the running request, or null after it failed. */
	public AdsMogoAdapter getAdapter() {
		return adapter;
	}

	protected void requestNext() {
		handler.removeCallbacks(nextRation);
		if (stopped) {
			return;
		}
		dispose();
		List<Ration> list = host.getAdsMogoConfigCenter().getRations();
		if (list.isEmpty()) {
			return;
		}
		if (failures >= list.size()) {
			// A whole round failed: wait before the next round.
			failures = 0;
			handler.postDelayed(nextRation, refreshInterval);
			return;
		}
		ration = list.get(next++ % list.size());
		try {
			adapter = (AdsMogoAdapter) Class.forName("com.adsmogo.adapters.sdk." + ration.type)
					.getConstructor(AdsMogoConfigInterface.class, Ration.class).newInstance(host, ration);
		} catch (Exception e) {
			L.e("AdsMOGO SDK", "no adapter for " + ration.type + ": " + e);
			fail();
			return;
		}
		attach(adapter);
		requested(ration);
		adapter.handle();
	}

	protected void attach(AdsMogoAdapter a) {
		a.adsMogoCoreListener = new Link(a);
		a.adsMogoCoreReference = new WeakReference<AdsMogoCore>(this);
	}

	/** Records an adapter's reports, and hands them on to the core while it is the running adapter (a replaced or failed one is not heard). */
	protected class Link implements AdsMogoCoreListener, AdsMogoReadyCoreListener, AdsMogoInterstitialCloseedListener {
		private final AdsMogoAdapter from;

		public Link(AdsMogoAdapter from) {
			this.from = from;
		}

		public void requestAdSuccess(final ViewGroup adView, final int networkType) {
			if (offMain(() -> requestAdSuccess(adView, networkType))) {
				return;
			}
			reports.add("success:" + networkType);
			if (from == adapter) {
				L.d("AdsMOGO SDK", ration.name + " success: " + networkType);
				failures = 0;
				received(adView);
			}
		}

		public void requestAdSuccess(ViewGroup adView, int networkType, int width, int height) {
			requestAdSuccess(adView, networkType);
		}

		public void requestAdFail(ViewGroup adView) {
			if (offMain(() -> requestAdFail(adView))) {
				return;
			}
			reports.add("fail");
			if (from == adapter) {
				fail();
			}
		}

		public void onReadyed(String adName) {
			if (offMain(() -> onReadyed(adName))) {
				return;
			}
			reports.add("ready:" + adName);
			if (from == adapter) {
				readyed(adName);
			}
		}

		public void onInterstitialCloseed() {
			if (offMain(() -> onInterstitialCloseed())) {
				return;
			}
			reports.add("closed");
			if (from == adapter) {
				closeed();
			}
		}
	}

	/** A report from another thread (an SDK's worker) is handled on the main looper instead. */
	private boolean offMain(Runnable r) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			return false;
		}
		handler.post(r);
		return true;
	}

	private void dispose() {
		if (adapter != null) {
			adapter.shoutdownTimer();
			adapter.finish();
			adapter = null;
		}
	}

	private void fail() {
		L.d("AdsMOGO SDK", ration.name + " failed");
		adapter = null;
		failures++;
		failed();
		handler.post(nextRation);
	}

	public void countClick(Ration clicked) {
		reports.add("click:" + clicked.name);
		clicked(clicked);
	}

	/** A tap on the banner: counts it unless the adapter counts its clicks itself. */
	public void click() {
		Ration clicked = adapter != null ? adapter.click() : null;
		if (clicked != null) {
			countClick(clicked);
		}
	}

	public void addMogoView(View view, ViewGroup.LayoutParams params) {
		pending.add(view);
		layout.addView(view, params);
	}

	protected void requested(Ration r) {
		if (listener != null) {
			listener.onRequestAd(r.name);
		}
	}

	/** Shows the new banner in place of the old one, and moves on after the refresh interval. */
	protected void received(ViewGroup adView) {
		if (adView != null && adView.getParent() == null) {
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			addMogoView(adView, params);
		}
		for (int i = layout.getChildCount() - 1; i >= 0; i--) {
			if (!pending.contains(layout.getChildAt(i))) {
				layout.removeViewAt(i);
			}
		}
		pending.clear();
		if (listener != null) {
			listener.onReceiveAd(adView, ration.name);
		}
		handler.postDelayed(nextRation, refreshInterval);
	}

	protected void failed() {
		for (View view : pending) {
			layout.removeView(view);
		}
		pending.clear();
		if (listener != null) {
			listener.onFailedReceiveAd();
		}
	}

	protected void readyed(String adName) {
	}

	protected void closeed() {
	}

	protected void clicked(Ration r) {
		if (listener != null) {
			listener.onClickAd(r.name);
		}
	}
}
