/*
 * Checks the offers-wall points balance against SelrafenPoints, which keeps balances and packages
 * per device id. init sets a fixed device id, rebuilds the AppOffersManager singleton and waits
 * for the two requests initSdk makes; other test classes reuse init and forgetSingletons. Local
 * points change at once while the server follows, and failed sends are kept in prefs until the
 * next initSdk.
 */
package com.selrafen;

import static com.selrafen.SelrafenTesting.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import standin.SelrafenPoints;

@RunWith(RobolectricTestRunner.class)
public class AppOffersManagerTest {
	/**
	 * Every test registers this device id, so balances and packages are keyed by it.
	 */
	static final String CID = "867530900000001";
	private Application app;
	private String base;
	private AppOffersManager offers;

	/** The offers wall as the app starts it, with a device id and the singletons made anew. */
	static AppOffersManager init(Application app) {
		shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId(CID);
		forgetSingletons();
		AppOffersManager offers = AppOffersManager.getInstance(app);
		offers.initSdk();
		await(() -> SelrafenPoints.requests.size() >= 2);
		return offers;
	}

	/** The SDK's singletons keep the context of the test that made them. */
	static void forgetSingletons() {
		// Reflection clears the static instance fields so that the next getInstance binds to the
		// current Application.
		ReflectionHelpers.setStaticField(AppOffersManager.class, "instance", null);
		ReflectionHelpers.setStaticField(AdActionDispatcher.class, "instance", null);
	}

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		base = SelrafenTesting.start();
		SelrafenPoints.reset();
		SelrafenPoints.balances.put(CID, 100L);
		offers = init(app);
	}

	@After
	public void tearDown() {
		SelrafenTesting.reset();
		forgetSingletons();
	}

	@Test
	public void pointsFollowTheServer() {
		await(() -> offers.getPoints() == 100);
		assertEquals(100, offers.getPoints());
		// initSdk registers the app's own package for this device.
		assertTrue(SelrafenPoints.packages.get(CID).contains(app.getPackageName()));

		assertTrue(offers.AddPoints(20));
		// The local count moves before the send completes, so 120 is read at once while the server
		// balance is awaited.
		assertEquals(120, offers.getPoints());
		await(() -> SelrafenPoints.balance(CID) == 120);
		assertEquals(120, SelrafenPoints.balance(CID));
		assertTrue(offers.spendPoints(30));
		await(() -> SelrafenPoints.balance(CID) == 90 && offers.getPoints() == 90);
		assertEquals(90, SelrafenPoints.balance(CID));
		assertEquals(90, offers.getPoints());

		// more than the balance, nothing, or no network: refused, nothing sent
		int calls = SelrafenPoints.requests.size();
		// 91 exceeds the balance of 90; a refused call returns false and sends nothing, as the
		// unchanged request count shows.
		assertFalse(offers.spendPoints(91));
		assertFalse(offers.AddPoints(0));
		// A null active network counts as offline, so every call below is refused and
		// showAppOffers starts nothing.
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		assertFalse(offers.AddPoints(5));
		assertFalse(offers.spendPoints(5));
		offers.showAppOffers();
		assertNull(shadowOf(app).getNextStartedActivity());
		assertEquals(90, offers.getPoints());
		assertEquals(calls, SelrafenPoints.requests.size());
	}

	@Test
	public void failedSendsAreKeptAndSentByTheNextInit() {
		await(() -> offers.getPoints() == 100);
		AdConfig.serverBase = "http://127.0.0.1:1"; // nothing listens there
		assertTrue(offers.AddPoints(10));
		// A failed add is kept in addPointNum; a failed spend is kept as a negative decPointNum.
		await(() -> AdUtils.getIntPref(app, "addPointNum") == 10);
		assertTrue(offers.spendPoints(4));
		await(() -> AdUtils.getIntPref(app, "decPointNum") == -4);
		assertEquals(10, AdUtils.getIntPref(app, "addPointNum"));
		assertEquals(-4, AdUtils.getIntPref(app, "decPointNum"));
		// Local points already hold 100 + 10 - 4 = 106, while the server still has 100.
		assertEquals(106, offers.getPoints());
		assertEquals(100, SelrafenPoints.balance(CID));

		AdConfig.serverBase = base;
		offers.initSdk();
		// The next initSdk sends both kept amounts; the server then has 106 and both prefs return
		// to 0.
		await(() -> SelrafenPoints.balance(CID) == 106 && AdUtils.getIntPref(app, "addPointNum") == 0
				&& AdUtils.getIntPref(app, "decPointNum") == 0);
		assertEquals(106, SelrafenPoints.balance(CID));
		assertEquals(0, AdUtils.getIntPref(app, "addPointNum") + AdUtils.getIntPref(app, "decPointNum"));
	}

	@Test
	public void showAppOffersOpensThePointView() {
		offers.showAppOffers();
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(AdBrowseActivity.class.getName(), intent.getComponent().getClassName());
		assertTrue(intent.getBooleanExtra("isPointView", false));
		String url = intent.getStringExtra("url");
		// The url is the assertion message, so a failure shows it; the key joins 0, 1001 and the
		// device id.
		assertTrue(url, url.startsWith(base + "/GetPoints.aspx?key=0_1001_" + CID + "&cid=" + CID + "&os=0&"));
		assertTrue(url, url.endsWith("&chal=nes") && !url.contains("{"));
	}
}
