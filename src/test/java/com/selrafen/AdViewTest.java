/*
 * Covers the banner path from ad request to shown ad: AdQueue's turn order, AdParser's reading of
 * the server's XML, how AdView reports answer codes through AdListenerEx, and when it asks again.
 * SuspensionAdView and AdViewFull are checked for sizing, closing and loading, and the last test
 * for location updates stopping with the window. The listener records each call as text, so a test
 * compares the whole sequence at once.
 */
package com.selrafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import standin.SelrafenServer;

@RunWith(RobolectricTestRunner.class)
public class AdViewTest {
	/**
	 * Filled from the ad threads and read by the test thread after await.
	 */
	private final List<String> told = new ArrayList<String>();
	private final AdListenerEx listener = new AdListenerEx() {
		public void OnAcceptAd(int status) {
			told.add("accept:" + status);
		}

		public void OnConnectFailed(String error) {
			told.add("failed:" + error);
		}
	};
	private Activity activity;

	@Before
	public void setUp() {
		SelrafenTesting.start();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		SelrafenTesting.reset();
	}

	private AdView banner() {
		AdView view = new AdView(activity, 1001, AdView.TRANSITION_FADE);
		view.setOnAdListenerEx(listener);
		activity.setContentView(view);
		return view;
	}

	@Test
	public void queueGivesEachAdItsTurns() {
		AdRecord a = new AdRecord(), b = new AdRecord();
		a.setAdId(1);
		a.setTurns(2);
		b.setAdId(2);
		b.setTurns(1);
		AdQueue.enqueue(a);
		AdQueue.enqueue(b);
		// Worked order: a has 2 turns and b has 1, so dequeue gives a, b, a and then null once
		// every turn is used.
		assertEquals(1, AdQueue.dequeue().getAdId());
		assertEquals(2, AdQueue.dequeue().getAdId());
		assertEquals(1, AdQueue.dequeue().getAdId());
		assertNull(AdQueue.dequeue());
	}

	@Test
	public void noAdAnswerShowsNothing() {
		// With an empty inventory the answer reaches the listener as -1, and no child view is
		// added.
		SelrafenServer.inventory.clear();
		AdView view = banner();
		SelrafenTesting.await(() -> !told.isEmpty());
		assertEquals("[accept:-1]", told.toString());
		assertEquals(0, view.getChildCount());
	}

	@Test
	public void tooSoonAnswerWaitsItsShowTime() {
		SelrafenServer.minIntervalMillis = 60000;
		AdView view = banner();
		SelrafenTesting.await(() -> view.getChildCount() == 1);
		// after ad 1's 10 s the next request is answered -2, about 50 s to wait
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		SelrafenTesting.await(() -> told.size() == 2);
		assertEquals("[accept:1, accept:-2]", told.toString());
		// Dropping the interval does not shorten the wait already scheduled: 45 s later still only
		// two requests were made, and the 500 ms pause gives a stray request time to arrive.
		SelrafenServer.minIntervalMillis = 0;
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(45));
		SelrafenTesting.pause(500);
		assertEquals(2, SelrafenServer.adRequests.size());
		// At 10 + 45 + 20 s the wait is over, the third request is answered, and ad 2 becomes the
		// second child.
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
		SelrafenTesting.await(() -> view.getChildCount() == 2);
		assertEquals(3, SelrafenServer.adRequests.size());
		assertEquals(2, ((WebAd) view.getChildAt(1)).getAdData().getAdId());
	}

	@Test
	public void failedRequestReachesOnConnectFailed() {
		// The appended path makes the request fail with 404, which reaches OnConnectFailed as the
		// text 404.
		AdConfig.serverBase += "/gone";
		AdView view = banner();
		SelrafenTesting.await(() -> !told.isEmpty());
		assertEquals("[failed:404]", told.toString());
		assertEquals(0, view.getChildCount());
	}

	@Test
	public void parserRefusesMalformedAnswers() {
		// An unclosed head, a missing AdId and a non-numeric AdId each give null rather than a
		// partial record.
		assertNull(AdParser.parse("<AdHead><AdId>1</AdId>"));
		assertNull(AdParser.parse("<AdHead><ShowTime>5</ShowTime></AdHead>"));
		assertNull(AdParser.parse("<AdHead><AdId>x</AdId></AdHead>"));
		AdRecord r = AdParser.parse("<AdHead xmlns=\"http://tempuri.org/\"><AdId>4</AdId><ShowTime>9</ShowTime>"
				+ "<Turns>3</Turns><Width>320</Width><Height>50</Height><Uri>u</Uri></AdHead>");
		assertTrue(r.getAdId() == 4 && r.getShowTime() == 9 && r.getTurns() == 3 && r.getWidth() == 320
				&& r.getHeight() == 50 && "u".equals(r.getUri()));
	}

	@Test
	public void suspensionPutsBannerInPopupAndCloses() {
		android.widget.FrameLayout parent = new android.widget.FrameLayout(activity);
		activity.setContentView(parent);
		SuspensionAdView popup = new SuspensionAdView(activity, parent, 0, 10);
		popup.show();
		SelrafenTesting.await(popup::isShowing);
		assertTrue(popup.getContentView() instanceof AdView);
		int width = activity.getWindowManager().getDefaultDisplay().getWidth();
		assertEquals(width, popup.getWidth());
		// Height is 96 per 640 of width plus 2, capped at 100; a 480-wide screen gives 480*96/640
		// + 2 = 74.
		assertEquals(Math.min(100, (int) (width * 96f / 640 + 2)), popup.getHeight());
		popup.close();
		assertTrue(!popup.isShowing());
	}

	@Test
	public void fullAdCloseButtonHidesItWithoutListener() {
		AdViewFull full = new AdViewFull(activity);
		full.GetFullAd();
		SelrafenTesting.await(() -> full.getVisibility() == View.VISIBLE);
		// Child 1 is the close button; it hides the view even with no listener set.
		full.getChildAt(1).performClick();
		assertEquals(View.GONE, full.getVisibility());
	}

	@Test
	public void fullAdUnreadableAnswerEndsLoading() {
		// The /ad prefix returns an answer the full ad cannot read, and the static loading dialog
		// must still be dismissed.
		AdConfig.serverBase += "/ad";
		new AdViewFull(activity).GetFullAd();
		SelrafenTesting.await(() -> AdViewFull.loadingDialog != null && !AdViewFull.loadingDialog.isShowing());
		assertFalse(AdViewFull.loadingDialog.isShowing());
	}

	@Test
	public void hiddenWindowStopsLocationUpdates() {
		banner();
		new AdViewFull(activity);
		LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		// The banner and the full ad register location listeners; the window turning GONE removes
		// them all.
		assertFalse(Shadows.shadowOf(lm).getLocationUpdateListeners().isEmpty());
		View window = activity.getWindow().getDecorView();
		window.dispatchWindowVisibilityChanged(View.VISIBLE);
		window.dispatchWindowVisibilityChanged(View.GONE);
		assertTrue(Shadows.shadowOf(lm).getLocationUpdateListeners().isEmpty());
	}
}
