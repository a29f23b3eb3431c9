/*
 * Fetches one banner ad on a background thread. It builds a request from DeviceInfo, AdConfig, the
 * location tracker and the saved "lastposition" preference, posts it, parses the reply and adds
 * the ad to AdQueue. Results go to the shared handler as message codes: 200 when an ad was queued
 * or enough are queued already, 300 on failure, and 400 carrying the show time. The static
 * context, handler and locationTracker must be set before start(), because run reads them without
 * null checks.
 */
package com.selrafen;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.io.InputStream;

public final class AdFetchThread extends Thread
{
	/**
	 * Set true at the start of run and false in its finally block, so it reads true only while a
	 * fetch is in progress.
	 */
	public static boolean running=false;
	private final int queueLimit=100;
	public static Context context;
	public static Handler handler;
	public static LocationTracker locationTracker;
	private static String tag="requestfreshad";
	/**
	 * Handler must be non-null. The message is dispatched on the handler's own thread, not on this
	 * one.
	 */
	private static void sendMessage(Message msg){
		AdUtils.logDebug(tag,"sendMessage(int what) -- the what is:"+msg.what);
		handler.sendMessage(msg);
	}

	public void run() {
		running=true;
		AdUtils.logDebug(tag,"run() aqueue.length"+AdQueue.size());
		try{
			// Only goes to the network while fewer than three ads are queued. Otherwise it reports
			// 200 at once, so the caller takes an ad that is already queued.
			if (AdQueue.size() < 3) {
				AdUtils.logDebug(tag,"run() -- " + "aqueue.getLength() < aqueue.LENGTH");
				AdRecord headInfo =requestAdFromServer();
				if (headInfo != null) {
					headInfo.setLink(AdUtils.fillUrl(headInfo.getLink(), ""));
					headInfo.setUri(headInfo.getUri());
					AdQueue.enqueue(headInfo);
					// 200 is sent only after enqueue, so a receiver that dequeues on this message
					// finds the new ad.
					sendMessage(handler.obtainMessage(200));

					AdUtils.reportAdId(headInfo.getAdId());
			    }
		    }else
			{
				AdUtils.logDebug(tag,"run() -- " + "this will send success message");
		 		sendMessage(handler.obtainMessage(200)) ;
			}
			
		}catch(Exception e){
			 // Any exception in the fetch ends here as message 300, including a saved position
			 // that doesn't parse as an integer.
			 sendMessage(handler.obtainMessage(300));
		}finally{
			 running=false;
		}
	}

	/**
	 * Returns null in three cases: after sending 300 when the post fails, after sending 400 for ad
	 * id -2, and without any message for other negative ids or when the reply parses to null. Only
	 * in the null-reply and non-negative cases does the caller go on without a message.
	 */
	private AdRecord requestAdFromServer() {
		AdUtils.logDebug(tag,"requestAdFromServer() -- ");
		AdRecord adHead = null;
		AdRequest2 request = null;
		InputStream is = null;
		Message msg = null;
		AdUtils.logDebug(tag,"requestAdFromServer() -- " + "requestHead...");
		
		AdUtils.logDebug(tag,"getParamters()");
		// The array is read as [source, value1, value2], matching LocationTracker.getLocationInfo.
		double[] info = locationTracker.getLocationInfo();
		request=new AdRequest2();
		request.setDeviceId(DeviceInfo.deviceId);
		request.setPlatform(AdConfig.platform);
		request.setDeviceIdNumber(DeviceInfo.deviceIdNumber);
		request.resetState();
		request.setModel(DeviceInfo.model);
		request.setOsVersion(DeviceInfo.osVersion);
		request.setOperator(DeviceInfo.operator);
		request.setNetworkType(DeviceInfo.networkType);
		// The source code is -1, 1 or 2, so the cast to byte loses nothing.
		request.setLocationType((byte) info[0]);
		request.setLatitude(info[1]);
		request.setLongitude(info[2]);
		request.setAppKey(AdConfig.appKey);
		// Integer.parseInt throws on anything that isn't a decimal integer, and run turns that
		// into message 300.
		request.setLastPosition(Integer.parseInt(AdUtils.getStringPref(context, "lastposition")));
		is = HttpHelper.PostData(
				AdConfig.serverUrl("http://show.exampleads.example/AdShowService.asmx/GetAd3"),
				AdUtils.buildRequestBody(request));
		if (is != null) {
			AdUtils.logInfo(tag,"requestAdFromServer() -- " + "Enqueue requestHead success !!");
			String adBodyStr = AdUtils.readStream(is);
			adHead = AdParser.parse(adBodyStr);
			if(adHead!=null){
				// Saved for every parsed reply, including no-ad replies, so the next request sends
				// back the position the server gave.
				AdUtils.putStringPref(context, "lastposition", String.valueOf(adHead.getLastPosition()));	
			}
			// a negative ad id means no ad; -2 forwards the show time as message 400
			if (adHead != null
					&& adHead.getAdId() < 0) {
				AdUtils.logError(tag,"requestAdFromServer() -- " + "adHead.getAdId():"
						+ adHead.getAdId());
				AdUtils.reportAdId(adHead.getAdId());
				// For -2 the reply's show time is forwarded, and null is returned so nothing is
				// queued.
				if (adHead.getAdId() == -2) {
					msg = new Message();
					msg.what = 400;
					msg.obj = adHead.getShowTime();
					sendMessage(msg);
					return null;
				}
				// Any other negative id is dropped without a message.
				adHead = null;
			}
			
		}else{
			AdUtils.logInfo(tag,"requestAdFromServer() -- " + " the adBodyStr is null ! the request is failed");
			// HttpHelper returns null on non-200 replies and on errors, so both end as message
			// 300.
			sendMessage(handler.obtainMessage(300));
			return null;
		}
		return adHead;
	}
}
