// Stand-in for Cordova 2.x's CordovaWebView: a plain WebView with a white list of origins.
package org.apache.cordova;

import android.content.Context;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

public class CordovaWebView extends WebView {
    public final List<String> whiteList = new ArrayList<String>();

    public CordovaWebView(Context context) {
        super(context);
    }

    /**
     * The subdomains flag is ignored and the origin is kept as given, unlike Cordova, where true
     * also admits the origin's subdomains.
     */
    public void addWhiteListEntry(String origin, boolean subdomains) {
        whiteList.add(origin);
    }
}
