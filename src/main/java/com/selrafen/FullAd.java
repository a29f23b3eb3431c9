/*
 * A full-size transparent WebView for an ad page. The one-argument constructor fills a
 * RelativeLayout parent, enables JavaScript, file access and script-opened windows, attaches
 * FullAdWebViewClient and calls loadAd. loadAd clears pageLoaded and loads adData's URI. adData is
 * still null during construction, so a page appears only after setAdData followed by another
 * loadAd. markPageLoaded sets the flag again, and parseAdUri reads adid, action and flag from an
 * action link.
 */
package com.selrafen;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

public class FullAd extends WebView {
	 /**
	  * Only the one-argument constructor sets context, so the other two leave it null.
	  */
	 Context context;
	 AdRecord adData;
	 
	 boolean pageLoaded = false;
	 
	 public FullAd(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	 }

	 public FullAd(Context context, AttributeSet attrs) {
		super(context, attrs);
	 }

	public FullAd(Context context) {
		 super(context);
		 this.context = context;
		 setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
				 LayoutParams.FILL_PARENT));
		 setBackgroundColor(Color.TRANSPARENT);
		 setHorizontalScrollBarEnabled(false);
		 setVerticalScrollBarEnabled(false);
		 WebSettings webset = getSettings();
		 // Plugins are turned off up to API 7 and on above it.
		 if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ECLAIR_MR1) {
		 	webset.setPluginsEnabled(false);
		 } else {
			webset.setPluginsEnabled(true);
		 }
		 webset.setJavaScriptCanOpenWindowsAutomatically(true);
		 webset.setJavaScriptEnabled(true);
		 webset.setBlockNetworkImage(false);
		 webset.setAllowFileAccess(true);
		 webset.setCacheMode(WebSettings.LOAD_NORMAL);
		 setWebViewClient(new FullAdWebViewClient(this));
		 // adData is still null at this point, so this call only resets pageLoaded.
		 loadAd();
	}

	// 解析广告动作链接中的adid、action和flag参数
	static AdAction parseAdUri(String url) {
		AdAction action = null;
		// Only the text after the first '?' is read. Each '&' pair is matched by prefix, so
		// "...?adid=12&action=app&flag=2" gives id 12, action "app" and type 2. A URL without '?'
		// returns null.
		String[] segments = url.split("\\?");
		if (segments.length > 1) {
			action = new AdAction();
			for (String param : segments[1].split("&")) {
				if (param.startsWith("adid")) {
					action.setAdId(Integer.valueOf(param.split("=")[1]).intValue());
				} else if (param.startsWith("action")) {
					action.setAction(param.split("=")[1]);
				} else if (param.startsWith("flag")) {
					action.setActionType(Integer.valueOf(param.split("=")[1]).intValue());
				}
			}
			return action;
		}
		return action;
	}

	static void markPageLoaded(FullAd ad) {
		ad.pageLoaded = true;
	}

	final public AdRecord getAdData() {
		return adData;
	}

	final public void setAdData(AdRecord adData) {
		this.adData = adData;
	}

	public final void loadAd() {
		// Cleared before loading so that a previous page's loaded state does not carry over.
		pageLoaded = false;
		if (adData != null) {
			String url = adData.getUri();
			loadUrl(url);
		}
	}
}
