/*
 * Consumes both the down and the up event of the back key while the ad is visible, and dismisses
 * the ad on release.
 */
package com.selrafen;

import android.view.KeyEvent;
import android.view.View;

// the back key dismisses the full-screen ad
final class FullAdKeyListener implements View.OnKeyListener
{
	private final AdViewFull view;

	FullAdKeyListener(AdViewFull view) {
		this.view = view;
	}

	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && view.getVisibility() == View.VISIBLE) {
			if (event.getAction() == KeyEvent.ACTION_UP)
				view.DismissAd();
			// The down event is consumed too, so nothing else acts on half of a back press.
			return true;
		}
		return false;
	}
}
