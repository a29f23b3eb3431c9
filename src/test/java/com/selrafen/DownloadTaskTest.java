/*
 * Follows an app offer from tap to install: progress notifications, the install intent for the
 * saved APK, click and download reports, and the package-added broadcast that tells SelrafenPoints
 * of the install. The download posts progress to the main looper from another thread, so
 * runDownload steps that looper one task at a time and reads the notification texts after each
 * step, until the install activity starts. A port with no listener or a 404 ends in a failure
 * toast and notification, with no install.
 */
package com.selrafen;

import static com.selrafen.SelrafenTesting.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebView;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.SelrafenPoints;
import standin.SelrafenServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadTaskTest {
	private Application app;
	private String base;
	/**
	 * Every notification text seen, in order, across all the tasks runDownload ran.
	 */
	private final List<String> notified = new ArrayList<String>();

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		base = SelrafenTesting.start();
		SelrafenPoints.reset();
		// External storage is marked mounted for the downloads these tests run.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AppOffersManagerTest.forgetSingletons();
	}

	@After
	public void tearDown() {
		SelrafenTesting.reset();
		AppOffersManagerTest.forgetSingletons();
	}

	/** Runs the main looper one task at a time until an activity is started, noting each notification's text. */
	private Intent runDownload() {
		// A 10 s real-time limit; if no activity starts by then the result is null and the
		// caller's next use of it fails.
		long end = System.currentTimeMillis() + 10000;
		Intent started = null;
		while (started == null && System.currentTimeMillis() < end) {
			// An idle looper means nothing is queued yet, so the loop sleeps 20 ms rather than
			// spinning.
			if (shadowOf(Looper.getMainLooper()).isIdle()) {
				sleep();
			} else {
				// One task at a time lets each progress notification be read before a later one
				// replaces or clears it.
				shadowOf(Looper.getMainLooper()).runOneTask();
				for (Notification n : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications())
					notified.add(String.valueOf(shadowOf(n).getContentText()));
			}
			started = shadowOf(app).getNextStartedActivity();
		}
		return started;
	}

	private static void sleep() {
		try {
			Thread.sleep(20);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	@Test
	public void offersWallAppIsDownloadedInstalledAndReported() throws Exception {
		AppOffersManager offers = AppOffersManagerTest.init(app);
		offers.showAppOffers();
		Intent intent = shadowOf(app).getNextStartedActivity();
		AdBrowseActivity activity = Robolectric.buildActivity(AdBrowseActivity.class, intent).setup().get();
		// the WebView's part: the offers page from the stand-in, its offer link tapped
		String page;
		// The WebView here loads nothing, so the page is fetched directly to find the offer's
		// sdkaction link.
		try (InputStream in = new URL(intent.getStringExtra("url")).openStream()) {
			page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		Matcher link = Pattern.compile("href=\"(http://127.0.0.1/sdkaction[^\"]*)\"").matcher(page);
		assertTrue(page, link.find());
		WebView web = activity.webView;
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link.group(1));

		Intent install = runDownload();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(Uri.parse(install.getDataString()).getPath());
		assertEquals("offer.apk", apk.getName());
		assertEquals(SelrafenPoints.APK.length, apk.length());
		// The first text is a progress percentage, and by the time the install intent is out no
		// notification remains.
		assertTrue(notified.toString(), notified.size() > 0 && notified.get(0).matches("下载了 \\d+%"));
		assertTrue(shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
		// the click is reported now and kept for AdView to report again
		await(() -> SelrafenServer.reports.size() > 0);
		// flag=2 keeps the click, so besides the report, the slots pref now starts with the ad id
		// and fee link.
		assertEquals("adid=7&flag=2 adid=7&type=1&flag=2", SelrafenServer.reports.get(0));
		assertTrue(AdUtils.getStringPref(app, "slots").startsWith("7|" + base + "/report?adid=7&flag=2"));

		// the package manager tells the install: reported once, receiver gone
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + SelrafenPoints.OFFER_PACKAGE)));
		// The receiver answers the package-added broadcast by reporting the package once, then
		// unregistering itself.
		await(() -> SelrafenPoints.OFFER_PACKAGE.equals(SelrafenPoints.packages.get(AppOffersManagerTest.CID)));
		assertEquals(SelrafenPoints.OFFER_PACKAGE, SelrafenPoints.packages.get(AppOffersManagerTest.CID));
		assertTrue(shadowOf(app).getRegisteredReceivers().stream()
				.noneMatch(r -> r.broadcastReceiver instanceof ApkInstallBroadcastreceiver));
	}

	@Test
	public void bannerAppActionReportsClickAndDownloadAndFailsWithoutServer() {
		AdRecord record = new AdRecord();
		record.setAdId(2);
		record.setUri(base + "/ad/2.html");
		record.setLink(base + "/apk/selrafen_demo.apk");
		record.setContent(base + "/report?adid=2");
		WebAd ad = new WebAd(app, record, false);
		WebAdClient client = new WebAdClient(ad);
		client.shouldOverrideUrlLoading(ad, "http://127.0.0.1/action?adid=2&action=app&flag=1");
		// a second click while it downloads starts nothing
		client.shouldOverrideUrlLoading(ad, "http://127.0.0.1/action?adid=2&action=app&flag=1");
		// The second click's only effect is this toast, which names the file taken from the link.
		assertEquals("selrafen_demo.apk正在下载中...", ShadowToast.getTextOfLatestToast());

		Intent install = runDownload();
		// The APK is saved under an lsense folder with the link's file name.
		assertTrue(install.getDataString().endsWith("/lsense/selrafen_demo.apk"));
		await(() -> SelrafenServer.reports.size() == 2);
		// The app action reports the click as type=1 and the finished download as type=2.
		assertEquals("[adid=2 adid=2&type=1&flag=1, adid=2 adid=2&type=2&flag=1]",
				new TreeSet<String>(SelrafenServer.reports).toString());

		// nothing to download from: failure told, no install, no download report
		record.setLink("http://127.0.0.1:1/apk/gone.apk");
		// Port 1 has no listener, so this download fails.
		client.shouldOverrideUrlLoading(ad, "http://127.0.0.1/action?adid=2&action=app&flag=1");
		await(() -> "下载失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedActivity());
		Notification failed = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
		assertEquals("下载失败", String.valueOf(shadowOf(failed).getContentText()));
		// A failed download no longer counts as running for its link.
		assertFalse(DownloadTask.isRunning(record.getLink()));
		await(() -> SelrafenServer.reports.size() >= 3);
		// The click is still reported as type=1, but no type=2 follows, so there are three reports
		// in all.
		assertEquals("adid=2 adid=2&type=1&flag=1", SelrafenServer.reports.get(2));
		assertEquals(3, SelrafenServer.reports.size());
	}

	@Test
	public void notFoundAnswerFailsWithoutInstall() {
		// A 404 fails the task the same way as an unreachable host.
		new DownloadTask(app, base + "/gone/missing.apk", "missing.apk").execute();
		await(() -> "下载失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
