/*
 * Inflates R.layout.main, then builds both ad managers on this activity and has the top banner
 * show its ads. The back key is taken over to call showExitInstlAds, and onDestroy destroys both
 * managers before the superclass runs.
 */
package com.velbevio.nesemu.n1.nes;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

import com.velbevio.ads_manager.AdsManager;
import com.velbevio.ads_manager.AdsManagerTopBanner;

/**
 * The game screen: its ad containers filled by AdsManager and AdsManagerTopBanner. The game itself
 * is not part of this tree.
 */
public class MainActivity extends Activity {
	private AdsManager adsManager = null;
	private AdsManagerTopBanner adsManagerTopBanner = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		adsManager = new AdsManager(this);
		adsManagerTopBanner = new AdsManagerTopBanner(this);
		adsManagerTopBanner.showTopLayerAds();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			adsManager.showExitInstlAds();
			// Returning true without calling super keeps the key from Activity's own back
			// handling.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		adsManager.destroy();
		adsManagerTopBanner.destroy();
		super.onDestroy();
	}
}
