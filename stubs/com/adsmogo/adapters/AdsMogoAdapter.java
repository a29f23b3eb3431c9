// Stand-in for the AdsMogo SDK's adapter base class: what the host hands an adapter, and its request timer.
package com.adsmogo.adapters;

import android.os.Handler;
import android.os.Looper;

import com.adsmogo.controller.AdsMogoCore;
import com.adsmogo.controller.listener.AdsMogoCoreListener;
import com.adsmogo.controller.listener.AdsMogoInterstitialCloseedListener;
import com.adsmogo.controller.listener.AdsMogoReadyCoreListener;
import com.adsmogo.interstitial.AdsMogoConfigInterface;
import com.adsmogo.interstitial.AdsMogoInterstitialCore;
import com.adsmogo.model.obj.Ration;
import com.adsmogo.util.L;

import java.lang.ref.WeakReference;

public abstract class AdsMogoAdapter {
	/** Delay of startTimer and of startFullTimer, in ms. */
	public static long timeout = 30000;
	public static long fullTimeout = 60000;

	// Set by the host (AdsMogoCore / AdsMogoInterstitialCore) before handle().
	public WeakReference<AdsMogoConfigInterface> adsMogoConfigInterfaceReference;
	public WeakReference<AdsMogoCore> adsMogoCoreReference;
	public WeakReference<AdsMogoInterstitialCore> adsMogoInterstitialCoreReference;
	public AdsMogoCoreListener adsMogoCoreListener;
	public AdsMogoReadyCoreListener adsMogoReadyCoreListener;
	public AdsMogoInterstitialCloseedListener adsMogoInterstitialCloseedListener;

	private final Ration ration;
	private boolean readyed;
	private final Handler timerHandler = new Handler(Looper.getMainLooper());
	private final Runnable timer = new Runnable() {
		public void run() {
			requestTimeOut();
		}
	};

	public AdsMogoAdapter(AdsMogoConfigInterface adsMogoConfigInterface, Ration ration) {
		adsMogoConfigInterfaceReference = new WeakReference<AdsMogoConfigInterface>(adsMogoConfigInterface);
		this.ration = ration;
	}

	public abstract void handle();

	public abstract void finish();

	/** The ration to count a click on the host for, or null when the adapter counts its clicks itself. */
	public abstract Ration click();

	public void requestTimeOut() {
		L.e("AdsMOGO SDK", "request time out: " + ration.name);
	}

	public void showInterstitialAd() {
		L.d("AdsMOGO SDK", "showInterstitialAd: " + ration.name);
	}

	public void clearCache() {
	}

	public Ration getRation() {
		return ration;
	}

	public void setReadyed(boolean readyed) {
		this.readyed = readyed;
	}

	public boolean isReadyed() {
		return readyed;
	}

	public WeakReference<AdsMogoInterstitialCore> getAdsMogoInterstitialCore() {
		return adsMogoInterstitialCoreReference;
	}

	/** Calls requestTimeOut once after {@link #timeout} ms on the main looper, unless stopped first. */
	public void startTimer() {
		shoutdownTimer();
		timerHandler.postDelayed(timer, timeout);
	}

	public void startFullTimer() {
		shoutdownTimer();
		timerHandler.postDelayed(timer, fullTimeout);
	}

	public void shoutdownTimer() {
		timerHandler.removeCallbacks(timer);
	}
}
