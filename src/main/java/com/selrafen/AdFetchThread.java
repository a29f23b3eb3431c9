package com.selrafen;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.io.InputStream;

public final class AdFetchThread extends Thread
{
	public static boolean running=false;
	private final int queueLimit=100;
	public static Context context;
	public static Handler handler;
	public static LocationTracker locationTracker;
	private static String tag="requestfreshad";
	private static void sendMessage2(Message msg){
		AdUtils.debug(tag,"sendMessage(int what) -- the what is:"+msg.what);
		handler.sendMessage(msg);
	}

	public void run() {
		running=true;
		AdUtils.debug(tag,"run() aqueue.length"+AdQueue.size());
		try{
			if (AdQueue.size() < 3) {
				AdUtils.debug(tag,"run() -- " + "aqueue.getLength() < aqueue.LENGTH");
				AdRecord headInfo =requestAdFromServer();
				if (headInfo != null) {
					headInfo.setLink(AdUtils.normalizeText(headInfo.getLink(), ""));
					headInfo.setUri(headInfo.getUri());
					AdQueue.enqueue(headInfo);
					sendMessage2(handler.obtainMessage(200));

					AdUtils.reportAdId(headInfo.getAdId());
			    }
		    }else
			{
				AdUtils.debug(tag,"run() -- " + "this will send success message");
		 		sendMessage2(handler.obtainMessage(200)) ;
			}
			
		}catch(Exception e){
			 sendMessage2(handler.obtainMessage(300));
		}finally{
			 running=false;
		}
	}

	private AdRecord requestAdFromServer() {
		AdUtils.debug(tag,"requestAdFromServer() -- ");
		AdRecord adHead = null;
		AdRequest2 request = null;
		InputStream is = null;
		Message msg = null;
		AdUtils.debug(tag,"requestAdFromServer() -- " + "requestHead...");
		
		AdUtils.debug(tag,"getParamters()");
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
		request.setAppKey(AdConfig.appKey);
		request.setLastPosition(Integer.parseInt(AdUtils.getPreference(context, "lastposition")));
		is = HttpHelper.PostData(
				"http://show.exampleads.example/AdShowService.asmx/GetAd3",
				AdUtils.buildRequestBody(request));
		if (is != null) {
			AdUtils.info(tag,"requestAdFromServer() -- " + "Enqueue requestHead success !!");
			String adBodyStr = AdUtils.readStream(is);
			adHead = AdParser.parse(adBodyStr);
			if(adHead!=null){
				AdUtils.savePreference(context, "lastposition", String.valueOf(adHead.getLastPosition()));	
			}
			// a negative ad id means no ad; -2 forwards the show time as message 400
			if (adHead != null
					&& adHead.getAdId() < 0) {
				AdUtils.warn(tag,"requestAdFromServer() -- " + "adHead.getAdId():"
						+ adHead.getAdId());
				AdUtils.reportAdId(adHead.getAdId());
				if (adHead.getAdId() == -2) {
					msg = new Message();
					msg.what = 400;
					msg.obj = adHead.getShowTime();
					sendMessage2(msg);
					return null;
				}
				adHead = null;
			}
			
		}else{
			AdUtils.info(tag,"requestAdFromServer() -- " + " the adBodyStr is null ! the request is failed");
			sendMessage2(handler.obtainMessage(300));
			return null;
		}
		return adHead;
	}
}
