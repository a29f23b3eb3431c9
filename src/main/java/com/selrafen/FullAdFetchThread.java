/*
 * Fetches one full-screen ad on a background thread. It builds the same request as the banner
 * fetch, but uses the "lastpositionfull" preference and full-screen mode. A reply with a positive
 * id is stored in AdViewFull.cachedAd, its position is saved and message 200 is sent. Every other
 * outcome sends 300. The static context, handler and locationTracker must be set before start().
 */
package com.selrafen;

import android.content.Context;
import android.os.Handler;

import java.io.InputStream;

public final class FullAdFetchThread extends Thread {
    public static Context context;
    public static Handler handler;
    public static LocationTracker locationTracker;
	 /**
	  * Sends only the bare code, with no payload.
	  */
	 private static void sendMessage(int what){
		 handler.sendMessage(handler.obtainMessage(what));
		 AdUtils.logMessage("sendMessage..."+String.valueOf(what));	
	 }
	 public void run(){
	 		
	 		     try{
					 AdUtils.logMessage("requestHead...");
					InputStream is = null;

					AdRequest2 request = null;
					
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
					request.setLocationType((byte) info[0]);
					request.setLatitude(info[1]);
					request.setLongitude(info[2]);
					// Throws if the saved value isn't a decimal integer. The catch below turns
					// that into message 300.
					request.setLastPosition(Integer.parseInt(AdUtils.getStringPref(context, "lastpositionfull")));
					request.setAppKey(AdConfig.appKey);
					request.setFullScreen();
					is = HttpHelper.PostData(
							AdConfig.serverUrl("http://show.exampleads.example/AdShowService.asmx/GetAd3"),
							AdUtils.buildRequestBody(request));
					// A null stream means a non-200 reply or a network error in HttpHelper.
					if(is==null){
						sendMessage(300);
						AdUtils.reportError("exampleads full ad request error");
					}else{
					String adBodyStr = AdUtils.readStream(is);
					AdRecord adHead = AdParser.parse(adBodyStr);
					// Only ids above zero count as an ad, so zero and the negative no-ad ids both
					// end in 300.
					if (adHead != null
							&& adHead.getAdId() > 0) {
						AdViewFull.cachedAd=adHead;
						AdUtils.reportAdId(adHead.getAdId());
						// Unlike the banner fetch, the position is saved only when an ad was
						// accepted.
						AdUtils.putStringPref(context, "lastpositionfull", String.valueOf(adHead.getLastPosition()));
						sendMessage(200);
					}else{
						// The id of a rejected reply is still reported before the failure message.
						if(adHead!=null){
							AdUtils.reportAdId(adHead.getAdId());	
						}
						sendMessage(300);
					}
					}
			   }catch(Exception e){sendMessage(300);}
       }

	public FullAdFetchThread() {
	}
}
