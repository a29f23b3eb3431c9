/*
 * The client side of an offer wall where users earn and spend points. The balance is kept locally
 * in the string preference "totalPointNum" and mirrored to the server through PointThread
 * requests. Each method passes its own code: 1 getServicePoints, 2 spendPoints, 3 AddPoints, 4
 * uploadToService, 5 sendPendingPoints. initSdk must run first, because it sets AdConfig.platform
 * and AdConfig.appKey and initialises DeviceInfo, and every request's key and cid come from these.
 * Point requests build their key from the "pointPosition" preference, and the wall page uses
 * "offerPosition".
 */
package com.selrafen;

import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

	/**
	 * 
	 * 应用积分墙接口，开发者集成后能够实现下载应用赚取积分 (integrate easily)
	 */
	public class AppOffersManager {
		
		/**
		 * Created lazily under the class lock, and it keeps the first Context it was given.
		 */
		private static AppOffersManager instance = null;
		private Context context;
		private static String tag = AppOffersManager.class.getSimpleName();
		
		private AppOffersManager(Context context) {
			this.context = context;
		}
		
		public static synchronized AppOffersManager getInstance(Context context) {
			if (instance == null) {
				instance = new AppOffersManager(context);
			}
			return instance;
		}
		
		/**
		 * 将本地尚未发送到服务端的积分发送到服务接口上 （这个方法不需要开发者手动调用）
		 */
		private void sendPendingPoints(){
			AdUtils.logDebug(tag,"getNotSendPoint()");
			
			// The two stored counters are added, so with 5 and 3 stored the request carries 8.
			int notSendPoint = AdUtils.getIntPref(context, "addPointNum")+AdUtils.getIntPref(context, "decPointNum");
			
			// A sum of zero, including counters that cancel out, rewrites both counters to 0 and
			// sends nothing.
			if(notSendPoint == 0){
				AdUtils.putIntPref(context, "addPointNum", 0);
				AdUtils.putIntPref(context, "decPointNum", 0);
				return;
			}
			
			AdUtils.logDebug(tag , "spendNotToServicePoint(int point) : "+ notSendPoint);
			
			try{
				Map<String, String> params = new HashMap<String, String>();
				params.put("key", AdUtils.buildKey(AdUtils.getIntPref(context, "pointPosition"),AdConfig.platform,DeviceInfo.deviceIdNumber));
				params.put("cid", DeviceInfo.deviceId);
				params.put("os", "0");
				params.put("point",notSendPoint+"");
				params.put("chal", AdConfig.appKey);
				new PointThread(5,params,context).start();
			}catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 *  初始化接口
		 */
		public void initSdk(){
			AdUtils.logDebug(tag,"init(Context ctx)");
			// The platform id comes from the integer manifest meta-data "appkey", and the channel
			// comes from the string meta-data "l_channel".
			AdConfig.platform = MetaDataReader.getIntMetaData(context, "appkey");
			if (context != null) {
				DeviceInfo.init(context);
			}
			try {
				AdConfig.appKey = MetaDataReader.getStringMetaData(context, "l_channel");
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Each of these three calls only starts a thread, so the upload, the pending-points
			// send and the balance fetch run concurrently with no set order.
			uploadToService(AdUtils.getPackageNames(null,context));
			sendPendingPoints();					
			getServicePoints();
		}
		
		/**
		 *  初始化方法，使用自定义appkey。
		 *  
		 * @param mid 自定义appkey
		 */
		public void initSdk(int mid){
			AdUtils.logDebug(tag,"init(Context ctx, int mid)");
			// Same as initSdk() except that the platform id is the argument instead of the
			// manifest value.
			AdConfig.platform = mid;
			if (context != null) {
				DeviceInfo.init(context);
			}
			try {
				AdConfig.appKey = MetaDataReader.getStringMetaData(context, "l_channel");
			} catch (Exception e) {
				e.printStackTrace();
			}
			uploadToService(AdUtils.getPackageNames(null,context));
			sendPendingPoints();					
			getServicePoints();
		}
		
		/**
		 * 获取所剩积分，无需网络连接，随时获取，方便实时了解积分增长情况
		 * @return 本地保存的积分
		 */
		public long getPoints(){
			AdUtils.logDebug(tag,"getPoints()");
			String pointNum = AdUtils.getStringPref(context, "totalPointNum");
			if(pointNum != null && !"".equals(pointNum)){
				// Long.parseLong throws NumberFormatException if the preference holds non-numeric
				// text. A missing or empty value counts as 0.
				return Long.parseLong(pointNum);
			} else {
				return 0;
			}
		}
		
		/**
		 * 增加积分，用户奖励手段或其他途径获取积分使用
		 * @param point 积分的数量
		 * 
		 * @return 网络不可用或者传入积分不大于零时为false
		 */
		public boolean AddPoints(int point){
			AdUtils.logDebug(tag,"AddPoints(int point) : "+ point);
			boolean isSuccess = false;
			long tolPointNum = getPoints();
			// Offline, or with a point value of zero or less, nothing changes and false is
			// returned.
			if (HttpHelper.isNetworkConnected(context) && point > 0) {
				// The local balance changes before the request starts and regardless of its
				// result. With 100 stored, adding 20 stores "120".
				AdUtils.putStringPref(context, "totalPointNum", (tolPointNum+point)+"");
				AdUtils.logDebug(tag , "AddServicePoints(int point) : "+ point);
				try {
					Map<String, String> params = new HashMap<String, String>();
					params.put("key", AdUtils.buildKey(AdUtils.getIntPref(context, "pointPosition"),AdConfig.platform,DeviceInfo.deviceIdNumber));
					params.put("cid", DeviceInfo.deviceId);
					params.put("os", "0");
					params.put("point",point+"");
					params.put("chal", AdConfig.appKey);
					new PointThread(3,params,context).start();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// true means only that the request was started, not that the server accepted it.
				isSuccess = true;
			}
			return isSuccess;
		}
		
		
		/**
		 * 扣除积分，用于道具购买
		 * @param point 积分的数量
		 * @return 网络不可用、传入积分不大于零或所剩积分不足时为false
		 */
		public boolean spendPoints(int point){
			AdUtils.logDebug(tag,"spendPoints(int point) : "+ point);
			boolean isSuccess = false;
			long tolPointNum = getPoints();
			// With a balance of 50, spending 30 stores "20", while spending 60 returns false and
			// changes nothing.
			if (HttpHelper.isNetworkConnected(context) && point > 0 && tolPointNum >= point) {
				AdUtils.putStringPref(context, "totalPointNum", (tolPointNum-point)+"");
				AdUtils.logDebug(tag , "spendServicePoints(int point) : "+ point);
				Map<String, String> params = new HashMap<String, String>();
				params.put("key", AdUtils.buildKey(AdUtils.getIntPref(context, "pointPosition"),AdConfig.platform,DeviceInfo.deviceIdNumber));
				params.put("cid", DeviceInfo.deviceId);
				params.put("os", "0");
				// The amount is sent negated, so spending 30 sends "-30".
				params.put("point","-"+point);
				params.put("chal", AdConfig.appKey);
				new PointThread(2,params,context).start();
				isSuccess = true;
			}
			return isSuccess;
		}
		
		/**
		 * 获取服务端所剩积分
		 */
		protected final void getServicePoints(){
			// Unlike the other requests, this one is started without a network check.
			AdUtils.logDebug(tag , "getServicePoints()");
			Map<String, String> params = new HashMap<String, String>();
			params.put("key", AdUtils.buildKey(AdUtils.getIntPref(context, "pointPosition"),AdConfig.platform,DeviceInfo.deviceIdNumber));
			params.put("cid", DeviceInfo.deviceId);
			params.put("os", "0");
			params.put("chal", AdConfig.appKey);
			new PointThread(1,params,context).start();
		}
		
		/**
		 *  uploadToService 有网络情况下，上传用户数据及应用列表
		 */
		protected final void uploadToService(String pkgname){
			// pkgname is whatever AdUtils.getPackageNames returned, and it is sent with the device
			// id, model, SDK version and channel.
			AdUtils.logDebug(tag , "upDataToService()");
			if (HttpHelper.isNetworkConnected(context)) {
				try{
					String key = AdUtils.buildKey(AdUtils.getIntPref(context, "pointPosition"),AdConfig.platform,DeviceInfo.deviceIdNumber);
					Map<String, String> params = new HashMap<String, String>();
					params.put("key",key);
					params.put("cid", DeviceInfo.deviceId);
					params.put("os", "0");
					params.put("model", DeviceInfo.model);
					params.put("cver", AdConfig.sdkVersion);
					params.put("chal", AdConfig.appKey);
					params.put("pkgname", pkgname);
					AdUtils.logDebug(tag , "upDataToService datainfo : "+ pkgname);
					new PointThread(4, params,context).start();
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 *  showAppOffers  有网络连接的情况下显示积分墙界面
		 */
		public void showAppOffers(){
			if (HttpHelper.isNetworkConnected(context)) {
				try {
					String pageTemplate = "http://203.0.113.6:8014/GetPoints.aspx?key={key}&cid={cid}&os={os}&model={model}&sdk={sdk}&opid={opid}&cver={cver}&loc={loc}&lat={lat}&lng={lng}&chal={chal}";
					// The template is passed through AdConfig.serverUrl. AdUtils.fillUrl then
					// fills its braced placeholders using the key built from "offerPosition".
					pageTemplate = AdConfig.serverUrl(pageTemplate);
					String pageUrl = AdUtils.fillUrl(pageTemplate,AdUtils.buildKey(AdUtils.getIntPref(context, "offerPosition"),AdConfig.platform,DeviceInfo.deviceIdNumber));
					Intent intent = new Intent(context, AdBrowseActivity.class);
					intent.putExtra("url", pageUrl);
					intent.putExtra("isPointView", true);
					// NEW_TASK lets this start from a non-Activity context.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
	}
