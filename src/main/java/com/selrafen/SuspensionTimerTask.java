/*
 * A timer task that posts an empty message to the view's handler, moving popup work off the Timer
 * thread and onto the handler's thread.
 */
package com.selrafen;

import android.os.Message;

import java.util.TimerTask;

final class SuspensionTimerTask extends TimerTask {

	final SuspensionAdView view;
	
	SuspensionTimerTask(SuspensionAdView view) {
	    this(view, (byte)0);
	}

	private SuspensionTimerTask(SuspensionAdView view, byte b) {
		this.view = view;
	}

	@Override
	public final void run() {
		view.handler.sendMessage(Message.obtain(view.handler));
	}
}
