/*
 * Adds a second Mogo banner to the activity's ads_game_top_layout slot, separate from the one
 * AdsManager puts in slot 1. The caller constructs it with the activity, calls showTopLayerAds
 * once that layout is in place, and calls destroy to stop the banner's thread.
 */
package com.velbevio.ads_manager;

import android.app.Activity;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.adsmogo.adview.AdsMogoLayout;
import com.velbevio.nesemu.n1.nes.R;

public class AdsManagerTopBanner {
	private Activity activity = null;
	
	private AdsMogoLayout ads_banner_top_network_layout;
	
	/**
	 * Does nothing if showTopLayerAds never built a banner.
	 */
	public void destroy(){
		if(ads_banner_top_network_layout!=null){
			ads_banner_top_network_layout.clearThread();
		}
	}
	
	/**
	 * Runs only when Mogo is on and AdView is off. Each call builds a new banner pinned to the
	 * bottom of a full-size RelativeLayout and overwrites the field, so destroy reaches only the
	 * latest banner.
	 */
	public void showTopLayerAds(){
		if (!AdsSettings.ADS_ADVIEW_TURN_ON && AdsSettings.ADS_MOGO_TURN_ON) {
			LinearLayout ads_game_top_layer_layout = (LinearLayout) activity.findViewById(R.id.ads_game_top_layout);
			ads_banner_top_network_layout = new AdsMogoLayout(activity,
					AdsSettings.PUBLISH_ID_MOGO);// first parameter must be
													// the activity
			RelativeLayout loAdvertisingLayout = new RelativeLayout(activity);// 容纳容器
			// 设置广告容器的排版条件
			RelativeLayout.LayoutParams layoutParamsFF = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			// 广告条的排版条件
			RelativeLayout.LayoutParams layoutParamsWW = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParamsWW.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
			loAdvertisingLayout.addView(ads_banner_top_network_layout, layoutParamsWW);
			ads_game_top_layer_layout.addView(loAdvertisingLayout, layoutParamsFF);
			ads_game_top_layer_layout.invalidate();
		}
	}
	
    public AdsManagerTopBanner(Activity context){
		activity = context;
    }
}
