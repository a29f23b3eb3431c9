// Stand-in for Cordova 2.x's CordovaWebViewClient: a plain WebViewClient bound to its Cordova host and view.
package org.apache.cordova;

import android.webkit.WebViewClient;

import org.apache.cordova.api.CordovaInterface;

/**
 * Overrides nothing, so there is no tel:, mailto: or whitelist handling, which Cordova's own
 * client does in shouldOverrideUrlLoading.
 */
public class CordovaWebViewClient extends WebViewClient {
    protected CordovaInterface cordova;
    protected CordovaWebView appView;

    public CordovaWebViewClient(CordovaInterface cordova, CordovaWebView view) {
        this.cordova = cordova;
        this.appView = view;
    }
}
