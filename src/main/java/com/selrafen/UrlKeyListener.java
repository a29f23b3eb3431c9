/*
 * Consumes both halves of an enter press but loads the typed address only on the up event, so one
 * press loads once; other keys return false and reach the field.
 */
package com.selrafen;

import android.view.KeyEvent;
import android.view.View;

// The enter key in the url bar loads the address typed there.
final class UrlKeyListener implements View.OnKeyListener {

	final AdBrowseActivity browseActivity;

	UrlKeyListener(AdBrowseActivity context) {
		browseActivity = context;
	}

	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_ENTER) {
			return false;
		}
		if (event.getAction() == KeyEvent.ACTION_UP) {
			browseActivity.loadPageUrl(browseActivity.urlEdit.getText().toString());
		}
		return true;
	}
}
