// Stand-in for Cordova 2.x's CordovaChromeClient: a plain WebChromeClient bound to its Cordova host.
package org.apache.cordova;

import android.webkit.WebChromeClient;

import org.apache.cordova.api.CordovaInterface;

/**
 * Overrides nothing, unlike Cordova's client, whose onJsPrompt carries the JavaScript-to-native
 * bridge.
 */
public class CordovaChromeClient extends WebChromeClient {
    protected CordovaInterface cordova;

    public CordovaChromeClient(CordovaInterface cordova) {
        this.cordova = cordova;
    }
}
