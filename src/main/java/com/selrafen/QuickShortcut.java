/*
 * An ImageView subclass that adds nothing; its only constructor passes the context on to
 * ImageView.
 */
package com.selrafen;

import android.content.Context;
import android.widget.ImageView;

// A button of the browser's bars: an image that can be clicked.
final class QuickShortcut extends ImageView {

	QuickShortcut(Context context) {
		super(context);
	}
}
