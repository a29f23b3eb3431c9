/*
 * A transparent WebView that shows a single ad from an AdRecord. The constructor sizes the view
 * from the record, enables JavaScript, file access and script-opened windows, turns off caching,
 * attaches WebAdClient and loads the record's URI at once. WebAdClient sends action links to
 * AdActionDispatcher along with this view, and the dispatcher reads the record through getAdData.
 * parseAdUri reads adid, action and flag from the query of an action link.
 */
package com.selrafen;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

public class WebAd extends WebView{
	
	 Context context;
	 private AdRecord adData;
	 private boolean flag;
	 private boolean ready = false;

	public WebAd(Context context, AdRecord adData, boolean flag) {
		super(context);
		this.adData = adData;
		this.context = context;
		this.flag = flag;
		float width = adData.getWidth();
		float height = adData.getHeight();
		
		// A size of 0×0 wraps the content. Otherwise dp values are scaled by density, so 320×50 at
		// density 1.5 gives 480×75 px. When both are negative, no layout params are set.
		if (width == 0 && height == 0) {
			setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		} else if (width > 0 || height > 0){ 
			// context must be an Activity here, or the cast throws.
			DisplayMetrics dm = ((Activity)this.context).getResources().getDisplayMetrics();
			// The pixel sizes are also stored in the static AdConfig fields, so the most recently
			// created WebAd overwrites them.
			AdConfig.widthPixels = (int) (width * dm.density);
			AdConfig.heightPixels = (int) (height * dm.density);
			setLayoutParams(new RelativeLayout.LayoutParams(
					(int)AdConfig.widthPixels, (int)AdConfig.heightPixels));
		}
	
		setBackgroundColor(Color.TRANSPARENT);
		setHorizontalScrollBarEnabled(false);
		setVerticalScrollBarEnabled(false);
		WebSettings webset = getSettings();
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ECLAIR_MR1) {
			webset.setPluginsEnabled(false);
		} else {
			webset.setPluginsEnabled(true);
		}
		webset.setJavaScriptCanOpenWindowsAutomatically(true);
		webset.setJavaScriptEnabled(true);
		webset.setBlockNetworkImage(false);
		webset.setAllowFileAccess(true);
		// Unlike FullAd's LOAD_NORMAL, every load fetches fresh content.
		webset.setCacheMode(WebSettings.LOAD_NO_CACHE);
		setWebViewClient(new WebAdClient(this));
		String url = adData.getUri();
		if (!url.startsWith("http://") && !url.startsWith("https://"))
			url = "http://" + url;
		loadUrl(url);
	}


	/**
	 * The XML constructors leave adData null, so getAdData returns null for such views.
	 */
	public WebAd(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WebAd(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	// 解析广告动作链接中的adid、action和flag参数
	static AdAction parseAdUri(String url) {
		AdAction action = null;
		String[] segments = url.split("\\?");
		// Without a '?', null is returned. Each '&' pair is matched by prefix, so
		// "...?adid=7&action=tel&flag=1" gives id 7, action "tel" and type 1.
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

	final public AdRecord getAdData() {
		return adData;
	}
	
}
