/*
 * Runs JuDianAdapter rations inside an AdsMogoLayout against JuAdServer and checks the ad shown,
 * the first request's query, the core's reports and the close button. Each test must call
 * showBanner first. It points JuAd at the server, installs one type-2 ration per key, builds the
 * layout in a new activity and waits until a JuAdView shows an ad. tearDown puts the rations back
 * and clears JuAd's statics through JuAdTesting.
 */
package com.adsmogo.adapters.sdk;

import static com.huawei.juad.android.JuAdTesting.find;
import static com.huawei.juad.android.JuAdTesting.reports;
import static com.huawei.juad.android.JuAdTesting.shownAd;
import static com.huawei.juad.android.JuAdTesting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigCenter;
import com.adsmogo.model.obj.Ration;
import com.huawei.juad.android.JuAdTesting;
import com.huawei.juad.android.JuAdView;
import com.huawei.juad.android.JuAdWebView;
import com.huawei.juad.android.util.JuAdUtil;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.JuAdServer;

@RunWith(RobolectricTestRunner.class)
public class JuDianAdapterTest {
    private AdsMogoLayout layout;
    private JuAdView view;

    @After
    public void tearDown() {
        AdsMogoConfigCenter.rations = AdsMogoConfigCenter.load();
        JuAdTesting.tearDown(view);
    }

    /** Runs the rations with the given keys until a JuAd banner shows, and plays its page having loaded. */
    private void showBanner(int firstAd, String... keys) throws Exception {
        // firstAd picks the ad the server answers with first: 1 gives JuAd One and 2 gives JuAd
        // Two in the tests below.
        JuAdTesting.setUp(firstAd);
        Ration[] rations = new Ration[keys.length];
        for (int i = 0; i < keys.length; i++) {
            rations[i] = new Ration("JuDianAdapter", "JuDian", keys[i], 2);
        }
        AdsMogoConfigCenter.rations = Arrays.asList(rations);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        layout = new AdsMogoLayout(activity, "mogo-1");
        // Gives the banner a window; JuAdViewTest shows that the view's timer ends once the view
        // leaves its window.
        activity.setContentView(layout);
        waitFor("a banner", new Callable<Boolean>() {
            public Boolean call() {
                // Kept in the field so that tearDown can take this view's window away.
                view = find(layout, JuAdView.class);
                return view != null && shownAd(view) != null;
            }
        });
        WebView webView = find(view, JuAdWebView.class);
        // Robolectric's WebView loads nothing, so the page-finished callback is played by hand.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "about:blank");
    }

    @Test
    public void servesBannerFromServerWithFrameAndCloseButton() throws Exception {
        showBanner(1, "juad-1001");
        assertEquals("JuAd One", shownAd(view));
        // The query must carry the key as ADID, the ad view's height and width, a device id of 32
        // upper-case hex digits and the SDK version; v must be non-empty and NT may be empty.
        assertTrue(JuAdServer.requests.get(0), JuAdServer.requests.get(0).matches("ADID=juad-1001&v=[^&]+&SzLen="
                + JuAdUtil.getAdViewHeight() + "&SzWid=" + JuAdUtil.getAdViewWidth()
                + "&NT=[^&]*&DeviceID=[0-9A-F]{32}&sdk_version=" + JuAdUtil.SDK_VERSION));
        assertEquals(Arrays.asList("success:67"), layout.getAdsMogoCore().reports);

        ImageButton close = find(view, ImageButton.class);
        assertEquals(View.VISIBLE, close.getVisibility());
        // The close button's parent carries a background, which is the frame named in the test.
        assertNotNull(((View) close.getParent()).getBackground());
        close.performClick();
        // INVISIBLE, not GONE, so the banner keeps its space in the layout.
        assertEquals(View.INVISIBLE, view.getVisibility());
        waitFor("close report", new Callable<Boolean>() {
            public Boolean call() {
                return reports().contains("closeBanner");
            }
        });
    }

    @Test
    public void noAdFailsToNextRationWhoseAdHidesCloseButton() throws Exception {
        showBanner(2, JuAdServer.NO_AD_KEY, "juad-1001");
        assertEquals("JuAd Two", shownAd(view));
        // The NO_AD_KEY ration yields fail, and the next ration's banner then yields success:67.
        assertEquals(Arrays.asList("fail", "success:67"), layout.getAdsMogoCore().reports);
        assertEquals(View.INVISIBLE, find(view, ImageButton.class).getVisibility());
    }
}
