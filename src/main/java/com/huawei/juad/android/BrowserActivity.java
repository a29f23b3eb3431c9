/*
 * Shows an ad's landing page in a full-screen Cordova web view with a close button, a load
 * progress bar and download handling. onCreate reads the url extra and configures the view. It
 * installs AppViewClient, a download listener and a chrome client, then loads the page; the view
 * slides in and the close button fades in afterwards. AppViewClient keeps navigation inside this
 * view, records the first followed link as indexUrl, and closes the activity when the start page
 * is reached again. The back key uses indexUrl to choose between going back and closing.
 */
package com.huawei.juad.android;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.huawei.juad.android.data.AdActionInfo;
import com.huawei.juad.android.data.AdActionInfoMap;
import com.huawei.juad.android.manager.DownloadManager;
import com.huawei.juad.android.util.JuAdLog;
import com.huawei.juad.android.util.JuAdUtil;

import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.CordovaChromeClient;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewClient;
import org.apache.cordova.DroidGap;
import org.apache.cordova.api.CordovaInterface;

/**
 * ad broser
 */
public class BrowserActivity extends DroidGap {
    private static final String TAG = "BrowserActivity";
    private static final String HTTP = "http://";
    
    /**
     * Passed as Cordova's loadUrlTimeoutValue in milliseconds; 120000 ms is two minutes.
     */
    private static final int REQ_TIME_OUT = 120000;

    private String startUrl;
    private ImageView imageBtn;
    /**
     * Null until the first link is intercepted; while it is null, the back key goes back whenever
     * history allows.
     */
    private String indexUrl = null;
    /**
     * True until shouldOverrideUrlLoading records indexUrl, so only the first intercepted link
     * sets it.
     */
    private boolean isIndex = true;
    /**
     * True until the first onPageStarted, so the initial load of the start page is never treated
     * as a return to it; onDestroy sets it back.
     */
    private boolean isFrist = true;
    
    private ProgressBar progressbar;
    /**
     * Holds the most recent download; each new download replaces it, and onResume and onDestroy
     * destroy it.
     */
    private DownloadManager downloadManager;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init builds the Cordova view that appView refers to, so it must run before the settings
        // and clients below are applied.
        super.init();
        super.setIntegerProperty("loadUrlTimeoutValue", REQ_TIME_OUT);
        super.setBooleanProperty("showTitle", false);
        Intent intent = getIntent();
        startUrl = intent.getStringExtra("url");
        JuAdLog.v(TAG, "startUrl = "+startUrl);

        // Cordova white-lists the ad page's own host, not every origin; the pages it links to are
        // loaded by AppViewClient.
        super.appView.addWhiteListEntry(Uri.parse(startUrl).getHost(), false);
        appView.setVisibility(View.VISIBLE);

        appView.getSettings().setBuiltInZoomControls(true);
        appView.getSettings().setLoadsImagesAutomatically(true);
        // App cache is enabled only when SDK_INT is above ECLAIR_0_1, that is API level 7 or
        // higher.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_0_1){
            appView.getSettings().setAppCacheEnabled(true);
        }

        AppViewClient appViewClient = new AppViewClient(this, appView);
        appView.setWebViewClient(appViewClient);

        // The close button's side is a tenth of the screen's shorter edge; a 720 px short edge
        // gives a 72 px square.
        int btSize = JuAdUtil.getScreenShortEdgeLength(this)/10;
        // Created as fill-parent and then overwritten with the square size, so only btSize takes
        // effect.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
        lp.height = btSize;
        lp.width = btSize;
        imageBtn = new ImageView(this);
        imageBtn.setBackgroundResource(getResources().getIdentifier("big_off", "drawable", getPackageName()));
        imageBtn.setAdjustViewBounds(true);
        imageBtn.setLayoutParams(lp);
        addContentView(imageBtn, lp);
        // Kept invisible until appearAnimation's slide finishes and fades it in.
        imageBtn.setVisibility(View.INVISIBLE);
        super.showSplashScreen(100);
        
        appearAnimation();
        
        addProgressBar();
        
        // Any link the page serves as a download goes to startDownload instead of being displayed.
        appView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                    String contentDisposition, String mimetype, long contentLength) {
                startDownload(url,contentLength);
        }});
        
        appView.setWebChromeClient(new CordovaChromeClient(this){

            @Override
            public boolean onCreateWindow(WebView view, boolean dialog,
                    boolean userGesture, Message resultMsg) {
                // Hands this same WebView to the transport, so a page asking for a new window
                // keeps loading in the current view; returning true reports the request as
                // handled.
                WebView.WebViewTransport transport = (WebView.WebViewTransport)resultMsg.obj;
                transport.setWebView(view);
                resultMsg.sendToTarget();
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                setProgressBarStatus(newProgress);
            }});
        
        super.appView.loadUrl(startUrl);
        
        imageBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Unlike the back key's close path, the close button only turns JavaScript off
                // before finishing, without stopping the load or clearing history.
                BrowserActivity.this.appView.getSettings().setJavaScriptEnabled(false);
                finish();
            }

        });
        
    }

    /*
     * according to the changes of progress to set the progressbar status
     */
    private void setProgressBarStatus(int newProgress) {
        // Returns quietly if addProgressBar has not created the bar.
        if (null == progressbar) return;

        // Below 100 the bar is shown with the value, so 40 shows 40 of 100; at 100 the bar is
        // hidden and appView is redrawn.
        if (newProgress < 100) {
            if (View.VISIBLE != progressbar.getVisibility()) {
                progressbar.setVisibility(View.VISIBLE);
            }
            progressbar.setProgress(newProgress);
        } else {
            progressbar.setVisibility(View.INVISIBLE);
            super.appView.invalidate();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only a back key press on ACTION_DOWN is handled here; every other event goes straight to
        // the superclass.
        switch (event.getAction()) {
            case KeyEvent.ACTION_DOWN:
                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_BACK:
                        JuAdLog.v(TAG, "dispatchKeyEvent, appView.getUrl() = " + super.appView.getUrl() + 
                                ", indexUrl = " + indexUrl+", super.appView.canGoBack() = "+super.appView.canGoBack());
                        // Goes back while history exists and the page is not indexUrl; otherwise
                        // the view is stopped, cleared and closed, and the event is consumed.
                        // Example: from the start page to indexUrl to a deeper page, the first
                        // back returns to indexUrl and the next one closes.
                        if (super.appView.canGoBack() && (indexUrl == null || !super.appView.getUrl().equals(indexUrl))) {
                            super.appView.goBack();
                            // After navigating back, the event is still passed to the superclass.
                            return super.dispatchKeyEvent(event);
                        }else {
                            super.appView.getSettings().setJavaScriptEnabled(false);
                            super.appView.stopLoading();
                            super.appView.clearFocus();
                            super.appView.clearHistory();
                            finish();
                            return true;
                        }
                }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onResume() {
        super.onResume();
        super.appView.requestFocus();
        WebView.enablePlatformNotifications();
        // A download manager still held when the activity returns to the foreground is destroyed.
        if(null != downloadManager){
            downloadManager.destroy();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        WebView.disablePlatformNotifications();
    }

    /**
     * add progressbar
     */
    private void addProgressBar() {
        // Horizontal style with a maximum of 100, so onProgressChanged percentages map directly
        // onto it.
        progressbar = new ProgressBar(this, null,
                android.R.attr.progressBarStyleHorizontal);
        progressbar.setMax(100);
        // Size and margin are raw pixels: 150 by 8, centred at the bottom and 10 px above the
        // edge.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                150, 8);
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        params.bottomMargin = 10;
        addContentView(progressbar, params);
    }

    private void appearAnimation() {
        // appView starts one of its own heights below its place and slides up into it over 500 ms,
        // slowing as it arrives.
        Animation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f);
        Interpolator interpolator = new DecelerateInterpolator();
        anim.setInterpolator(interpolator);
        anim.setDuration(500);
        anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Only after the slide ends does the close button fade in over 750 ms and become
                // visible.
                Animation anim = new AlphaAnimation(0.0f, 1.0f);
                anim.setDuration(750);
                imageBtn.startAnimation(anim);
                imageBtn.setVisibility(View.VISIBLE);
            }
        });
        // setAnimation only attaches the slide, which runs when appView is next drawn rather than
        // immediately.
        appView.setAnimation(anim);
    }

    private void startDownload(String url,long contentLength) {
        // The current ad's action record, looked up by JuAdView.reportUrl, is flagged as having a
        // download and stored back; with no record the download still starts.
        AdActionInfo adActionInfo = AdActionInfoMap.getAdInfoHashMap().get(JuAdView.reportUrl);
        if (null != adActionInfo) {
            adActionInfo.setHasDownloadTask(true);
            AdActionInfoMap.getAdInfoHashMap().put(JuAdView.reportUrl, adActionInfo);
        }
        // Each download gets a new manager that replaces the field and reports through JuAdView's
        // shared download listener.
        downloadManager = new DownloadManager(this,url,contentLength);
        downloadManager.setIAdDownloadListener(JuAdView.iAdDownloadListener);
        downloadManager.start();
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(null != downloadManager){
            downloadManager.destroy();
        }
        // Resets the first-page flag to its initial value.
        isFrist = true;
    }

    class AppViewClient extends CordovaWebViewClient {

        public AppViewClient(CordovaInterface cordova, CordovaWebView view) {
            super(cordova, view);
        }
        
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // The very first page start is exempt, since it loads the start page itself; a null
            // url also skips the check. The log prints 0 when the urls are equal and 1 when they
            // differ, and the closing path returns without calling the superclass.
            if(!isFrist && null != url){
                JuAdLog.v(TAG, "onPageStarted, isFrist = " + isFrist
                    + ", url = " + url + ", indexUrl = " + indexUrl
                    + ", startUrl = " + startUrl
                    + "url.equals(indexUrl) = " + (url.equals(indexUrl) ? 0 : 1)
                    + ", url.equals(startUrl) = " + (url.equals(startUrl) ? 0 : 1));
                // returning to the start page closes the browser
                if (url.equals(startUrl)) {
                    BrowserActivity.super.appView.stopLoading();
                    BrowserActivity.super.appView.getSettings().setJavaScriptEnabled(false);
                    BrowserActivity.super.appView.clearFocus();
                    BrowserActivity.super.appView.clearHistory();
                    finish();
                    return;
                }
            }
            // Cleared on every start that doesn't close the activity, so only the first start is
            // exempt.
            isFrist = false;
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onTooManyRedirects(WebView view, Message cancelMsg, Message continueMsg) {
            super.onTooManyRedirects(view, cancelMsg, continueMsg);
            // After the superclass handling, continueMsg is sent so the WebView keeps following
            // the redirects.
            continueMsg.sendToTarget();
        }
        
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            JuAdLog.v(TAG, "shouldOverrideUrlLoading, url = "+url);
            if(isIndex){
                indexUrl = getRealUrl(url);
                isIndex = false;
            }
            AdActionInfo actionInfo = AdActionInfoMap.getAdInfoHashMap().get(JuAdView.reportUrl);
            if(null != actionInfo){
                String actionUrl = actionInfo.getActionUrl();
                Log.i(TAG, "shouldOverrideUrlLoading url = "+url+", actionUrl = "+actionUrl);
                // When the ad has a non-empty action url, any link starting with it notifies
                // JuAdView's shared download listener through onAction.
                if(null != actionUrl && !"".equals(actionUrl)){
                    if(url.startsWith(actionUrl)){
                        JuAdView.iAdDownloadListener.onAction();
                    }
                }
            }
            // Above ECLAIR_MR1 (API level 7 and up) the link loads in this view with a Referer
            // header set to the current page. Older versions open it in an external ACTION_VIEW
            // activity and close this one.
            if(Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1){
                Map<String,String> extraHeaders = new HashMap<String, String>();
                extraHeaders.put("Referer", view.getUrl());
                BrowserActivity.super.appView.loadUrl(url, extraHeaders);
            }else {
                Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
                startActivity(intent);
                finish();
            }
            // Returning true in both cases stops the WebView from loading the url on its own.
            return true;
        }
    }
    
    private String getRealUrl(String url){
        String realUrl = url;
        if(null != url && !"".equals(url)){
            int index = url.lastIndexOf(HTTP);
            if(index > 0){
                realUrl = url.substring(index);
            }
        }
        return realUrl;
    }
    
}
