/*
 * Shows rotating banner ads inside this layout. A single-thread scheduler starts a request, the
 * Handler hands it to an AsyncTask, and the ad data is parsed from "HIAD.name=value;" fields. The
 * ad is then shown in a web view inside a framed container, with an entry animation. Each shown ad
 * schedules the next request after the refresh interval. The hasWindow and isScheduled flags,
 * driven by window events and the close button, decide whether the cycle stops or restarts. Static
 * fields hold the latest report URL, the last built view as download listener, and its context, so
 * all instances share them.
 */
package com.huawei.juad.android;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.drawable.NinePatchDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.huawei.juad.android.adInterface.IAdDownloadListener;
import com.huawei.juad.android.anim.AnimationType;
import com.huawei.juad.android.data.AdActionInfo;
import com.huawei.juad.android.data.AdActionInfoMap;
import com.huawei.juad.android.manager.DownloadManager;
import com.huawei.juad.android.manager.JuAdManager;
import com.huawei.juad.android.util.JuAdFileHelper;
import com.huawei.juad.android.util.JuAdLog;
import com.huawei.juad.android.util.JuAdUtil;

import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 广告view接口
 */
public final class JuAdView extends RelativeLayout implements IAdDownloadListener, View.OnClickListener {
    /**
     * The constants below are fixed "op" values substituted into the report URL, or the prefix and
     * marker strings searched for in the ad data.
     */
    private static final String TAG = "JuAdView";

    private static final String RUN = "run";

    private static final String INSTALL = "install";

    private static final String ACTION = "action";

    private static final String REPLACECHAR = "@actionType";

    private static final String CLOSE = "closeBanner";

    /**
     * Set only by initAd, so it stays null when the XML constructor gets null attrs.
     */
    private Context context;

    /**
     * The app key, passed to JuAdManager, InitRunnable and JuAdWebView.
     */
    private String key = "";

    // 经纬度更新间隔：1小时
    private static final int UPDATE_LOCATION_INTERVAL = 60 * 60 * 1000;

    /**
     * Bound to the looper of the thread that builds the view, so posted work runs there, not on
     * the scheduler's thread.
     */
    private final Handler handler = new Handler();

    /**
     * Replaced by a fresh one-thread pool on every schedule, after the old one is shut down, so at
     * most one request or rotation is pending.
     */
    private ScheduledExecutorService scheduler = null;

    /**
     * Delay in seconds between shown ads. The constructors clamp it to 30..300 through
     * getRefreshInterval.
     */
    private long refreshInterval = 30;

    private JuAdWebView webview;

    private Animation animFirstHalf, animSecHalf;

    private Map<Integer, AnimationType> animationMap = new HashMap<Integer, AnimationType>();

    /**
     * True while a request or rotation is pending or running. When false, a VISIBLE window event
     * may start a new cycle.
     */
    private boolean isScheduled = true;

    private IJuAdListener adListener;

    private AnimationType animationType = AnimationType.RANDOM;

    /**
     * Container added over the web view for the frame and close button. It is created once and
     * reused for later ads.
     */
    private RelativeLayout banner = null;

    /**
     * Last random pick, 1..5, a key of animationMap.
     */
    private int randomId = 1;

    private boolean showAdFrame = true;

    /**
     * Taken from each ad's data by getAdCloseBtShowOrNot; it decides whether the close button is
     * visible.
     */
    private boolean showCloseBtn = true;

    /**
     * Prefixes of "name=value;" fields read from the ad data with getUrlParam.
     */
    private static final String AD_CAN_BE_CLOSED = "HIAD.ad_can_be_closed=";

    private static final String APP_PACKAGE_NAME = "HIAD.app_package_name=";

    /**
     * Base of the XML attribute namespace; the app's package name is appended to it in the
     * attribute constructor.
     */
    private static final String NAME_SPACE = "http://www.juads.com/apk/res/";

    private static final String SEMICOLON = ";";

    /**
     * Marker whose presence in the ad data makes ad pages open outside the app.
     */
    private static final String HIAD2EXT = "hiad2ext";

    /** 广告位的宽 */
    private int bannerWidth;

    /** 广告位的高 */
    private int bannerHeight;

    /**
     * True while the window is visible. rotateAd and onPostExecute stop the cycle when it is
     * false.
     */
    private boolean hasWindow;

    /**
     * Null after detach, so onAttachedToWindow knows to start a new one.
     */
    private Timer locationTimer;

    /**
     * Report URL of the most recently shown ad. It keys AdActionInfoMap and is the template
     * submitAction fills in; it is shared by all instances.
     */
    public static String reportUrl = "";

    /**
     * Static and overwritten by each initAd, so InitRunnable always uses the context of the last
     * built view.
     */
    public static WeakReference<Context> activityReference;

    /**
     * Set to the last initialized view, which then receives the download callbacks below.
     */
    public static IAdDownloadListener iAdDownloadListener;

    /**
     * Keeps the default 30-second interval and RANDOM animation.
     */
    public JuAdView(final Context context, final String key) {
        super(context);
        initAd(context, key);
        JuAdLog.v(TAG, "key1 = " + key);
    }

    public JuAdView(final Context context, final String key, final long interval) {
        super(context);
        // The interval is clamped before initAd, e.g. 10 becomes 30 and 500 becomes 300.
        refreshInterval = getRefreshInterval(interval);
        initAd(context, key);
        JuAdLog.v(TAG, "key2 = " + key);
    }

    public JuAdView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        // With null attrs only an error is logged and initAd does not run.
        if (null != attrs) {
            // showAdFrame="true" adInterval="40" adAnimationType="2"
            String nameSpace = NAME_SPACE + context.getPackageName();
            // Attribute defaults are frame on, 30 seconds, and animation type 6 (RANDOM). Any type
            // outside 0..6 also maps to RANDOM.
            showAdFrame = attrs.getAttributeBooleanValue(nameSpace, "showAdFrame", true);

            int interval = attrs.getAttributeIntValue(nameSpace, "adInterval", 30);
            refreshInterval = getRefreshInterval(interval);

            int type = attrs.getAttributeIntValue(nameSpace, "adAnimationType", 6);
            animationType = getAnimationType(type);

            String key = attrs.getAttributeValue(nameSpace, "appKey");
            initAd(context, key);
            JuAdLog.v(TAG, "key3 = " + key);
        } else {
            JuAdLog.e(TAG, "xml attrs error");
        }
    }

    /**
     * @param adWidth
     *            广告控件宽
     */
    private void setAdViewWidth(final int adWidth) {
        try {
            // JuAdUtil stores the size; the stored value is read back so bannerWidth matches what
            // JuAdUtil will use.
            JuAdUtil.setAdViewWidth(context, adWidth);
            bannerWidth = JuAdUtil.getAdViewWidth();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @param adHeight
     *            广告控件高
     */
    private void setAdViewHeight(final int adHeight) {
        try {
            // Same round trip as the width: the stored height is read back into bannerHeight.
            JuAdUtil.setAdViewHeight(context, adHeight);
            bannerHeight = JuAdUtil.getAdViewHeight();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @param showAdFrame
     *            设置是否显示广告边框
     */
    public void setShowAdFrame(final boolean showAdFrame) {
        this.showAdFrame = showAdFrame;
    }

    /**
     * 广告动画，类型为枚举类型AnimationType， 可供选择的动画有ROTATE_HORIZONTAL_AXIS(X轴翻转动画)，
     * ANIMATION_ALPHA(透明度动画)，ROTATE_VERTICAL_AXIS(Y轴翻转动画)，
     * TRANSLATE_LEFT，TRANSLATE_RIGHT，RANDOM（随机动画）
     * 默认为AnimationType.RANDOM 如果不想要动画，可以选择ANIMATION_OFF
     * @param type
     *            AnimationType
     */
    public void setAnimationMode(final AnimationType type) {
        animationType = type;
    }

    /**
     * setJuAdListener
     * @param adlistener
     *            IJuAdListener
     */
    public void setJuAdListener(final IJuAdListener adlistener) {
        adListener = adlistener;
    }

    /**
     * 请求广告，当前广告有下载任务时不请求
     */
    public void requestAd() {
        // The view stays hidden until an ad arrives; onPostExecute makes it visible.
        setVisibility(INVISIBLE);

        boolean hasDownloadTask = false;
        // A download started from the current ad blocks a new request. onDownloadSuccess or
        // onDownloadFailed restarts the cycle instead.
        if (AdActionInfoMap.getAdInfoHashMap().get(reportUrl) != null) {
            hasDownloadTask = AdActionInfoMap.getAdInfoHashMap().get(reportUrl).getHasDownloadTask();
        }
        if (!hasDownloadTask) {
            // First request after a one-second delay, through InitRunnable, rotateAd and
            // DownloadAdTask.
            startInitRunnable(1);
        }
    }

    private void initAd(final Context context, final String key) {
        // Order matters: size and animation map first, then references, flags, close button,
        // manager and location timer.
        iAdDownloadListener = this;
        this.context = context;
        JuAdUtil.initAdViewSize(context);
        bannerWidth = JuAdUtil.getAdViewWidth();
        bannerHeight = JuAdUtil.getAdViewHeight();
        initAnimation();

        // Held weakly so the static reference does not keep a closed Activity alive.
        activityReference = new WeakReference<Context>(context);
        superViewReference = new WeakReference<RelativeLayout>(this);
        this.key = key;

        // Both start true so the first window VISIBLE event does not start a second cycle next to
        // requestAd.
        hasWindow = true;
        isScheduled = true;

        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);
        // 设置广告关闭按钮及事件
        imageBtn = new ImageButton(context);

        NinePatchDrawable closeBtnDrawable = JuAdFileHelper.getImageFromAssetFile(context, "ad/juad_close.9.png");
        imageBtn.setBackgroundDrawable(closeBtnDrawable);

        imageBtn.setAdjustViewBounds(true);
        imageBtn.setOnClickListener(this);
        // Created here; InitRunnable only recreates it when it is null.
        juAdManager = new JuAdManager(new WeakReference<Context>(context), key);

        juAdManager.checkPermission(context);

        locationTimer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // 每隔1小时更新一次经纬度
                juAdManager.getLocationData();
            }
        };
        // The first location update runs immediately, then hourly, on the Timer's own thread, until
        // the view leaves its window.
        locationTimer.schedule(task, 0, UPDATE_LOCATION_INTERVAL);
    }

    /**
     * @param interval
     *            广告切换间隔
     * @return long
     */
    private long getRefreshInterval(final long interval) {

        // Clamps to 30..300 seconds: 29 becomes 30, 301 becomes 300, and 120 is returned
        // unchanged.
        long curInterval = interval;
        // 间隔限制在30秒到300秒之间
        if (curInterval < 30) {
            curInterval = 30;
        } else if (curInterval > 300) {
            curInterval = 300;
        }
        return curInterval;
    }

    private AnimationType getAnimationType(final int type) {
        // Maps XML codes 0..6 to animation types. Any other code, e.g. 9 or -1, leaves the RANDOM
        // default.
        AnimationType animationType = AnimationType.RANDOM;
        if (type >= 0 && type <= 6) {
            if (type == 0) {
                animationType = AnimationType.ANIMATION_OFF;
            } else if (type == 1) {
                animationType = AnimationType.ROTATE_HORIZONTAL_AXIS;
            } else if (type == 2) {
                animationType = AnimationType.ANIMATION_ALPHA;
            } else if (type == 3) {
                animationType = AnimationType.ROTATE_VERTICAL_AXIS;
            } else if (type == 4) {
                animationType = AnimationType.TRANSLATE_LEFT;
            } else if (type == 5) {
                animationType = AnimationType.TRANSLATE_RIGHT;
            } else if (type == 6) {
                animationType = AnimationType.RANDOM;
            }
        }
        return animationType;
    }

    /**
     * Close-button handler. It stops the cycle, records and reports the close, and tells the
     * listener. Since isScheduled becomes false, a later VISIBLE window event starts ads again.
     */
    public void onClick(final View v) {
        hasWindow = false;
        isScheduled = false;
        setVisibility(INVISIBLE);
        // shutdownNow cancels a pending rotation so a closed banner is not refreshed.
        if (scheduler != null && !scheduler.isShutdown()) {
            scheduler.shutdownNow();
        }

        // 设置关闭广告位
        setAdActionMap(CLOSE, true);
        // 上报关闭操作
        submitAction(CLOSE);

        if (null != adListener) {
            adListener.onAdClosed();
        }
    }

    /**
     * Runs on the scheduler's thread. It marks the cycle unscheduled when there is no window, or
     * posts the request to the handler's thread, where AsyncTask must be started.
     */
    private void rotateAd() {
        if (!hasWindow) {
            isScheduled = false;
        } else {
            handler.post(new HandleAdRunnable(this));
            JuAdLog.v(TAG, "Rotating ad!");
        }
    }

    private void handleAd() {
        new DownloadAdTask().execute("");
    }

    /**
     * 从广告url地址中获取ad_can_be_closed参数值，默认是显示关闭按钮的，
     * 只有当值为N时，才不显示
     * @param adBannerUrl
     *            adBannerUrl
     * @return boolean
     */
    private boolean getAdCloseBtShowOrNot(final String adBannerUrl) {
        // Reads the single character after "HIAD.ad_can_be_closed=". "...=N;" gives false; "Y" or
        // an absent field gives true.
        boolean isClose = true;

        int index = adBannerUrl.indexOf(AD_CAN_BE_CLOSED);
        if (index >= 0) {
            int len = AD_CAN_BE_CLOSED.length();
            String isCloseStr = adBannerUrl.substring(index + len, index + len + 1);
            if ("N".equals(isCloseStr)) {
                isClose = false;
            }
        }
        return isClose;
    }

    private boolean getOpenAdPageByOutBrowser(final String adBannerUrl) {
        // Null or empty data gives false; otherwise true only when the data contains "hiad2ext".
        boolean isOpenByOut = false;
        if (null != adBannerUrl && !"".equals(adBannerUrl)) {
            isOpenByOut = adBannerUrl.contains(HIAD2EXT);
        }
        return isOpenByOut;
    }

    private void rotateAdThreadDelay(final long delayTime) {
        JuAdLog.v(TAG, "rotateThreadedDelayed delayTime = " + delayTime);

        // Cancels any pending task and swaps in a new pool, so only this delayed rotation (in
        // seconds) remains.
        if (scheduler != null && !scheduler.isShutdown()) {
            scheduler.shutdownNow();
        }
        scheduler = null;
        scheduler = Executors.newScheduledThreadPool(1);

        scheduler.schedule(new RotateAdRunnable(this), delayTime, TimeUnit.SECONDS);
    }

    /**
     * Fetches ad data off the main thread, then shows it, skips it, or reports failure in
     * onPostExecute on the main thread.
     */
    private class DownloadAdTask extends AsyncTask<String, Object, Object> {
        @Override
        protected Object doInBackground(final String... params) {
            // Cached location is loaded before the request, presumably for use in it.
            juAdManager.getCachedLocationData();
            String adResponseUrl = juAdManager.requestAdContent(JuAdUtil.AD_SERVER_URL, context);
            Log.i(TAG, "JuAdUtil.AD_SERVER_URL = " + JuAdUtil.AD_SERVER_URL);
            Log.i(TAG, "adResponseUrl = " + adResponseUrl);
            return adResponseUrl;
        }

        @Override
        protected void onPostExecute(final Object result) {
            String adDataUrl = (String) result;
            // Null or empty data takes the failure path below; non-empty data with no window is
            // dropped without scheduling.
            if (null != adDataUrl && !adDataUrl.equals("")) {
                if (!hasWindow) {
                    return;
                }

                String appPackageName = getUrlParam(adDataUrl, APP_PACKAGE_NAME);

                Map<String, ActivityManager.RunningAppProcessInfo> processMap = juAdManager.getRunningProcess();
                Log.i(TAG, "appPackageName = " + appPackageName + ", processMap = " + processMap);
                // An ad whose package already has a running process is skipped. A null process map
                // counts as not running.
                if (null == processMap || !processMap.containsKey(appPackageName)) {
                    showCloseBtn = getAdCloseBtShowOrNot(adDataUrl);
                    JuAdUtil.openByOutSide = getOpenAdPageByOutBrowser(adDataUrl);
                    Log.i(TAG, "JuAdUtil.openByOutSide = " + JuAdUtil.openByOutSide);
                    // Must come before pushSubView and the web view, since it sets the static
                    // reportUrl used by later reports and download checks.
                    setAdActionInfo(adDataUrl);
                    pushSubView();

                    // pushSubView has already cleared the children; the banner object is kept and
                    // added back on top of the web view.
                    removeView(banner);
                    if (banner == null) {
                        banner = new RelativeLayout(getContext());
                    }

                    // 设置大小和框
                    LayoutParams layoutParams = new LayoutParams(bannerWidth, bannerHeight);
                    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                    addView(banner, layoutParams);
                    setVisibility(VISIBLE);

                    webview.showAdBanner(adDataUrl);
                    startAnimation();
                    // Next ad after refreshInterval seconds, e.g. 30 by default.
                    rotateAdThreadDelay(refreshInterval);
                } else {
                    Log.i(TAG, "curr app exist!");
                    // Delay 0 fetches another ad at once in place of the skipped one.
                    rotateAdThreadDelay(0);
                }
            } else {
                // 当请求广告为空时，回调IJuAdListener类的onReceiveFailed
                removeAllViews();
                if (null != adListener) {
                    adListener.onReceiveFailed();
                }
            }
        }
    }

    /**
     * Weak reference to this view, passed to JuAdWebView and checked before the web view is added.
     */
    private WeakReference<RelativeLayout> superViewReference;

    private JuAdManager juAdManager;

    private ImageButton imageBtn;

    /**
     * Holds the view weakly so a queued message does not keep a discarded view alive.
     */
    private class HandleAdRunnable implements Runnable {
        private WeakReference<JuAdView> juAdViewLayoutReference;

        public HandleAdRunnable(final JuAdView juAdViewLayout) {
            juAdViewLayoutReference = new WeakReference<JuAdView>(juAdViewLayout);
        }

        public void run() {
            JuAdView juAdViewLayout = juAdViewLayoutReference.get();
            if (null != juAdViewLayout) {
                juAdViewLayout.handleAd();
            }
        }
    }

    /**
     * First step of a cycle on the scheduler's thread. It recreates the manager if needed from the
     * static context, then rotates only while the window is visible.
     */
    private class InitRunnable implements Runnable {
        private WeakReference<JuAdView> juAdViewLayoutReference;

        private String keyAd;

        public InitRunnable(final JuAdView juAdViewLayout, final String keyAd) {
            juAdViewLayoutReference = new WeakReference<JuAdView>(juAdViewLayout);
            this.keyAd = keyAd;
        }

        public void run() {
            JuAdView juAdViewLayout = juAdViewLayoutReference.get();
            if (null != juAdViewLayout) {
                Context context = activityReference.get();
                if (null != context) {
                    if (juAdViewLayout.juAdManager == null) {
                        juAdViewLayout.juAdManager = new JuAdManager(new WeakReference<Context>(context), keyAd);
                    }
                    if (!juAdViewLayout.hasWindow) {
                        juAdViewLayout.isScheduled = false;
                    } else {
                        juAdViewLayout.rotateAd();
                    }
                }
            }
        }
    }

    /**
     * Runs when the refresh delay ends and starts the next request, holding the view weakly.
     */
    private class RotateAdRunnable implements Runnable {
        private WeakReference<JuAdView> juAdViewLayoutReference;

        public RotateAdRunnable(final JuAdView juAdView) {
            juAdViewLayoutReference = new WeakReference<JuAdView>(juAdView);
        }

        public void run() {
            JuAdView juAdViewLayout = juAdViewLayoutReference.get();
            if (null != juAdViewLayout) {
                juAdViewLayout.rotateAd();
            }
        }
    }

    /**
     * The square button's side is width/15, e.g. 480 becomes 32. It is placed at the right edge,
     * vertically centered.
     */
    void AddAdCloseButton() {
        if (null != banner && null != imageBtn) {
            int btnWidth = JuAdUtil.getAdViewWidth() / 15;
            int btnHeight = btnWidth;
            LayoutParams paramsBtn = new LayoutParams(btnWidth, btnHeight);
            paramsBtn.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            paramsBtn.addRule(RelativeLayout.CENTER_VERTICAL);
            banner.setPadding(0, 0, 10, 0);

            // The banner is cleared first so only one button is ever inside it.
            if (0 != banner.getChildCount()) {
                banner.removeAllViews();
            }
            banner.addView(imageBtn, paramsBtn);
            if (showCloseBtn) {
                imageBtn.setVisibility(VISIBLE);
            } else {
                // INVISIBLE keeps the button's space in the layout while hiding it.
                imageBtn.setVisibility(INVISIBLE);
            }
        }
    }

    /**
     * Removes every child, then adds the single lazily created web view centered at banner size.
     * It is skipped if the weak self reference is gone.
     */
    private void pushSubView() {
        RelativeLayout superView = superViewReference.get();
        if (null != superView) {
            removeAllViews();

            if (null == webview) {
                webview = new JuAdWebView(getContext(), key, superViewReference);
            }
            webview.setInitialScale(100);
            LayoutParams layoutParams = new LayoutParams(bannerWidth, bannerHeight);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            addView(webview, layoutParams);
            JuAdLog.v(TAG, "pushSubView");
        }
    }

    /**
     * Needs banner to exist. It sets or clears the nine-patch frame background according to
     * showAdFrame.
     */
    void addAdFrame() {
        // 添加边框图片
        LayoutParams params = new LayoutParams(bannerWidth, bannerHeight);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);

        NinePatchDrawable frameDrawable = JuAdFileHelper.getImageFromAssetFile(getContext(), "ad/juad_frame.9.png");

        if (showAdFrame) {
            banner.setBackgroundDrawable(frameDrawable);
        } else {
            banner.setBackgroundDrawable(null);
        }
    }

    IJuAdListener getIJuAdListener() {
        return adListener;
    }

    private void setRandomAnimation() {
        // nextInt(5)+1 gives 1..5, exactly the keys initAnimation puts.
        randomId = new Random().nextInt(5) + 1;
        if (animationMap.containsKey(randomId)) {
            AnimationController control = new AnimationController(this, animationListener);
            control.animateAndSwapWebView(animationMap.get(randomId));
        }
    }

    private void initAnimation() {
        animationMap.put(1, AnimationType.ROTATE_HORIZONTAL_AXIS);
        animationMap.put(2, AnimationType.ANIMATION_ALPHA);
        animationMap.put(3, AnimationType.ROTATE_VERTICAL_AXIS);
        animationMap.put(4, AnimationType.TRANSLATE_LEFT);
        animationMap.put(5, AnimationType.TRANSLATE_RIGHT);
    }

    /**
     * Chains the two halves: when the first-half animation ends, the second half starts on this
     * view.
     */
    private Animation.AnimationListener animationListener = new Animation.AnimationListener() {
        public void onAnimationEnd(final Animation animation) {
            if (animation.equals(animFirstHalf)) {
                JuAdView.this.startAnimation(animSecHalf);
            }
        }

        public void onAnimationRepeat(final Animation animation) {
        }

        public void onAnimationStart(final Animation animation) {
        }
    };

    @Override
    protected void onWindowVisibilityChanged(final int visibility) {
        JuAdLog.v(TAG, "onWindowVisibilityChanged, visibility = " + visibility);
        // Becoming visible restarts ads only when nothing is scheduled and no download for the
        // current ad runs.
        if (visibility == VISIBLE) {
            hasWindow = true;
            boolean hasDownloadTask = false;
            if (AdActionInfoMap.getAdInfoHashMap().get(reportUrl) != null) {
                hasDownloadTask = AdActionInfoMap.getAdInfoHashMap().get(reportUrl).getHasDownloadTask();
            }
            JuAdLog.v(TAG, "onWindowVisibilityChanged, hasDownloadTask = " + hasDownloadTask + ", isScheduled = "
                    + isScheduled);
            if (!hasDownloadTask && !isScheduled) {
                startAdThread();
            }

            JuAdLog.v(TAG, "onWindowVisibilityChanged, DownloadManager.appListenerBroadcast = "
                    + DownloadManager.appListenerBroadcast + ", DownloadManager.hasAppListener = "
                    + DownloadManager.hasAppListener);
            // A download-state receiver left by DownloadManager is unregistered here. Errors, such
            // as a receiver registered elsewhere, are only logged, and the static flags are
            // cleared either way.
            if (DownloadManager.appListenerBroadcast != null && DownloadManager.hasAppListener) {
                JuAdLog.v(TAG, "onWindowVisibilityChanged, unregisterReceiver");
                try {
                    context.unregisterReceiver(DownloadManager.appListenerBroadcast);
                } catch (Exception e) {
                    JuAdLog.v(TAG, "onWindowVisibilityChanged, unregisterReceiver " + e.toString());
                }
                DownloadManager.hasAppListener = false;
                DownloadManager.appListenerBroadcast = null;
            }
        } else {
            // Clearing isScheduled lets the next VISIBLE event restart; a pending rotation finds
            // hasWindow false and stops.
            hasWindow = false;
            isScheduled = false;
        }
    }

    /**
     * A view attached again after leaving its window gets its hourly location update back; its ads
     * restart from onWindowVisibilityChanged.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (null == locationTimer && null != juAdManager) {
            locationTimer = new Timer();
            locationTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    juAdManager.getLocationData();
                }
            }, 0, UPDATE_LOCATION_INTERVAL);
        }
    }

    /**
     * The location timer's and the scheduler's threads end with the view's window, so a closed
     * screen or a discarded view keeps none running. Nothing is scheduled then, so a VISIBLE window
     * event after a new attach starts ads again.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (null != locationTimer) {
            locationTimer.cancel();
            locationTimer = null;
        }
        isScheduled = false;
        if (scheduler != null && !scheduler.isShutdown()) {
            scheduler.shutdownNow();
        }
    }

    Animation getAnimFirstHalf() {
        return animFirstHalf;
    }

    void setAnimFirstHalf(final Animation animFirstHalf) {
        this.animFirstHalf = animFirstHalf;
    }

    void setAnimSecHalf(final Animation animSecHalf) {
        this.animSecHalf = animSecHalf;
    }

    /**
     * ANIMATION_OFF and any other unlisted type reach default and show the ad without animation.
     */
    private void startAnimation() {
        AnimationController control = new AnimationController(this, animationListener);
        switch (animationType) {
        case ROTATE_HORIZONTAL_AXIS:
            control.animateAndSwapWebView(AnimationType.ROTATE_HORIZONTAL_AXIS);
            break;
        case ANIMATION_ALPHA:
            control.animateAndSwapWebView(AnimationType.ANIMATION_ALPHA);
            break;
        case ROTATE_VERTICAL_AXIS:
            control.animateAndSwapWebView(AnimationType.ROTATE_VERTICAL_AXIS);
            break;
        case TRANSLATE_LEFT:
            control.animateAndSwapWebView(AnimationType.TRANSLATE_LEFT);
            break;
        case TRANSLATE_RIGHT:
            control.animateAndSwapWebView(AnimationType.TRANSLATE_RIGHT);
            break;
        case RANDOM:
            setRandomAnimation();
            break;
        default:
            break;
        }
    }

    /**
     * Records the ad's decoded action URL and its report URL. An entry already stored under the
     * same report URL is kept, so its flags survive.
     */
    private void setAdActionInfo(final String adBannerUrl) {
        String adActionUrl = getUrlParam(adBannerUrl, "HIAD.action_url=");
        reportUrl = getUrlParam(adBannerUrl, "HIAD.action_report_url=");

        AdActionInfo adActionInfo = new AdActionInfo();
        adActionInfo.setActionUrl(URLDecoder.decode(adActionUrl));
        adActionInfo.setReportUrl(reportUrl);
        if (AdActionInfoMap.getAdInfoHashMap().get(reportUrl) == null) {
            AdActionInfoMap.getAdInfoHashMap().put(reportUrl, adActionInfo);
        }
    }

    /**
     * Returns the text between the prefix and the next ";". For "a;HIAD.action_url=xyz;b" with
     * prefix "HIAD.action_url=" this gives "xyz"; a missing prefix or semicolon gives "".
     */
    private String getUrlParam(final String adBannerUrl, final String startStr) {
        String urlParam = "";
        int indexStartStr = adBannerUrl.indexOf(startStr);
        if (indexStartStr >= 0) {
            int startIndex = startStr.length();
            String subString = adBannerUrl.substring(indexStartStr + startIndex);
            int endIndex = subString.indexOf(SEMICOLON);
            if (endIndex >= 0) {
                urlParam = subString.substring(0, endIndex);
            }
        }
        return urlParam;
    }

    /**
     * Download callbacks restart the blocked cycle, but only while the window is visible.
     */
    public void onDownloadSuccess() {
        if (hasWindow) {
            startAdThread();
        }
    }

    public void onDownloadFailed() {
        if (hasWindow) {
            startAdThread();
        }
    }

    public void onInstall() {
        submitAction(INSTALL);
    }

    public void onRun() {
        submitAction(RUN);
    }

    public void onAction() {
        // Marks the current ad as acted on in AdActionInfoMap before reporting.
        setAdActionMap(ACTION, true);
        submitAction(ACTION);
    }

    /**
     * isScheduled is set first so window events do not start a second cycle. A running cycle with
     * a web view rotates after one second; otherwise a fresh init runs at once.
     */
    private void startAdThread() {
        isScheduled = true;
        if (webview != null && scheduler != null && !scheduler.isShutdown()) {
            rotateAdThreadDelay(1);
        } else {
            startInitRunnable(0);
        }
    }

    private void startInitRunnable(final int delayTime) {
        if (scheduler != null && !scheduler.isShutdown()) {
            scheduler.shutdownNow();
        }
        scheduler = null;
        scheduler = Executors.newScheduledThreadPool(1);
        // Delay is in seconds: 1 from requestAd, 0 from startAdThread.
        scheduler.schedule(new InitRunnable(this, key), delayTime, TimeUnit.SECONDS);
    }

    private void submitAction(final String op) {
        if (juAdManager != null) {
            // Fills the op into the static report URL, e.g. "...type=@actionType" with "install"
            // becomes "...type=install". Nothing is sent without a manager.
            juAdManager.submitAdAction(reportUrl.replace(REPLACECHAR, op));
        }
        JuAdLog.v(TAG, "submitAction op = " + op);
    }

    /**
     * Only ACTION and CLOSE set a flag on the current ad's entry; other types leave it unchanged.
     */
    private void setAdActionMap(final String actionType, final boolean value) {
        AdActionInfo adActionInfo = AdActionInfoMap.getAdInfoHashMap().get(reportUrl);
        if (adActionInfo != null) {
            if (actionType.equals(ACTION)) {
                adActionInfo.setIsAction(value);
            }

            if (actionType.equals(CLOSE)) {
                adActionInfo.setIsClose(value);
            }
        }
        AdActionInfoMap.getAdInfoHashMap().put(reportUrl, adActionInfo);
    }
}
