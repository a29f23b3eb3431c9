/*
 * Drives AdBrowseActivity through its WebView callbacks, because the Robolectric WebView loads
 * nothing itself. The loaded helper plays a finished load by pushing the last requested URL into
 * the shadow history and calling onPageStarted and onPageFinished, and tap first offers a link to
 * the client. The tests then read the activity's buttons, URL bar, progress bar and loading
 * dialog, and check which special links report clicks or finish the activity.
 */
package com.selrafen;

import static com.selrafen.SelrafenTesting.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import standin.SelrafenServer;

@RunWith(RobolectricTestRunner.class)
public class AdBrowseActivityTest {
	private Application app;
	private String base;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		base = SelrafenTesting.start();
		AppOffersManagerTest.forgetSingletons();
	}

	@After
	public void tearDown() {
		SelrafenTesting.reset();
		AppOffersManagerTest.forgetSingletons();
	}

	/**
	 * Starts the activity with the page in the url extra and isPointView set; setup takes it
	 * through create, start and resume.
	 */
	private AdBrowseActivity open(String url, boolean pointView) {
		Intent intent = new Intent(app, AdBrowseActivity.class).putExtra("url", url).putExtra("isPointView", pointView);
		return Robolectric.buildActivity(AdBrowseActivity.class, intent).setup().get();
	}

	/** The WebView's part: the last page asked for loads. */
	private static void loaded(WebView web) {
		ShadowWebView shadow = shadowOf(web);
		String url = shadow.getLastLoadedUrl();
		// Pushing the entry is what makes canGoBack true once a second page has loaded.
		shadow.pushEntryToHistory(url);
		shadow.getWebViewClient().onPageStarted(web, url, null);
		shadow.getWebViewClient().onPageFinished(web, url);
	}

	/** The WebView's part: a link is tapped and what it asks for loads. */
	private static void tap(WebView web, String url) {
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
		loaded(web);
	}

	private static boolean shows(View button, android.graphics.Bitmap image) {
		// Icons are matched by identity against the activity's static bitmaps; the casts throw if
		// the button is not a QuickShortcut holding a BitmapDrawable.
		return ((BitmapDrawable) ((QuickShortcut) button).getDrawable()).getBitmap() == image;
	}

	@Test
	public void buttonsUrlBarAndProgress() {
		AdBrowseActivity a = open("127.0.0.1:1/start", false);
		WebView web = a.webView;
		ShadowWebView shadow = shadowOf(web);
		assertEquals("http://127.0.0.1:1/start", shadow.getLastLoadedUrl());
		loaded(web);
		// With one page in history there is nothing to go back to.
		assertFalse(a.backButton.isEnabled());

		// a tapped link loads in the view itself
		assertFalse(shadow.getWebViewClient().shouldOverrideUrlLoading(web, base + "/landing/1"));
		// The client returned false above and left the link to the WebView, so the test loads it
		// by hand.
		web.loadUrl(base + "/landing/1");
		loaded(web);
		assertEquals(base + "/landing/1", a.urlEdit.getText().toString());
		assertTrue(a.backButton.isEnabled() && shows(a.backButton, AdBrowseActivity.backSelectBitmap));
		assertFalse(a.forwardButton.isEnabled());
		a.findViewById(R.id.back).performClick();
		assertEquals(1, shadow.getGoBackInvocations());
		// The shadow's goBack fires no callback, so onPageFinished is called here to make the
		// activity re-read back and forward state and swap their icons.
		shadow.getWebViewClient().onPageFinished(web, "http://127.0.0.1:1/start");
		assertTrue(a.forwardButton.isEnabled() && shows(a.forwardButton, AdBrowseActivity.forwardSelectBitmap));
		assertTrue(shows(a.backButton, AdBrowseActivity.backNormalBitmap));
		a.findViewById(R.id.forward).performClick();
		assertEquals(1, shadow.getGoForwardInvocations());
		int reloads = shadow.getReloadInvocations();
		a.findViewById(R.id.refresh).performClick();
		assertEquals(reloads + 1, shadow.getReloadInvocations());

		// url bar: enter or the search button loads what was typed
		a.urlEdit.setText("127.0.0.1:1/typed");
		a.urlEdit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		assertEquals("http://127.0.0.1:1/typed", shadow.getLastLoadedUrl());
		a.urlEdit.setText("https://127.0.0.1:1/searched");
		a.findViewById(R.id.refresh2).performClick();
		assertEquals("https://127.0.0.1:1/searched", shadow.getLastLoadedUrl());

		shadow.getWebChromeClient().onProgressChanged(web, 40);
		assertEquals(40, a.progressBar.getProgress());
		assertEquals(View.VISIBLE, a.progressBar.getVisibility());
		// Progress at 100 hides the bar; a lower value shows it with that value.
		shadow.getWebChromeClient().onProgressChanged(web, 100);
		assertEquals(View.GONE, a.progressBar.getVisibility());

		a.findViewById(R.id.exit).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void sdkActionOpensTheAdBackKeyReturnsAndCloseFinishes() {
		AdBrowseActivity a = open(base + "/landing/1", true);
		WebView web = a.webView;
		// without an opened ad the back key leaves
		shadowOf(web).setCanGoBack(true);
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(a.isFinishing());

		a = open(base + "/landing/1", true);
		web = a.webView;
		loaded(web);
		tap(web, "http://127.0.0.1/sdkaction?adid=8&action=http&actdata=" + base + "/landing/8&feeuri=" + base
				+ "/report?adid=8&flag=1");
		// The sdkaction link loads its actdata page in this same view; its feeuri report arrives
		// later, hence the await.
		assertEquals(base + "/landing/8", shadowOf(web).getLastLoadedUrl());
		await(() -> SelrafenServer.reports.size() > 0);
		assertEquals("[adid=8&flag=1 adid=8&type=1&flag=1]", SelrafenServer.reports.toString());
		// Once an ad has been opened, the back key steps back in the WebView instead of leaving.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertFalse(a.isFinishing());
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1/close");
		assertTrue(a.isFinishing());
	}

	@Test
	public void pointViewShowsLoadingUntilThePageIsThere() {
		AdBrowseActivity a = open(base + "/GetPoints.aspx?key=k", true);
		WebView web = a.webView;
		WebViewClient client = shadowOf(web).getWebViewClient();
		assertTrue(client instanceof AdBrowseWebClient);
		// Opening a point view stores 1 in the offerPosition pref.
		assertEquals(1, AdUtils.getIntPref(app, "offerPosition"));
		assertEquals(base + "/GetPoints.aspx?key=k", shadowOf(web).getLastLoadedUrl());
		assertTrue(a.loadingDialog.isShowing());
		loaded(web);
		assertFalse(a.loadingDialog.isShowing());

		// a plain link loads with a new loading dialog
		tap(web, base + "/landing/1");
		assertEquals(base + "/landing/1", shadowOf(web).getLastLoadedUrl());
		// tap finished the page, so the dialog shown for it is closed again.
		assertFalse(a.loadingDialog.isShowing());
		// Offering a link without a finished load leaves the dialog up, and the latest dialog is
		// the activity's own.
		client.shouldOverrideUrlLoading(web, base + "/landing/2");
		assertSame(a.loadingDialog, ShadowDialog.getLatestDialog());
		assertTrue(a.loadingDialog.isShowing());

		// An error for the page being loaded ends in the failure toast.
		client.onReceivedError(web, -2, "failed", base + "/landing/2");
		assertEquals("加载失败", ShadowToast.getTextOfLatestToast());
		client.shouldOverrideUrlLoading(web, "http://127.0.0.1/close");
		assertTrue(a.isFinishing());
	}
}
