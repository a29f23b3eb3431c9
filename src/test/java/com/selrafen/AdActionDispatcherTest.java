/*
 * Checks how a banner's action links become started activities and click reports. The click helper
 * sets the shared record's link, passes an action URL through WebAdClient as the WebView would,
 * and returns the activity the application was asked to start. Reports reach SelrafenServer from
 * other threads, so each test waits for their count before reading them.
 */
package com.selrafen;

import static com.selrafen.SelrafenTesting.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.SelrafenServer;

@RunWith(RobolectricTestRunner.class)
public class AdActionDispatcherTest {
	private Application app;
	private String base;
	private AdRecord record = new AdRecord();
	private WebAd ad;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		base = SelrafenTesting.start();
		// Clearing the singletons makes dispatch use this test's Application, not one left by an
		// earlier test.
		AppOffersManagerTest.forgetSingletons();
		record.setAdId(3);
		record.setUri(base + "/ad/3.html");
		record.setContent(base + "/report?adid=3");
		ad = new WebAd(app, record, false);
	}

	@After
	public void tearDown() {
		SelrafenTesting.reset();
		AppOffersManagerTest.forgetSingletons();
	}

	/** The banner's action link tapped, as its WebView would pass it on; the activity it starts. */
	private Intent click(String action, String link, int flag) {
		record.setLink(link);
		new WebAdClient(ad).shouldOverrideUrlLoading(ad, "http://127.0.0.1/action?adid=3&action=" + action + "&flag=" + flag);
		Intent started = shadowOf(app).getNextStartedActivity();
		// The activity is started from the application context rather than an activity, which
		// Android allows only with FLAG_ACTIVITY_NEW_TASK.
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		return started;
	}

	@Test
	public void telSmsAndVideoStartTheirIntents() {
		shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
		Intent call = click("tel", "10086", 1);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:10086", call.getDataString());
		// With CALL_PHONE denied, the same tel link falls back to ACTION_VIEW instead of placing
		// the call.
		shadowOf(app).denyPermissions(Manifest.permission.CALL_PHONE);
		assertEquals(Intent.ACTION_VIEW, click("tel", "10086", 1).getAction());

		Intent sms = click("sms", "10086", 1);
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:10086", sms.getDataString());
		// A blank link gives no number to address, so the sms action opens the message list by
		// MIME type instead.
		Intent inbox = click("sms", " ", 1);
		assertEquals(Intent.ACTION_VIEW, inbox.getAction());
		assertEquals("vnd.android-dir/mms-sms", inbox.getType());

		Intent video = click("video", "127.0.0.1:1/v.mp4", 1);
		assertEquals("http://127.0.0.1:1/v.mp4", video.getDataString());
		assertEquals("video/*", video.getType());

		// Five clicks above give five reports, the last from the video; these actions report
		// type=0, where http reports type=1.
		await(() -> SelrafenServer.reports.size() >= 5);
		assertEquals(5, SelrafenServer.reports.size());
		assertEquals("adid=3 adid=3&type=0&flag=1", SelrafenServer.reports.get(4));
	}

	@Test
	public void httpOpensTheBrowserAndFlagTwoKeepsTheClick() {
		Intent browse = click("http", base + "/landing/1", 1);
		assertEquals(AdBrowseActivity.class.getName(), browse.getComponent().getClassName());
		assertEquals(base + "/landing/1", browse.getStringExtra("url"));
		assertEquals(base + "/report?adid=3", browse.getStringExtra("feeuri"));
		assertEquals(3, browse.getIntExtra("adid", -1));
		assertEquals(1, browse.getIntExtra("flag", -1));

		// With flag 2 no feeuri goes to the browser; the ad id and fee link are stored instead as
		// one id|link line in the slots pref.
		Intent kept = click("http", base + "/landing/1", 2);
		assertEquals(base + "/landing/1", kept.getStringExtra("url"));
		assertFalse(kept.hasExtra("feeuri"));
		assertEquals("3|" + base + "/report?adid=3\n", AdUtils.getStringPref(app, "slots"));

		await(() -> SelrafenServer.reports.size() >= 2);
		// The two reports arrive from separate threads in no fixed order, so a TreeSet sorts them
		// before comparing.
		assertEquals("[adid=3 adid=3&type=1&flag=1, adid=3 adid=3&type=1&flag=2]",
				new java.util.TreeSet<String>(SelrafenServer.reports).toString());
	}
}
