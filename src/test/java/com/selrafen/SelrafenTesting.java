/*
 * Sets up and tears down the com.selrafen SDK for Robolectric tests. start gives the shadow
 * ConnectivityManager a connected wifi network, resets and starts SelrafenServer, and points
 * AdConfig.serverBase at the address it returns. reset first waits for AdFetchThread to stop, then
 * clears the SDK's static fields and the server; those fields are static, so reset is what puts
 * them back between tests. await is the one wait loop, and pause is await with a deadline.
 */
package com.selrafen;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import standin.SelrafenServer;

/** Points the SDK at the stand-in server and puts its static state back afterwards. */
public final class SelrafenTesting {
	public static String start() {
		// a wifi connection that has a type name, as a device's has
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		// newInstance takes no type name, so the private mTypeName field is written directly to
		// make the network report WIFI.
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
		SelrafenServer.reset();
		AdConfig.serverBase = SelrafenServer.start();
		return AdConfig.serverBase;
	}

	public static void reset() {
		// Waiting first keeps the fetch thread from writing into the fields below after they have
		// been cleared; the wait gives up after await's 10 s.
		await(() -> !AdFetchThread.running);
		AdConfig.serverBase = null;
		AdConfig.transition = 0;
		AdUtils.adListenerEx = null;
		AdView.adCache = null;
		while (AdQueue.size() > 0)
			AdQueue.dequeue();
		AdQueue.cursor = 0;
		AdViewFull.cachedAd = null;
		AdViewFull.lastRequestMillis = 0;
		AdViewFull.loadingDialog = null;
		SelrafenServer.reset();
	}

	/** Lets the SDK's threads work for ms, then runs the main looper. */
	public static void pause(long ms) {
		long end = System.currentTimeMillis() + ms;
		await(() -> System.currentTimeMillis() >= end);
	}

	/** Runs the main looper until done holds (the SDK's threads work meanwhile), at most 10 s. */
	public static void await(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 10000;
		// Stops as soon as done holds or 10 s pass, whichever comes first; a done that never holds
		// costs the full 10 s, and await then returns without failing.
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		// A last idle runs anything the other threads posted after the final check.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
