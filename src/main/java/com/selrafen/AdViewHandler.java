/*
 * Drives the banner's refresh cycle on the main looper from message codes. Code 200 shows the next
 * queued ad, keeps it as AdView.adCache and schedules the view, which is a Runnable, to run again
 * after that ad's show time. Code 400 reschedules the view after a delay the server gave. Pending
 * callbacks are always removed first, so only one refresh is ever waiting.
 */
package com.selrafen;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class AdViewHandler extends Handler
{
	private final AdView view;

	AdViewHandler(AdView view) {
		super(Looper.getMainLooper());
		this.view = view;
	}

	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 200: // show the next queued ad, fetch again after its show time
			AdRecord record = AdQueue.dequeue();
			if (record != null) {
				record.setTime(System.currentTimeMillis());
				AdView.adCache = record;
				view.showFreshAd(record);
				removeCallbacks(view);
				postDelayed(view, record.getShowTime() * 1000L);
			}
			break;
		case 300:
			AdUtils.logError("AdViewHandler", "the ad request failed");
			break;
		case 400: // asked too soon: wait the show time the server gave
			removeCallbacks(view);
			// msg.obj must be an Integer number of seconds; a value of 30 gives a 30000 ms delay.
			postDelayed(view, ((Integer) msg.obj) * 1000L);
			break;
		}
	}
}
