/*
 * On press or release, gives focus to the touched view if it does not have it.
 */
package com.selrafen;

import android.view.MotionEvent;
import android.view.View;

// A touched page takes the focus, so that its input fields get the keys (and not the url bar).
final class BrowseTouchListener implements View.OnTouchListener {

	final AdBrowseActivity browseActivity;

	BrowseTouchListener(AdBrowseActivity context) {
		browseActivity = context;
	}

	public boolean onTouch(View v, MotionEvent event) {
		if ((event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_UP)
				&& !v.hasFocus()) {
			v.requestFocus();
		}
		// Returning false lets the view handle the touch as usual, so scrolling and clicks still
		// work.
		return false;
	}
}
