/*
 * Checks one MainActivity lifecycle with the AdsMogo configuration cut down to a single IZP banner
 * ration of ad type 2. Every ad container gets one child, and each Mogo banner gets exactly one
 * report. With Adwo as the exit vendor, back lays its ad over slot 4 without finishing. Destroy
 * removes that ad and stops both banner cores. exitVendor is captured when JUnit builds the test
 * instance, which happens before Before runs, so After can put the vendor back.
 */
package com.velbevio.nesemu.n1.nes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.view.KeyEvent;
import android.view.ViewGroup;

import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.controller.AdsMogoCore;
import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigCenter;
import com.adsmogo.model.obj.Ration;
import com.velbevio.ads_manager.AdsSettings;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private static final int[] CONTAINERS = { R.id.ads_game_top_layout, R.id.ads_place_1_layout, R.id.ads_place_2_layout,
			R.id.ads_place_3_layout, R.id.ads_place_4_layout, R.id.ads_place_5_layout, R.id.ads_place_6_layout,
			R.id.ads_place_7_layout };
	private final AdsSettings.AdsVendor exitVendor = AdsSettings.ADS_EXIT_INTERSTITIAL;

	@Before
	public void bannerRationWithoutServer() {
		AdsMogoConfigCenter.rations = Arrays.asList(new Ration("IZPAdAdapter", "IZP", "izp-product-1", 2));
	}

	@After
	public void restore() {
		AdsSettings.ADS_EXIT_INTERSTITIAL = exitVendor;
		AdsMogoConfigCenter.rations = AdsMogoConfigCenter.load();
	}

	@Test
	public void startFillsTheContainersBackAsksForTheExitAdDestroyReleases() {
		AdsSettings.ADS_EXIT_INTERSTITIAL = AdsSettings.AdsVendor.AdsVendor_Adwo;
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		for (int id : CONTAINERS) {
			assertEquals(1, ((ViewGroup) activity.findViewById(id)).getChildCount());
		}
		// The cores are taken before destroy, so their reports can still be read once the views
		// are released.
		AdsMogoCore top = mogoCore(activity, R.id.ads_game_top_layout);
		AdsMogoCore main = mogoCore(activity, R.id.ads_place_1_layout);
		assertEquals(1, top.reports.size()); // each Mogo banner got its ad
		assertEquals(1, main.reports.size());

		ViewGroup slot4 = (ViewGroup) activity.findViewById(R.id.ads_place_4_layout);
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(2, slot4.getChildCount()); // Adwo's exit ad over slot 4
		assertFalse(activity.isFinishing());

		// Runs pause, stop and destroy in that order.
		controller.pause().stop().destroy();
		// Destroy takes Adwo's exit ad out of slot 4 again, leaving the single original child.
		assertEquals(1, slot4.getChildCount());
		// Three refresh intervals, 90 000 ms with the default 30 000, would each have brought a
		// new ration and report had the cores kept turning.
		ShadowLooper.idleMainLooper(3 * AdsMogoCore.refreshInterval, TimeUnit.MILLISECONDS);
		assertEquals(1, top.reports.size()); // both Mogo banners stopped turning
		assertEquals(1, main.reports.size());
		// stop disposes of the running adapter, so getAdapter gives null afterwards.
		assertNull(main.getAdapter());
	}

	/**
	 * Each Mogo container holds a wrapper ViewGroup whose first child is the AdsMogoLayout.
	 */
	private static AdsMogoCore mogoCore(MainActivity activity, int id) {
		ViewGroup holder = (ViewGroup) ((ViewGroup) activity.findViewById(id)).getChildAt(0);
		return ((AdsMogoLayout) holder.getChildAt(0)).getAdsMogoCore();
	}
}
