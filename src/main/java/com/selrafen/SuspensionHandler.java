/*
 * Every message makes the handler call showIfVisible on its view, on the main thread, whatever the
 * message's what field holds.
 */
package com.selrafen;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

// the timer's message shows the popup
final class SuspensionHandler extends Handler
{
	private final SuspensionAdView view;

	SuspensionHandler(SuspensionAdView view) {
		super(Looper.getMainLooper());
		this.view = view;
	}

	public void handleMessage(Message msg) {
		view.showIfVisible();
	}
}
