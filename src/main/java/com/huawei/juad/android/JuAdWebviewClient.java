/*
 * Handles events from an ad banner's WebView. Link taps open outside the banner: either through
 * the system's ACTION_VIEW handler or through BrowserActivity, depending on
 * JuAdUtil.openByOutSide. When a page finishes loading, the hosting JuAdView gets its frame and
 * close button and the listener hears of success; a load error reports failure. Every callback
 * reaches the host through the JuAdWebView's weak superViewReference.
 */
package com.huawei.juad.android;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.huawei.juad.android.util.JuAdLog;
import com.huawei.juad.android.util.JuAdUtil;

/**
 * @function ad click for webview
 */
class JuAdWebviewClient extends WebViewClient
{
    
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) 

    {
		JuAdLog.v("JuAdWebviewClient", "shouldOverrideUrlLoading, url = " + url);
		
		// Both casts assume the client is attached only to a JuAdWebView whose layout is a
		// JuAdView. A cleared weak reference yields null here.
		JuAdWebView juadWebView = (JuAdWebView)view;
		JuAdView selfView = (JuAdView) juadWebView.superViewReference.get();

		Context curContext = selfView.getContext();
		if (curContext == null)
		{
			Toast.makeText(curContext,
					"Server error, open failed!", Toast.LENGTH_SHORT).show();
		}
		else
        {
			// Only http and https URLs are opened; any other scheme just shows the error toast.
			if (URLUtil.isNetworkUrl(url))
			{
				if(JuAdUtil.openByOutSide)
				{
					Intent intent = new Intent(Intent.ACTION_VIEW,
			        		Uri.parse(url));
					curContext.startActivity(intent);
				}
				else
				{
					// In-app path: BrowserActivity receives the target under the "url" extra.
					Intent browse = new Intent(curContext, BrowserActivity.class);

				    browse.putExtra("url", url);
				    try
				    {					    	
				    	curContext.startActivity(browse);
				    	// onAdClicked is reported only on the in-app path, and only after
				    	// startActivity returns without throwing.
				    	if(selfView.getIJuAdListener() != null)
						{
	                    	selfView.getIJuAdListener().onAdClicked();
						}
				    }catch (Exception e) {
				    	JuAdLog.e("JuAdWebviewClient", e.toString());
					    Toast.makeText(curContext, "Server error, open failed!", Toast.LENGTH_SHORT).show(); 
					}
				}
			} 
			else
			{
			    Toast.makeText(curContext, "Server error, open failed!", Toast.LENGTH_SHORT).show(); 
			}
              
        }
		// Returns true on every path, so the WebView never navigates itself and the banner page
		// stays loaded.
		return true;
    }

	@Override
	public void onPageFinished(WebView view, String url)
	{
		super.onPageFinished(view, url);
		
		JuAdWebView juadWebView = (JuAdWebView) view;
		JuAdView selfView = (JuAdView) juadWebView.superViewReference.get();
		// The frame and close button are added once the page has loaded, and invalidate redraws
		// the layout before the listener is told of success.
		selfView.addAdFrame();
		selfView.AddAdCloseButton();
		selfView.invalidate();
		
		if(selfView.getIJuAdListener() != null)
		{
			selfView.getIJuAdListener().onReceiveAdSuccess();
		}
		
		Log.i("JuAdWebviewClient", "onPageFinished");
	}
	
	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		
		Log.i("JuAdWebviewClient", "onPageStarted, url = " + url);
		
		super.onPageStarted(view, url, favicon);
	}
	
	@Override
	public void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {

		Log.i("JuAdWebviewClient", "onReceivedError");
		
		JuAdWebView juadWebView = (JuAdWebView)view;
		JuAdView selfView = (JuAdView) juadWebView.superViewReference.get();
		// Failure goes to the listener only; nothing is retried.
		if (selfView.getIJuAdListener() != null) {
			selfView.getIJuAdListener().onReceiveFailed();
		}
		
		super.onReceivedError(view, errorCode, description, failingUrl);
	}

}
