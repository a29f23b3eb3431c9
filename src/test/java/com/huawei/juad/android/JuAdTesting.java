/*
 * Static helpers that the JuAd tests share. setUp and tearDown bracket each test: setUp runs
 * before any JuAdView is built, so its requests go to JuAdServer, and tearDown runs after. The
 * waiting, view search and report parsing read the main looper, the view tree and the server's
 * recorded queries.
 */
package com.huawei.juad.android;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.huawei.juad.android.data.AdActionInfoMap;
import com.huawei.juad.android.manager.DownloadManager;
import com.huawei.juad.android.util.JuAdUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.JuAdServer;

/** Shared set-up for the JuAd tests: the stand-in server and JuAd's static state. */
public class JuAdTesting {
    public static void setUp(int firstAd) throws Exception {
        JuAdUtil.AD_SERVER_URL = JuAdServer.start();
        JuAdServer.reset(firstAd);
    }

    /** Takes the view's window away, so that its pending rotation requests nothing more, and clears JuAd's statics. */
    public static void tearDown(JuAdView view) {
        if (view != null) {
            view.dispatchWindowVisibilityChanged(View.GONE);
        }
        // These fields are static, so values that one test leaves can reach the next; each is set
        // back here.
        JuAdUtil.AD_SERVER_URL = "";
        JuAdUtil.openByOutSide = false;
        JuAdUtil.cachedPositionInfo = null;
        JuAdView.reportUrl = "";
        AdActionInfoMap.getAdInfoHashMap().clear();
        DownloadManager.hasAppListener = false;
        DownloadManager.appListenerBroadcast = null;
    }

    /** Runs the main looper until the condition holds, for at most 10 s. */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // Each turn runs the due main-looper tasks, tests the condition, then sleeps 20 ms so
        // server threads can progress. The deadline is checked after the condition, so a condition
        // met late still passes.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what + "; reports " + JuAdServer.reports);
            }
            Thread.sleep(20);
        }
    }

    /**
     * Searches depth-first, checking the view itself before its children, and returns the first
     * match in child order, or null.
     */
    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The name of the ad on show in the view, or null. */
    public static String shownAd(JuAdView view) {
        JuAdWebView webView = find(view, JuAdWebView.class);
        if (webView == null || shadowOf(webView).getLastLoadDataWithBaseURL() == null) {
            return null;
        }
        String data = shadowOf(webView).getLastLoadDataWithBaseURL().data;
        // Takes the text from JuAd up to the first closing div, so a page holding <div>JuAd
        // One</div> gives JuAd One; a page lacking either marker makes substring throw.
        return data.substring(data.indexOf("JuAd "), data.indexOf("</div>"));
    }

    /** The types of the reports received. */
    public static List<String> reports() {
        List<String> types = new ArrayList<String>();
        // Reading holds the list's lock, so a writer that locks the same list cannot change it
        // mid-loop.
        synchronized (JuAdServer.reports) {
            for (String query : JuAdServer.reports) {
                // Keeps everything after type=, so a=1&type=action gives action; type must
                // therefore be the last parameter.
                types.add(query.substring(query.indexOf("type=") + 5));
            }
        }
        return types;
    }
}
