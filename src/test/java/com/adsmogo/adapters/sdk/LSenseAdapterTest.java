/*
 * Runs LSenseAdapter as the only ration, against the server whose base URL SelrafenTesting.start
 * returns: once as a rotating banner and once as a full-screen ad. The tests wait on the core's
 * reports and on the requests and reports that SelrafenServer records. These lists grow on other
 * threads, so the tests use SelrafenTesting.await and pause rather than a single looper run.
 */
package com.adsmogo.adapters.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigCenter;
import com.adsmogo.interstitial.AdsMogoInterstitial;
import com.adsmogo.model.obj.Ration;
import com.selrafen.AdConfig;
import com.selrafen.AdView;
import com.selrafen.AdViewFull;
import com.selrafen.SelrafenTesting;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.SelrafenServer;

@RunWith(RobolectricTestRunner.class)
public class LSenseAdapterTest {
	/**
	 * Read when the instance is built, before setUp swaps the static list, so that tearDown can
	 * put the original back.
	 */
	private final List<Ration> rations = AdsMogoConfigCenter.rations;
	private Activity activity;
	private String base;

	@Before
	public void setUp() {
		base = SelrafenTesting.start();
		AdsMogoConfigCenter.rations = Collections.singletonList(new Ration("LSenseAdapter", "LSense", "1001", 130));
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		AdsMogoConfigCenter.rations = rations;
		SelrafenTesting.reset();
	}

	/**
	 * Returns the last URL the shadow saw loaded; the view passed in must be a WebView.
	 */
	private static String url(View webView) {
		return shadowOf((WebView) webView).getLastLoadedUrl();
	}

	@Test
	public void bannerFromServerIsShownReportedAndRotated() {
		AdsMogoLayout layout = new AdsMogoLayout(activity, "mogo");
		activity.setContentView(layout);
		List<String> reports = layout.getAdsMogoCore().reports;
		SelrafenTesting.await(() -> !reports.isEmpty());
		assertEquals("[success:34]", reports.toString());
		AdView view = (AdView) layout.getChildAt(0);
		assertEquals(base + "/ad/1.html", url(view.getChildAt(0)));
		// after ad 1's show time ad 2 comes in, and ad 1's impression is sent
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		// Waits for both: the second page added beside the first, and a report recorded by the
		// server.
		SelrafenTesting.await(() -> view.getChildCount() == 2 && !SelrafenServer.reports.isEmpty());
		assertEquals(base + "/ad/2.html", url(view.getChildAt(1)));
		// The server holds a single entry here, and its text is adid=1 adid=1.
		assertEquals("[adid=1 adid=1]", SelrafenServer.reports.toString());
	}

	@Test
	public void fullScreenAdIsFetchedOnShowAndCloses() {
		AdsMogoInterstitial full = new AdsMogoInterstitial(activity, "mogo", false);
		SelrafenTesting.await(full::getInterstitialAdStart);
		// Readying the ad sent no ad request; the fetch comes only on show.
		assertEquals(0, SelrafenServer.adRequests.size());
		full.showInterstitialAD();
		ViewGroup content = activity.findViewById(android.R.id.content);
		// The ad view is the last child added to the activity's content.
		AdViewFull view = (AdViewFull) content.getChildAt(content.getChildCount() - 1);
		List<String> reports = full.getAdsMogoInterstitialCore().reports;
		SelrafenTesting.await(() -> view.getVisibility() == View.VISIBLE && reports.contains("success:34"));
		assertEquals(base + "/ad/1.html", url(view.getChildAt(0)));
		assertTrue(SelrafenServer.adRequests.get(0).contains("adMode=2"));
		// the page's first finish sends the impression, once
		WebView page = (WebView) view.getChildAt(0);
		shadowOf(page).getWebViewClient().onPageFinished(page, base + "/ad/1.html");
		shadowOf(page).getWebViewClient().onPageFinished(page, base + "/ad/1.html");
		SelrafenTesting.await(() -> !SelrafenServer.reports.isEmpty());
		// Leaves time for a second report to arrive, so the single entry proves that the second
		// finish sent none.
		SelrafenTesting.pause(200);
		assertEquals("[adid=1 adid=1]", SelrafenServer.reports.toString());
		// asked again within 10 s: told, not fetched
		view.GetFullAd();
		SelrafenTesting.pause(300);
		assertEquals(1, SelrafenServer.adRequests.size());
		// After the repeat fetch, the request count is still one and the latest toast carries the
		// loading text.
		assertEquals("正在加载...", ShadowToast.getTextOfLatestToast());
		// the close button counts a click and hides the ad; the back key hides it too
		view.getChildAt(1).performClick();
		// The child clicked above is the close button; the report order puts closed before success
		// and the click last.
		assertEquals("[ready:LSense, closed, success:34, click:LSense]", reports.toString());
		assertEquals(View.GONE, view.getVisibility());
		// Shown again by hand so that the back key has something to hide; both key halves are
		// sent.
		view.setVisibility(View.VISIBLE);
		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(View.GONE, view.getVisibility());
	}

	@Test
	public void fullScreenAdThatCannotConnectFails() {
		AdsMogoInterstitial full = new AdsMogoInterstitial(activity, "mogo", false);
		SelrafenTesting.await(full::getInterstitialAdStart);
		// Changed only after the ad is ready, so only the fetch on show meets the dead port,
		// giving ready and then fail.
		AdConfig.serverBase = "http://127.0.0.1:1"; // nothing listens there
		full.showInterstitialAD();
		List<String> reports = full.getAdsMogoInterstitialCore().reports;
		SelrafenTesting.await(() -> reports.size() > 1);
		assertEquals("[ready:LSense, fail]", reports.toString());
	}
}
