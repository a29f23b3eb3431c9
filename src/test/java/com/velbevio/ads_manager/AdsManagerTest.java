/*
 * Robolectric tests of com.velbevio.ads_manager as MainActivity drives it: which container each
 * network's banner lands in, per publish mode and per on/off switch, and how each exit
 * interstitial vendor answers the back key. setUp saves every public AdsSettings field and
 * tearDown writes them back, so a test may change settings freely. setUp also installs one
 * full-screen Chartboost ration and a SecurityManager that turns System.exit into a
 * SecurityException. assertExits catches that exception and checks that the activity was
 * finishing. The helpers build a fully set-up MainActivity, run the main looper and look up slots
 * by a 1-based number.
 */
package com.velbevio.ads_manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigCenter;
import com.adsmogo.model.obj.Ration;
import com.adwo.adsdk.AdwoAdView;
import com.inmobi.androidsdk.IMAdView;
import com.tencent.exmobwin.banner.TAdView;
import com.velbevio.nesemu.n1.nes.MainActivity;
import com.velbevio.nesemu.n1.nes.R;

import java.lang.reflect.Field;
import java.security.Permission;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AdsManagerTest {
	/**
	 * Container ids in slot order; slot(a, n) reads SLOTS[n - 1], so slot 1 is ads_place_1_layout.
	 */
	private static final int[] SLOTS = { R.id.ads_place_1_layout, R.id.ads_place_2_layout, R.id.ads_place_3_layout,
			R.id.ads_place_4_layout, R.id.ads_place_5_layout, R.id.ads_place_6_layout, R.id.ads_place_7_layout };
	/**
	 * Banner classes in the order expected in slots 2 to 7 in release mode, and in the order they
	 * stack in slot 4 in verify mode.
	 */
	private static final Class<?>[] BANNERS = { com.google.ads.AdView.class, AdwoAdView.class,
			com.baidu.mobads.AdView.class, TAdView.class, IMAdView.class, net.youmi.android.banner.AdView.class };
	/**
	 * AdsSettings field values as setUp found them, written back in tearDown.
	 */
	private final Map<Field, Object> settings = new HashMap<Field, Object>();

	@Before
	public void setUp() throws Exception {
		// getFields covers public fields only, so a non-public setting that a test changes is not
		// restored.
		for (Field f : AdsSettings.class.getFields()) {
			settings.put(f, f.get(null));
		}
		// One full-screen ration whose network stand-in needs no server.
		AdsMogoConfigCenter.rations = Arrays.asList(new Ration("ChartboostAdapter", "Chartboost",
				"{\"AppID\":\"a1\",\"AppSignature\":\"s1\"}", 128));
		// appExit's System.exit throws here instead of ending the test JVM.
		System.setSecurityManager(new SecurityManager() {
			// Allows everything else; without this override the default SecurityManager could
			// refuse permissions the test run needs.
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("System.exit(" + status + ")");
			}
		});
	}

	@After
	public void tearDown() throws Exception {
		// Removing the manager first lets System.exit end the JVM again after the test.
		System.setSecurityManager(null);
		// The rations are reloaded so that later tests do not keep the single Chartboost ration
		// set in setUp.
		AdsMogoConfigCenter.rations = AdsMogoConfigCenter.load();
		for (Map.Entry<Field, Object> e : settings.entrySet()) {
			e.getKey().set(null, e.getValue());
		}
	}

	@Test
	@Config(qualifiers = "hdpi")
	public void releaseGivesEachNetworkItsSlotVerifyStacksThemInSlot4() {
		// Runs with the AdsSettings defaults, which this part takes to be release mode: Mogo in
		// slot 1 and BANNERS[i] alone in slot i + 2.
		Activity a = start();
		assertMogo(a, R.id.ads_place_1_layout);
		for (int i = 0; i < BANNERS.length; i++) {
			assertEquals(1, slot(a, i + 2).getChildCount());
			assertSame(BANNERS[i], slot(a, i + 2).getChildAt(0).getClass());
		}
		// Slot 6 holds BANNERS[4], the IMAdView, whose size is checked in pixels: 320 × 1.5 = 480
		// and 50 × 1.5 = 75.
		ViewGroup.LayoutParams inMobi = slot(a, 6).getChildAt(0).getLayoutParams();
		assertEquals(480, inMobi.width); // 320x50 dp at density 1.5
		assertEquals(75, inMobi.height);

		AdsSettings.ADS_PUBLISH_MODE = AdsSettings.AdsPublishMode.AdsVendor_Verify;
		// A second activity in verify mode: slots 2 and 3 get a placeholder TextView, slot 4
		// stacks all six banners, and slots 5 to 7 stay empty.
		a = start();
		assertMogo(a, R.id.ads_place_1_layout);
		for (int n = 2; n <= 3; n++) {
			assertEquals(1, slot(a, n).getChildCount());
			// The placeholder text is a single space, not an empty string.
			assertEquals(" ", ((TextView) slot(a, n).getChildAt(0)).getText().toString());
		}
		assertEquals(BANNERS.length, slot(a, 4).getChildCount());
		for (int i = 0; i < BANNERS.length; i++) {
			assertSame(BANNERS[i], slot(a, 4).getChildAt(i).getClass());
		}
		for (int n = 5; n <= 7; n++) {
			assertEquals(0, slot(a, n).getChildCount());
		}
	}

	@Test
	public void switchedOffNetworkLeavesItsSlotEmptyTopBannerOnlyWithMogoAndNoAdView() throws Exception {
		// Ordered so that switches[off] controls slot off + 1: Mogo slot 1, AdMob slot 2, and so
		// on up to Youmi in slot 7.
		String[] switches = { "ADS_MOGO_TURN_ON", "ADS_ADMOB_TURN_ON", "ADS_ADWO_TURN_ON", "ADS_BAIDU_TURN_ON",
				"ADS_MOBWIN_TURN_ON", "ADS_INMOBI_TURN_ON", "ADS_YOUMI_TURN_ON" };
		for (int off = 0; off < switches.length; off++) {
			Field f = AdsSettings.class.getField(switches[off]);
			f.setBoolean(null, false);
			Activity a = start();
			for (int n = 1; n <= 7; n++) {
				// For example, off = 2 (Adwo) needs slot 3 empty and one view in each of slots 1,
				// 2 and 4 to 7.
				assertEquals(switches[off] + " slot " + n, n == off + 1 ? 0 : 1, slot(a, n).getChildCount());
			}
			// The top container holds a Mogo banner unless Mogo itself is switched off.
			if (off == 0) {
				assertEquals(0, container(a, R.id.ads_game_top_layout).getChildCount());
			} else {
				assertMogo(a, R.id.ads_game_top_layout);
			}
			// Switched back on before the next turn, so only one network is off at a time; if an
			// assertion fails first, tearDown restores it.
			f.setBoolean(null, true);
		}
		// With ADS_ADVIEW_TURN_ON, the top container stays empty even though Mogo is on, while
		// slot 1 keeps its Mogo banner.
		AdsSettings.ADS_ADVIEW_TURN_ON = true;
		Activity a = start();
		assertEquals(0, container(a, R.id.ads_game_top_layout).getChildCount());
		assertMogo(a, R.id.ads_place_1_layout);
	}

	@Test
	public void mogoAndAdMobExitAtOnceWhileNotReadyElseShowTheirAd() {
		AdsSettings.ADS_EXIT_INTERSTITIAL = AdsSettings.AdsVendor.AdsVendor_Mogo;
		Activity a = start();
		// Back with a ready Mogo ad shows the ad and keeps the app running until the ad is closed.
		back(a);
		Dialog mogoAd = ShadowDialog.getLatestDialog();
		assertTrue(mogoAd.isShowing());
		assertFalse(a.isFinishing());
		mogoAd.dismiss();
		assertExits(a, AdsManagerTest::idle); // closing the Mogo ad ends the app

		AdsSettings.ADS_EXIT_INTERSTITIAL = AdsSettings.AdsVendor.AdsVendor_AdMob;
		Activity b = start();
		assertExits(b, () -> back(b)); // shown, then exit without waiting
		Dialog adMobAd = ShadowDialog.getLatestDialog();
		assertNotSame(mogoAd, adMobAd);
		assertTrue(adMobAd.isShowing());

		for (AdsSettings.AdsVendor vendor : new AdsSettings.AdsVendor[] { AdsSettings.AdsVendor.AdsVendor_Mogo,
				AdsSettings.AdsVendor.AdsVendor_AdMob }) {
			AdsSettings.ADS_EXIT_INTERSTITIAL = vendor;
			// Only created, never started or resumed, so the exit ad counts as not ready: back
			// must exit, and no new dialog may appear.
			Activity notReady = Robolectric.buildActivity(MainActivity.class).create().get();
			assertExits(notReady, () -> back(notReady));
			// adMobAd is still the latest dialog, which shows that nothing new was shown.
			assertSame(adMobAd, ShadowDialog.getLatestDialog());
		}
	}

	@Test
	public void adwoExitsOnDismissYoumiOnSecondCallAdViewNeverOthersAtOnce() {
		AdsSettings.ADS_EXIT_INTERSTITIAL = AdsSettings.AdsVendor.AdsVendor_Adwo;
		Activity a = start();
		back(a);
		assertEquals(2, slot(a, 4).getChildCount()); // Adwo's ad over the Baidu banner
		assertFalse(a.isFinishing());
		// Tapping the Adwo ad, the child added last, closes it, and that ends the app.
		assertExits(a, () -> slot(a, 4).getChildAt(1).performClick());

		AdsSettings.ADS_EXIT_INTERSTITIAL = AdsSettings.AdsVendor.AdsVendor_Youmi;
		Activity b = start();
		back(b);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// Running the looper after the first back does not exit; only a second back followed by
		// idle does.
		idle();
		assertFalse(b.isFinishing());
		back(b);
		// The exit comes from a posted task, so it is idle that throws, not the back before it.
		assertExits(b, AdsManagerTest::idle);

		AdsSettings.ADS_EXIT_INTERSTITIAL = AdsSettings.AdsVendor.AdsVendor_AdView;
		Activity c = start();
		// No assertExits here: with AdView the app keeps running even after the looper has run.
		back(c);
		idle();
		assertFalse(c.isFinishing());

		AdsSettings.ADS_EXIT_INTERSTITIAL = AdsSettings.AdsVendor.AdsVendor_Baidu;
		Activity d = start();
		// Baidu exits within back itself.
		assertExits(d, () -> back(d));
	}

	@Test
	public void refreshExitInstlAdsShowsTheReadyMogoAdAndReloadsAdMob() {
		AdsSettings.ADS_EXIT_INTERSTITIAL = AdsSettings.AdsVendor.AdsVendor_Mogo;
		Activity a = start();
		// The activity's adsManager field is read by reflection.
		AdsManager manager = ReflectionHelpers.getField(a, "adsManager");
		// With the Mogo ad ready, refreshExitInstlAds shows it straight away rather than waiting
		// for back.
		manager.refreshExitInstlAds(AdsSettings.AdsVendor.AdsVendor_Mogo);
		Dialog mogoAd = ShadowDialog.getLatestDialog();
		assertTrue(mogoAd.isShowing());
		manager.refreshExitInstlAds(AdsSettings.AdsVendor.AdsVendor_Mogo); // shown: no longer ready
		assertSame(mogoAd, ShadowDialog.getLatestDialog());

		AdsSettings.ADS_EXIT_INTERSTITIAL = AdsSettings.AdsVendor.AdsVendor_AdMob;
		Activity b = start();
		manager = ReflectionHelpers.getField(b, "adsManager");
		assertExits(b, () -> back(b));
		Dialog first = ShadowDialog.getLatestDialog();
		assertExits(b, () -> back(b)); // the shown ad is used up
		assertSame(first, ShadowDialog.getLatestDialog());
		// The refresh reloads the AdMob ad; idle lets the load finish on the main looper before
		// back is tried.
		manager.refreshExitInstlAds(AdsSettings.AdsVendor.AdsVendor_AdMob);
		idle();
		assertExits(b, () -> back(b));
		// A different dialog shows that the reload produced a new ad.
		assertNotSame(first, ShadowDialog.getLatestDialog());
	}

	/**
	 * setup() runs create, start, postCreate, resume and visible in turn, so the activity is fully
	 * shown.
	 */
	private static Activity start() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/**
	 * Runs every task due now on the main looper without moving its clock.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Only ACTION_DOWN is sent, so every behaviour asserted after back comes from the down event
	 * alone.
	 */
	private static void back(Activity a) {
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	private static ViewGroup container(Activity a, int id) {
		return (ViewGroup) a.findViewById(id);
	}

	/**
	 * n is 1-based: slot(a, 1) is ads_place_1_layout, and 0 or 8 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private static ViewGroup slot(Activity a, int n) {
		return container(a, SLOTS[n - 1]);
	}

	/**
	 * A Mogo banner sits one level down: the container holds exactly one RelativeLayout, whose
	 * first child is the AdsMogoLayout.
	 */
	private static void assertMogo(Activity a, int id) {
		ViewGroup holder = container(a, id);
		assertEquals(1, holder.getChildCount());
		assertTrue(((RelativeLayout) holder.getChildAt(0)).getChildAt(0) instanceof AdsMogoLayout);
	}

	/**
	 * Passes only if action ends in System.exit, which setUp's SecurityManager turns into a
	 * SecurityException, and the activity was finishing by then. fail throws an AssertionError,
	 * which this catch does not take, so returning normally fails the test.
	 */
	private static void assertExits(Activity a, Runnable action) {
		try {
			action.run();
			fail("no exit");
		} catch (SecurityException e) {
			assertTrue(a.isFinishing());
		}
	}
}
