/*
 * Drives each ad adapter through the mediation host under Robolectric and checks the strings its
 * core appends to reports, such as success:N, click:Name, fail, ready:Name and closed. A test
 * first swaps the static AdsMogoConfigCenter.rations list through use. It then builds a layout or
 * interstitial, which posts its request to the main looper, and runs that looper or advances its
 * clock before comparing the list. Rations, refreshInterval and the adapter timeouts are static,
 * so setUp and tearDown set them and put them back around every test.
 */
package com.adsmogo.adapters.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.adsmogo.adapters.AdsMogoAdapter;
import com.adsmogo.adapters.AdsMogoCustomEventPlatformEnum;
import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.controller.AdsMogoCore;
import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigCenter;
import com.adsmogo.controller.listener.AdsMogoListener;
import com.adsmogo.interstitial.AdsMogoInterstitial;
import com.adsmogo.model.obj.Ration;
import com.greystripe.sdk.GSAdErrorCode;
import com.greystripe.sdk.GSFullscreenAd;
import com.greystripe.sdk.GSMobileBannerAdView;
import com.izp.views.IZPView;
import com.mdotm.android.ads.MdotMView;
import com.millennialmedia.android.MMAdView;
import com.zestadz.android.ZestADZAdView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The adapters as the mediation stand-in runs them: one ration, created by AdsMogoLayout (type 2) or AdsMogoInterstitial (type 128). */
@RunWith(RobolectricTestRunner.class)
public class AdaptersTest {
	/**
	 * Keys for adapters that read their key as JSON; the failure table shows that a missing or
	 * empty field makes the request fail.
	 */
	private static final String CB = "{\"AppID\":\"a\",\"AppSignature\":\"s\"}";
	private static final String WQ = "{\"AppID\":\"a\",\"PublisherID\":\"p\"}";
	private static final String MF = "{\"publisherId\":\"p\",\"requestURL\":\"http://mobfox.example/r\"}";
	/**
	 * Each row holds the adapter class, its key and the number its success report must carry;
	 * every row runs as a banner of type 2, not with that number.
	 */
	private static final String[][] BANNERS = { { "IZPAdAdapter", "k", "40" }, { "MdotMAdapter", "k", "12" },
			{ "WiyunAdapter", "k", "22" }, { "WeiQianAdapter", WQ, "56" }, { "ZestAdzAdapter", "k", "20" },
			{ "MobFoxBannerAdapter", MF, "90" }, { "MillennialAdapter", "k", "6" }, { "GreystripeAdapter", "k", "7" } };

	private Activity activity;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// A refresh then comes only when a test advances the clock this far, so the short idles
		// below each see a single request.
		AdsMogoCore.refreshInterval = 600000;
	}

	@After
	public void tearDown() {
		AdsMogoConfigCenter.rations = AdsMogoConfigCenter.load();
		AdsMogoCore.refreshInterval = 30000;
		AdsMogoAdapter.timeout = 30000;
		AdsMogoAdapter.fullTimeout = 60000;
	}

	/**
	 * Runs the main-looper tasks that are already due, without moving the clock, so delayed tasks
	 * such as timeouts stay queued.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Takes flat triples of class name, key and type. The ration's name is the class name less
	 * Adapter, so IZPAdAdapter reports as IZPAd. A count that is not a multiple of three reads
	 * past the array end.
	 */
	private static void use(String... rations) {
		List<Ration> list = new ArrayList<Ration>();
		for (int i = 0; i < rations.length; i += 3) {
			list.add(new Ration(rations[i], rations[i].replace("Adapter", ""), rations[i + 1], Integer.parseInt(rations[i + 2])));
		}
		AdsMogoConfigCenter.rations = list;
	}

	/** Creates the host of the ad type, runs its first request (handle) only, and returns its core. */
	private AdsMogoCore start(String type, String key, int adType) {
		// Type 2 builds a banner layout and any other type an interstitial; running a single task
		// leaves whatever the request posts for the caller to trigger.
		use(type, key, "" + adType);
		AdsMogoCore core = adType == 2 ? new AdsMogoLayout(activity, "mogo").getAdsMogoCore()
				: new AdsMogoInterstitial(activity, "mogo", true).getAdsMogoInterstitialCore();
		shadowOf(Looper.getMainLooper()).runOneTask();
		return core;
	}

	@Test
	public void bannerSuccessShowsTheViewReportsOnceAndCountsTheTap() {
		for (String[] row : BANNERS) {
			use(row[0], row[1], "2");
			AdsMogoLayout layout = new AdsMogoLayout(activity, "mogo");
			idle();
			// Moves the clock one millisecond past the adapter timeout, so the expected list also
			// proves that a timer firing after success adds no fail.
			ShadowLooper.idleMainLooper(AdsMogoAdapter.timeout + 1, TimeUnit.MILLISECONDS);
			// An ACTION_UP at (1,1) on the layout is what the click:Name report counts.
			layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
			String name = row[0].replace("Adapter", "");
			assertEquals(row[0], Arrays.asList("success:" + row[2], "click:" + name), layout.getAdsMogoCore().reports);
			assertEquals(row[0], 1, layout.getChildCount());
			assertEquals(row[0], View.VISIBLE, layout.getChildAt(0).getVisibility());
			// Stops this layout's refresh before the next row builds another layout on the same
			// activity.
			layout.clearThread();
		}
	}

	@Test
	public void fullScreenReadiesShowsCountsClicksAndCloses() {
		// The third column is the reports expected between the first ready entry and the one after
		// the close; for MixAdapter the whole list reads ready:Mix success:88 click:Mix closed
		// ready:Mix.
		String[][] table = { { "ChartboostAdapter", CB, "success:74 click:Chartboost closed" },
				{ "GreystripeAdapter", "k", "success:7 click:Greystripe closed" },
				{ "MobFoxFullAdapter", MF, "success:90 click:MobFoxFull closed" },
				{ "MixAdapter", "k", "success:88 click:Mix closed" },
				// Millennial reports closed with its success and counts no click.
				{ "MillennialAdapter", "k", "closed success:6" } };
		for (String[] row : table) {
			use(row[0], row[1], "128");
			AdsMogoInterstitial ad = new AdsMogoInterstitial(activity, "mogo", true);
			idle();
			// True here means the full-screen ad was readied before it is shown.
			assertTrue(row[0], ad.getInterstitialAdStart());
			ad.showInterstitialAD();
			idle();
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertTrue(row[0], dialog.isShowing());
			((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0).performClick();
			// The click on the content's first child gives click:Name, and this dismiss gives
			// closed.
			dialog.dismiss();
			idle();
			String ready = "ready:" + row[0].replace("Adapter", "");
			// After the close, the next full-screen ad is readied (auto refresh).
			assertEquals(row[0], ready + " " + row[2] + " " + ready, String.join(" ", ad.getAdsMogoInterstitialCore().reports));
		}
	}

	@Test
	public void timeoutReportsOneFailureAndTheLateAnswerNoSuccess() {
		// With both timeouts at 0, a banner must report only fail, and a full-screen request that
		// answers late may still ready but never report success.
		AdsMogoAdapter.timeout = AdsMogoAdapter.fullTimeout = 0; // the timer fires before the network answers
		List<String[]> table = new ArrayList<String[]>();
		for (String[] row : BANNERS) {
			table.add(new String[] { row[0], row[1], "2", "fail" });
		}
		table.add(new String[] { "ChartboostAdapter", CB, "128", "fail ready:Chartboost" });
		table.add(new String[] { "GreystripeAdapter", "k", "128", "fail ready:Greystripe" });
		for (String[] row : table) {
			AdsMogoCore core = start(row[0], row[1], Integer.parseInt(row[2]));
			idle();
			assertEquals(row[0], row[3], String.join(" ", core.reports));
		}
	}

	@Test
	public void unsupportedTypesAndBadKeysReportFailure() {
		// Rows cover banner adapters asked for type 128, full-screen adapters asked for type 2,
		// JSON keys missing a field or holding an empty one, a plain key where JSON is needed, and
		// empty keys; each must report fail exactly once.
		String[][] table = { { "IZPAdAdapter", "k", "128" }, { "MdotMAdapter", "k", "128" }, { "WiyunAdapter", "k", "128" },
				{ "WeiQianAdapter", WQ, "128" }, { "ZestAdzAdapter", "k", "128" }, { "MobFoxBannerAdapter", MF, "128" },
				{ "ChartboostAdapter", CB, "2" }, { "MobFoxFullAdapter", MF, "2" }, { "MixAdapter", "k", "2" },
				{ "ChartboostAdapter", "{\"AppID\":\"a\"}", "128" }, { "ChartboostAdapter", "{\"AppID\":\"\",\"AppSignature\":\"s\"}", "128" },
				{ "WeiQianAdapter", "k", "2" }, { "MobFoxBannerAdapter", "{\"publisherId\":\"p\",\"requestURL\":\"\"}", "2" },
				{ "MobFoxFullAdapter", "{}", "128" }, { "MdotMAdapter", "", "2" }, { "WiyunAdapter", "", "2" },
				{ "ZestAdzAdapter", "", "2" }, { "GreystripeAdapter", "", "2" }, { "GreystripeAdapter", "", "128" } };
		for (String[] row : table) {
			AdsMogoCore core = start(row[0], row[1], Integer.parseInt(row[2]));
			idle();
			assertEquals(row[0] + " " + row[1], Collections.singletonList("fail"), core.reports);
		}
		// colours that are not hex fail the same way
		use("WiyunAdapter", "k", "22");
		AdsMogoLayout layout = new AdsMogoLayout(activity, "mogo");
		// The extra is changed after construction but before idle, so the request, still queued,
		// reads the empty colour.
		layout.getAdsMogoConfigCenter().adsMogoConfigDataList.getCurConfigData().getExtra().bgColor = "";
		idle();
		assertEquals(Collections.singletonList("fail"), layout.getAdsMogoCore().reports);
		// the host finishes an adapter whose request made no view
		IZPAdAdapter izp = new IZPAdAdapter(new AdsMogoInterstitial(activity, "mogo", false), new Ration("IZPAdAdapter", "IZP", "k", 40));
		izp.handle();
		izp.finish();
	}

	@Test
	public void eachFullScreenRequestShowsItsOwnAdInItsOwnActivity() {
		// Both ads are readied before either is shown, so a show that used the latest activity
		// instead of its own would fail the identity check.
		for (String type : new String[] { "GreystripeAdapter", "MillennialAdapter" }) {
			use(type, "k", "128");
			Activity[] activities = new Activity[2];
			AdsMogoInterstitial[] ads = new AdsMogoInterstitial[2];
			for (int i = 0; i < 2; i++) {
				activities[i] = Robolectric.buildActivity(Activity.class).setup().get();
				ads[i] = new AdsMogoInterstitial(activities[i], "mogo", false);
				idle();
			}
			for (int i = 0; i < 2; i++) {
				ads[i].showInterstitialAD();
				idle();
				// The dialog's context wraps an activity, and its base context must be the
				// activity that built this ad.
				assertSame(type + " " + i, activities[i], ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
			}
		}
	}

	@Test
	public void networkFailureReportsOnceAndTheLateAnswerNoSuccess() {
		final Activity a = activity;
		// Each row is adapter, key, type, and a call to that adapter's own failure listener with a
		// fresh SDK view or object, as if the network answered no ad.
		Object[][] table = { { "IZPAdAdapter", "k", 2, (Consumer<Object>) x -> ((IZPAdAdapter) x).errorReport(new IZPView(a), 1, "no ad") },
				{ "MdotMAdapter", "k", 2, (Consumer<Object>) x -> ((MdotMAdapter) x).adRequestFailed(new MdotMView(a, null)) },
				{ "WiyunAdapter", "k", 2, (Consumer<Object>) x -> ((WiyunAdapter) x).onAdLoadFailed() },
				{ "WeiQianAdapter", WQ, 2, (Consumer<Object>) x -> ((WeiQianAdapter) x).onWQAdFailed(null) },
				{ "ZestAdzAdapter", "k", 2, (Consumer<Object>) x -> ((ZestAdzAdapter) x).AdFailed(new ZestADZAdView(a)) },
				{ "MobFoxBannerAdapter", MF, 2, (Consumer<Object>) x -> ((MobFoxBannerAdapter) x).noAdFound() },
				{ "MillennialAdapter", "k", 2, (Consumer<Object>) x -> ((MillennialAdapter) x).MMAdFailed(new MMAdView(a, "k", "b", -1)) },
				{ "GreystripeAdapter", "k", 2, (Consumer<Object>) x -> ((GreystripeAdapter) x).onFailedToFetchAd(new GSMobileBannerAdView(a, "k"), GSAdErrorCode.NO_AD) },
				{ "GreystripeAdapter", "k", 128, (Consumer<Object>) x -> ((GreystripeAdapter) x).onFailedToFetchAd(new GSFullscreenAd(a, "k"), GSAdErrorCode.NO_AD) },
				{ "MobFoxFullAdapter", MF, 128, (Consumer<Object>) x -> ((MobFoxFullAdapter) x).noAdFound() } };
		for (Object[] row : table) {
			AdsMogoCore core = start((String) row[0], (String) row[1], (Integer) row[2]);
			((Consumer<Object>) row[3]).accept(core.getAdapter());
			// The failure goes to the adapter that the first request made while that request is
			// still open; this idle then lets any later answer arrive, which must add no success
			// after the first fail.
			idle();
			assertEquals(row[0] + " " + row[2], "fail", core.reports.get(0));
			assertTrue(row[0] + " " + core.reports, !String.join(" ", core.reports).contains("success"));
		}
	}

	@Test
	public void layoutAsAdsManagerMakesItGoesOnToTheNextRationOnFailureAndAtEachRefresh() {
		// The WiyunAdapter ration, with an empty key, fails; the MixAdapter ration, of type 128,
		// is never asked for by the layout; and ZestAdzAdapter succeeds, as the events below show.
		use("WiyunAdapter", "", "2", "MixAdapter", "k", "128", "ZestAdzAdapter", "k", "2");
		final List<String> events = new ArrayList<String>();
		AdsMogoLayout layout = new AdsMogoLayout(activity, "mogo");
		// The listener records only requests, failures and receipts; its other callbacks do
		// nothing.
		layout.setAdsMogoListener(new AdsMogoListener() {
			public Class getCustomEvemtPlatformAdapterClass(AdsMogoCustomEventPlatformEnum e) {
				return null;
			}

			public void onClickAd(String adName) {
			}

			public boolean onCloseAd() {
				return false;
			}

			public void onCloseMogoDialog() {
			}

			public void onFailedReceiveAd() {
				events.add("failed");
			}

			public void onRealClickAd() {
			}

			public void onReceiveAd(ViewGroup adView, String adName) {
				events.add("received " + adName);
			}

			public void onRequestAd(String adName) {
				events.add("request " + adName);
			}
		});
		idle();
		assertEquals("request Wiyun failed request ZestAdz received ZestAdz", String.join(" ", events));
		assertTrue(layout.getChildAt(0) instanceof ZestADZAdView);
		events.clear();
		// One refresh interval later the host starts again from the first ration and gives the
		// same sequence.
		ShadowLooper.idleMainLooper(AdsMogoCore.refreshInterval, TimeUnit.MILLISECONDS);
		assertEquals("request Wiyun failed request ZestAdz received ZestAdz", String.join(" ", events));
		// After clearThread, a further interval must bring no events at all.
		layout.clearThread();
		events.clear();
		ShadowLooper.idleMainLooper(AdsMogoCore.refreshInterval, TimeUnit.MILLISECONDS);
		assertEquals(0, events.size());
	}
}
