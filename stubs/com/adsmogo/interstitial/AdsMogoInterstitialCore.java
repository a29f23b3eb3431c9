// Stand-in for the AdsMogo SDK's full-screen core: readies the full-screen rations in turn, shows the ready one; no network.
package com.adsmogo.interstitial;

import android.view.ViewGroup;

import com.adsmogo.adapters.AdsMogoAdapter;
import com.adsmogo.controller.AdsMogoCore;
import com.adsmogo.model.obj.Ration;

import java.lang.ref.WeakReference;

public class AdsMogoInterstitialCore extends AdsMogoCore {
	public AdsMogoInterstitialListener interstitialListener;
	private final boolean autoRefresh;
	private boolean ready;

	public AdsMogoInterstitialCore(AdsMogoConfigInterface host, boolean autoRefresh) {
		super(host);
		this.autoRefresh = autoRefresh;
	}

	public boolean isReady() {
		return ready;
	}

	/** Shows the ready ad. */
	public void show() {
		if (ready && adapter != null) {
			adapter.showInterstitialAd();
		}
	}

	@Override
	protected void attach(AdsMogoAdapter a) {
		Link link = new Link(a);
		a.adsMogoCoreListener = link;
		a.adsMogoInterstitialCoreReference = new WeakReference<AdsMogoInterstitialCore>(this);
		a.adsMogoReadyCoreListener = link;
		a.adsMogoInterstitialCloseedListener = link;
	}

	@Override
	protected void readyed(String adName) {
		ready = true;
		if (interstitialListener != null) {
			interstitialListener.onInterstitialStartReady(adName);
			interstitialListener.onInterstitialReadyed(adName);
		}
	}

	@Override
	protected void closeed() {
		ready = false;
		if (interstitialListener != null) {
			interstitialListener.onInterstitialCloseAd();
		}
		if (autoRefresh) {
			handler.post(nextRation);
		}
	}

	@Override
	protected void requested(Ration r) {
		ready = false;
	}

	@Override
	protected void received(ViewGroup adView) {
		if (interstitialListener != null) {
			interstitialListener.onInterstitialSucceed(ration.name);
		}
	}

	@Override
	protected void failed() {
		ready = false;
		if (interstitialListener != null) {
			interstitialListener.onInterstitialFailed();
		}
	}

	@Override
	protected void clicked(Ration r) {
		if (interstitialListener != null) {
			interstitialListener.onInterstitialClickAd(r.name);
		}
	}
}
