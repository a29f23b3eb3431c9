/*
 * Exercises JuAdView and BrowserActivity directly against JuAdServer under Robolectric. It covers
 * which ad is shown, where clicks lead, the download and install flow, the view's timer and
 * window, asset reading, the refresh bound and the flip animations. showAd is the usual start: it
 * readies the server, builds a host activity, fakes its running processes, attaches a JuAdView
 * with key k1 and requests until an ad shows. Tests that wait on reports poll through
 * JuAdTesting.waitFor, since the server answers on other threads; tearDown always detaches the
 * view and clears JuAd's statics.
 */
package com.huawei.juad.android;

import static com.huawei.juad.android.JuAdTesting.find;
import static com.huawei.juad.android.JuAdTesting.reports;
import static com.huawei.juad.android.JuAdTesting.shownAd;
import static com.huawei.juad.android.JuAdTesting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Camera;
import android.net.Uri;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.webkit.WebView;

import com.huawei.juad.android.anim.AnimationType;
import com.huawei.juad.android.data.AdActionInfoMap;
import com.huawei.juad.android.util.JuAdFileHelper;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.apache.cordova.CordovaWebView;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;

import standin.JuAdServer;

@RunWith(RobolectricTestRunner.class)
public class JuAdViewTest {
    private Activity host;
    private JuAdView view;

    @After
    public void tearDown() {
        JuAdTesting.tearDown(view);
    }

    private void showAd(int firstAd, String expected, String... running) throws Exception {
        JuAdTesting.setUp(firstAd);
        host = Robolectric.buildActivity(Activity.class).setup().get();
        // host must be set before setRunning, which reads its package name and activity service.
        setRunning(running);
        // Built after setUp, so the view's requests go to the server just started.
        view = new JuAdView(host, "k1");
        host.setContentView(view);
        view.requestAd();
        waitFor("an ad", new Callable<Boolean>() {
            public Boolean call() {
                return shownAd(view) != null;
            }
        });
        assertEquals(expected, shownAd(view));
    }

    private void setRunning(String... running) {
        // The list always begins with this app as pid 1, then each given package with pids from 2
        // upwards: setRunning(p) gives this app at 1 and p at 2.
        ActivityManager.RunningAppProcessInfo[] processes = new ActivityManager.RunningAppProcessInfo[running.length + 1];
        processes[0] = new ActivityManager.RunningAppProcessInfo(host.getPackageName(), 1, null);
        for (int i = 0; i < running.length; i++) {
            processes[i + 1] = new ActivityManager.RunningAppProcessInfo(running[i], 2 + i, null);
        }
        shadowOf((ActivityManager) host.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Arrays.asList(processes));
    }

    @Test
    public void adOfRunningAppIsSkipped() throws Exception {
        // With APK_PACKAGE listed as running, the first ad is passed over, and a second request
        // brings JuAd Two.
        showAd(1, "JuAd Two", JuAdServer.APK_PACKAGE);
        assertEquals(2, JuAdServer.requests.size());
    }

    @Test
    public void hiad2extAdOpensInOutsideBrowser() throws Exception {
        showAd(3, "JuAd Three");
        WebView webView = find(view, JuAdWebView.class);
        // The override returns true, taking the load away from the web view, and starts an
        // ACTION_VIEW for the landing URL.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, JuAdServer.landingUrl(3)));
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(JuAdServer.landingUrl(3), intent.getDataString());
    }

    @Test
    public void clickOpensBrowserActivityWhichReportsActionDownloadsAndInstalls() throws Exception {
        showAd(1, "JuAd One");
        WebView webView = find(view, JuAdWebView.class);
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, JuAdServer.landingUrl(1));
        Intent browse = shadowOf(host).getNextStartedActivity();
        // For ad 1, the landing URL opens BrowserActivity instead of an outside browser.
        assertEquals(BrowserActivity.class.getName(), browse.getComponent().getClassName());

        // Built from the started intent, the browser loads the landing URL in its web view.
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, browse).setup().get();
        WebView appView = find(browser.getWindow().getDecorView(), WebView.class);
        assertEquals(JuAdServer.landingUrl(1), shadowOf(appView).getLastLoadedUrl());
        // Following the action URL inside the browser makes the server receive an action report.
        shadowOf(appView).getWebViewClient().shouldOverrideUrlLoading(appView, JuAdServer.actionUrl(1));
        waitFor("action report", new Callable<Boolean>() {
            public Boolean call() {
                return reports().contains("action");
            }
        });

        // The download goes to a relative sdcard folder under the working directory; that folder
        // is removed afterwards only if this test created it.
        File sdcard = new File("sdcard");
        boolean madeSdcard = sdcard.mkdir();
        final File apk = new File("sdcard/juadDownload/juad_demo.apk");
        try {
            // The MIME type marks an APK, and the length is the served file's length, which the
            // written file must match.
            shadowOf(appView).getDownloadListener().onDownloadStart(JuAdServer.actionUrl(1), "", "",
                    "application/vnd.android.package-archive", JuAdServer.apk().length);
            NotificationManager notifications = (NotificationManager) host.getSystemService(Context.NOTIFICATION_SERVICE);
            // Notification 18 is up while the download runs and is cleared once the install intent
            // starts.
            assertNotNull(shadowOf(notifications).getNotification(18));
            waitFor("install request", new Callable<Boolean>() {
                public Boolean call() {
                    return shadowOf(host).peekNextStartedActivity() != null;
                }
            });
            Intent install = shadowOf(host).getNextStartedActivity();
            assertEquals(Uri.fromFile(apk), install.getData());
            assertEquals("application/vnd.android.package-archive", install.getType());
            assertEquals(JuAdServer.apk().length, apk.length());
            assertNull(shadowOf(notifications).getNotification(18));
            // The finished download ends the ad's download task, which is found under the static
            // reportUrl.
            assertFalse(AdActionInfoMap.getAdInfoHashMap().get(JuAdView.reportUrl).getHasDownloadTask());
        } finally {
            apk.delete();
            new File("sdcard/juadDownload").delete();
            if (madeSdcard) {
                sdcard.delete();
            }
        }

        // The package is listed as running before the added-package broadcast. Main-looper tasks
        // delayed by up to one second then run, and the test waits for the install and run
        // reports.
        setRunning(JuAdServer.APK_PACKAGE);
        host.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + JuAdServer.APK_PACKAGE)));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        waitFor("install and run reports", new Callable<Boolean>() {
            public Boolean call() {
                return reports().containsAll(Arrays.asList("install", "run"));
            }
        });
    }

    @Test
    public void browserWhiteListsOnlyTheAdPagesHost() throws Exception {
        Intent browse = new Intent().putExtra("url", "http://127.0.0.1:8080/page/1");
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, browse).setup().get();
        // Only the host is white-listed, with no port or path.
        assertEquals(Arrays.asList("127.0.0.1"), find(browser.getWindow().getDecorView(), CordovaWebView.class).whiteList);
    }

    @Test
    public void downloadWithoutAnAdViewFailsWithoutCrashing() throws Exception {
        // With both statics cleared, no ad view is known; the download must neither throw nor put
        // up notification 18.
        JuAdView.activityReference = null;
        JuAdView.iAdDownloadListener = null;
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class,
                new Intent().putExtra("url", "http://127.0.0.1/page/1")).setup().get();
        WebView appView = find(browser.getWindow().getDecorView(), WebView.class);
        shadowOf(appView).getDownloadListener().onDownloadStart("http://127.0.0.1/apk/juad_demo.apk", "", "",
                "application/vnd.android.package-archive", 100);
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf((NotificationManager) browser.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(18));
    }

    @Test
    public void failedDownloadEndsTheAdsDownloadTask() throws Exception {
        showAd(1, "JuAd One");
        Intent browse = new Intent().putExtra("url", JuAdServer.landingUrl(1));
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, browse).setup().get();
        WebView appView = find(browser.getWindow().getDecorView(), WebView.class);
        // The .missing suffix makes this download fail.
        shadowOf(appView).getDownloadListener().onDownloadStart(JuAdServer.actionUrl(1) + ".missing", "", "",
                "application/vnd.android.package-archive", 100);
        // The task flag is set as soon as the download starts, before it fails.
        assertTrue(AdActionInfoMap.getAdInfoHashMap().get(JuAdView.reportUrl).getHasDownloadTask());
        final NotificationManager notifications = (NotificationManager) host.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor("download failure", new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(notifications).getNotification(18) == null;
            }
        });
        // else the banner stays held when its window is shown again
        assertFalse(AdActionInfoMap.getAdInfoHashMap().get(JuAdView.reportUrl).getHasDownloadTask());
    }

    @Test
    public void leavingTheWindowEndsTheTimerAndAViewAttachedAgainRotates() throws Exception {
        // Threads that existed before the ad are excluded, so the Timer- thread found is the one
        // started for this view; java.util.Timer names its threads Timer-N.
        Set<Thread> before = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
        showAd(1, "JuAd One");
        Thread timer = null;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(thread) && thread.getName().startsWith("Timer-")) {
                timer = thread;
            }
        }
        // Replacing the content detaches the view, which must end the timer thread within 5 s.
        host.setContentView(new View(host));
        timer.join(5000);
        assertFalse(timer.isAlive());

        host.setContentView(view);
        // a device's window tells an attached view that it is visible; Robolectric's does not
        view.dispatchWindowVisibilityChanged(View.VISIBLE);
        waitFor("the next ad", new Callable<Boolean>() {
            public Boolean call() {
                return "JuAd Two".equals(shownAd(view));
            }
        });
    }

    @Test
    public void ninePatchIsReadFromTheAssetRoot() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Robolectric lists the asset root with each file's folder, so this name is a root entry here
        assertNotNull(JuAdFileHelper.getImageFromAssetFile(activity, null, "ad/juad_close.9.png"));
    }

    @Test
    public void refreshIntervalIsKeptWithin30To300Seconds() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // refreshInterval is private, so it is read by reflection; it holds a long, so the
        // expected values are Long, and a plain int would not be equal.
        Field interval = JuAdView.class.getDeclaredField("refreshInterval");
        interval.setAccessible(true);
        // The third constructor argument is clamped: 5 rises to 30, 120 stays, and 1000 falls to
        // 300.
        assertEquals(30L, interval.get(new JuAdView(activity, "k1", 5)));
        assertEquals(120L, interval.get(new JuAdView(activity, "k1", 120)));
        assertEquals(300L, interval.get(new JuAdView(activity, "k1", 1000)));
    }

    /** Records the axes that the camera is turned about. */
    @Implements(Camera.class)
    public static class ShadowAxisCamera {
        static final StringBuilder axes = new StringBuilder();

        @Implementation
        protected void rotateX(float degrees) {
            axes.append('X');
        }

        @Implementation
        protected void rotateY(float degrees) {
            axes.append('Y');
        }
    }

    @Test
    @Config(shadows = ShadowAxisCamera.class)
    public void flipAnimationsTurnAboutTheAxesTheyName() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new JuAdView(activity, "k1");
        assertEquals("X", flipAxes(AnimationType.ROTATE_HORIZONTAL_AXIS));
        assertEquals("Y", flipAxes(AnimationType.ROTATE_VERTICAL_AXIS));
    }

    private String flipAxes(AnimationType type) {
        ShadowAxisCamera.axes.setLength(0);
        // animateAndSwapWebView sets the first-half animation that is read back on the next line.
        new AnimationController(view, null).animateAndSwapWebView(type);
        Animation first = view.getAnimFirstHalf();
        // Sizes the animation for a 320 by 50 view and parent, which initialize must do before any
        // transformation.
        first.initialize(320, 50, 320, 50);
        // One transformation at time 0 runs the camera rotation once, so the recorded letters name
        // the axes that were turned.
        first.getTransformation(0, new Transformation());
        return ShadowAxisCamera.axes.toString();
    }
}
