// Stand-in for Cordova 2.x's DroidGap: an Activity whose content is one CordovaWebView; no plugins, no splash image.
package org.apache.cordova;

import android.app.Activity;
import android.widget.LinearLayout;

import org.apache.cordova.api.CordovaInterface;

public class DroidGap extends Activity implements CordovaInterface {
    protected CordovaWebView appView;

    /**
     * Makes appView, with Cordova's clients, the Activity's content.
     */
    public void init() {
        appView = new CordovaWebView(this);
        // Cordova's own init picks IceCreamCordovaWebViewClient from Honeycomb on; this stub
        // always uses the plain CordovaWebViewClient.
        appView.setWebViewClient(new CordovaWebViewClient(this, appView));
        appView.setWebChromeClient(new CordovaChromeClient(this));
        appView.getSettings().setJavaScriptEnabled(true);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(appView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
        setContentView(root);
    }

    /** Settings are kept as extras of the Activity's intent. */
    public void setIntegerProperty(String name, int value) {
        getIntent().putExtra(name, value);
    }

    public void setBooleanProperty(String name, boolean value) {
        getIntent().putExtra(name, value);
    }

    /** Shows the splash image for time ms; none is set here, so nothing is shown. */
    public void showSplashScreen(int time) {
    }
}
