/*
 * A WebView that shows one ad banner. It turns on JavaScript, uses UTF-8, sets a black background
 * with no scrollbars, and attaches a JuAdWebviewClient to handle clicks and load results.
 * showAdBanner takes a script that wraps HTML in document.write, pulls out that HTML and loads it
 * as a page. superViewReference links the view back to its hosting layout, and the client reads it
 * on every callback.
 */
package com.huawei.juad.android;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.huawei.juad.android.util.JuAdLog;

import java.lang.ref.WeakReference;

/**
 * @function ad content
 */
public class JuAdWebView extends WebView
{
    private JuAdWebviewClient juAdWebviewClient;

    /**
     * JuAdWebviewClient casts the referent to JuAdView. The reference is weak, so this view does
     * not keep the layout reachable.
     */
    public WeakReference<RelativeLayout> superViewReference;

    public JuAdWebView(Context context, String appKey,WeakReference<RelativeLayout> superViewReference)
    {
        super(context);
        this.superViewReference = superViewReference;
        
        initWebView(context);
    }

    
    private void initWebView(Context context) {
    	
    	this.getSettings().setJavaScriptEnabled(true);
    	
    	this.getSettings().setDefaultTextEncodingName("UTF-8");
    	
    	// The client is created per view and set before any content loads, so the first page's
    	// clicks and finish event already go through it.
    	juAdWebviewClient = new JuAdWebviewClient();
        this.setWebViewClient(juAdWebviewClient);
        this.setBackgroundColor(Color.BLACK);
        this.setHorizontalScrollBarEnabled(false);
        this.setVerticalScrollBarEnabled(false);
        Log.i("testua", "getSettings().getUserAgentString() = " + getSettings().getUserAgentString());
	}

	/**
	 * The method is synchronized, so calls on the same view run one at a time.
	 */
	public synchronized void showAdBanner(String webviewUrl)
    {
		
		JuAdLog.v("JuAdWebView", "showAdBanner webviewUrl====" + webviewUrl);
		
		int begin = webviewUrl.indexOf("document.write(");
		int end = webviewUrl.indexOf("\")");
		
		if(begin >= 0 && end >= 0)
		{
			// begin + 16 skips the 15 characters of "document.write(" plus the opening quote, and
			// end is the first quote-and-parenthesis in the whole string. For example,
			// document.write("<b>Hi</b>") gives <b>Hi</b>.
			String data = webviewUrl.substring(begin + 16, end);
			
			StringBuffer dataappend = new StringBuffer();
			
			dataappend.append("<html><body>");
			dataappend.append(data);
			dataappend.append("</body></html>");
			
			// The fragment is wrapped in html and body and loaded with null base and history URLs.
			// Input that lacks either marker loads nothing.
			this.loadDataWithBaseURL(null, dataappend.toString() , "text/html", "UTF-8", null);	
		}
    }

}
