/*
 * Turns an ad's action name and target into an Android intent or an APK download, reports the
 * click, and starts the resulting activity. Ad views call dispatchWebAd or dispatchAdRecord. Both
 * pull the link, the content (passed on as the fee URI) and the image (passed on as the action
 * tag) from the AdRecord, then hand them to dispatchAction. The in-app browser calls downloadApp
 * directly for app downloads. One process-wide instance keeps the first Context it was given and
 * an AdManager2 used to save records. Every intent that is launched first removes the current ad
 * from AdQueue.
 */
package com.selrafen;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.Toast;

import java.util.List;

public final class AdActionDispatcher  {
	
	/**
	 * Created lazily under the class lock in getInstance, so the Context passed on later calls is
	 * ignored.
	 */
	private static AdActionDispatcher  instance = null;
	private Context context;
	private AdManager2 adManager = null;
	
	private AdActionDispatcher(Context context) {
		this.context = context;
		// The object is brand new here, so adManager is always null and this runs exactly once per
		// instance.
		if (adManager == null) {
			adManager = new AdManager2(this.context);
		}
	}
	
	public static synchronized AdActionDispatcher  getInstance(Context context) {
		if (instance == null) {
			instance = new AdActionDispatcher(context);
		}
		return instance;
	}

	/**
	 * actionFlag picks the sub-path. For "app", 1 starts a download that carries fee data and 2
	 * saves a record and starts a plain download. For "http", 1 passes the fee URI and id to the
	 * browser, 2 saves a record, and any other value cancels. type becomes 1 for app and for http
	 * with a browser available, and 0 otherwise; it is sent in the click report.
	 */
	private void dispatchAction(String adAction, String adActionUrl,
			String feeUri, String adActionTag, int adId, int actionFlag) {
		Intent intent = null;
		int type = 0;
		
		if (adAction.equalsIgnoreCase("tel")) {
			// The app dials directly only when CALL_PHONE is granted. Otherwise the dialer opens
			// with the number filled in and the user places the call.
			if(AdUtils.checkPermission(context, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED){
				intent = new Intent(Intent.ACTION_CALL,
						Uri.parse("tel:" + adActionUrl));
			} else {
				intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse("tel:" + adActionUrl));
			}
		} else if (adAction.equalsIgnoreCase("sms")) {
			// A blank target opens the messaging app by MIME type. Otherwise an SMS is addressed
			// to the target, as "smsto:" plus the number.
			if (adActionUrl.trim().equalsIgnoreCase("")) {
				intent = new Intent(Intent.ACTION_VIEW);
				intent.setType("vnd.android-dir/mms-sms");
			} else {
				Uri smsUri = Uri.parse("smsto:" + adActionUrl);
				intent = new Intent(Intent.ACTION_SENDTO, smsUri);
			}
		} else if (adAction.equalsIgnoreCase("video")) {
			Uri playUri = Uri.parse("http://" + adActionUrl);
			intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(playUri, "video/*");
		} else if (adAction.equalsIgnoreCase("audio")) {
			Uri playUri = Uri.parse("http://" + adActionUrl);
			intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(playUri, "audio/mp3");
		} else if (adAction.equalsIgnoreCase("app")) {
			type = 1;
			// The file name is the text after the last '/', so "a/b/game.apk" gives "game.apk". A
			// URL with no slash yields the whole string.
			String apkNameString = adActionUrl.substring(adActionUrl.lastIndexOf("/") + 1);
			// The app path never builds an intent, so the launch block at the end does nothing.
			// Flags other than 1 and 2 do nothing at all.
			switch (actionFlag) {
			case 1:
				// This break leaves the switch. A repeat tap while the same URL is downloading
				// shows the in-progress notice and reports nothing.
				if (DownloadTask.isRunning(adActionUrl)) {
					Toast.makeText(context, apkNameString+"正在下载中...", Toast.LENGTH_LONG).show();
					break;
				}
				new ClickReportThread(adId, feeUri, 1, actionFlag+"").start();
				new DownloadTask(context, adActionUrl, apkNameString,feeUri, actionFlag+"",adId).execute();
				break;
				case 2:
					if (DownloadTask.isRunning(adActionUrl)) {
						Toast.makeText(context, apkNameString+"正在下载中...", Toast.LENGTH_LONG).show();
						break;
					}
					new ClickReportThread(adId, feeUri, 1, actionFlag+"").start();
					adManager.saveRecord(feeUri,adActionTag,adId,adActionUrl);
					new DownloadTask(context, adActionUrl, apkNameString).execute();
					break;
			}
		} else if (adAction.equalsIgnoreCase("http")) {
			// An explicit intent to the SDK's browser activity. queryIntentActivities returns an
			// empty list unless the host manifest declares that activity.
			intent = new Intent(context, AdBrowseActivity.class);
			List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, 0);

			if (list.size() > 0) {
				type = 1;
				switch (actionFlag) {
					case 1:
						intent.putExtra("url", adActionUrl);
						intent.putExtra("feeuri", feeUri);
						intent.putExtra("adid", adId);
						intent.putExtra("flag", actionFlag);
						break;
					case 2:
						adManager.saveRecord(feeUri,adActionTag,adId,adActionUrl);
						intent.putExtra("url", adActionUrl);
						break;
					default:
						intent = null;
						break;
				}
			} else {
				// Without the browser activity the action is dropped and no click is reported.
				return;
			}
		} else {
			// Any other action name opens the target in the default browser. A blank target does
			// nothing.
			if (!adActionUrl.trim().equalsIgnoreCase("")) {
				intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse("http://"+adActionUrl));
			}
		}
		
		if (intent != null) {
			// A click is reported here only when a fee URI is present. The app cases have already
			// reported their clicks above.
			if (!feeUri.trim().equals("")) {
				new ClickReportThread(adId, feeUri, type,actionFlag+"").start();
			}
			AdQueue.removeCurrent();
			// NEW_TASK lets startActivity work when context is not an Activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	/**
	 * Follows the same two download paths as the "app" branch of dispatchAction, except that flag
	 * 2 saves packageName rather than an action tag. Any other action is ignored.
	 */
	protected final void downloadApp(int adId,int actionFlag,String adAction,String adActionUrl, String packageName,String feeUri){
		if (adAction.equalsIgnoreCase("app")) {
			String apkNameString = adActionUrl.substring(adActionUrl
					.lastIndexOf("/") + 1);
			switch (actionFlag) {
				case 1:
					if (DownloadTask.isRunning(adActionUrl)) {
						Toast.makeText(context, apkNameString + "正在下载中...",
								Toast.LENGTH_LONG).show();
						break;
					}
					new ClickReportThread(adId,
							feeUri, 1, actionFlag + "").start();
					new DownloadTask(context,
							adActionUrl, apkNameString, feeUri,
							actionFlag + "",adId).execute();
					break;
				case 2:
					if (DownloadTask.isRunning(adActionUrl)) {
						Toast.makeText(context, apkNameString + "正在下载中...",
								Toast.LENGTH_LONG).show();
						break;
					}
					new ClickReportThread(adId,
							feeUri, 1, actionFlag + "").start();
					adManager.saveRecord(feeUri, packageName, adId,
							adActionUrl);
					new DownloadTask(context,
							adActionUrl, apkNameString).execute();
					break;
			}
		}
	}

	/**
	 * 
	 * @param webAd 广告视图
	 * @param action 广告动作类型
	 * @param type 动作标记
	 */
	protected final void dispatchWebAd(WebAd webAd,String action,int type) {
		// A null or empty action ends the call before the record is read, so dispatchAction never
		// sees a null action.
		if (webAd == null || action == null || "".equals(action))
			return;
		AdRecord adData = webAd.getAdData();
		
		// The link is passed on as stored. dispatchAdRecord runs it through AdUtils.fillUrl first.
		dispatchAction(action, adData.getLink(), adData.getContent(),adData.getImage(), adData.getAdId(), type);
	}

	/**
	 * 
	 * @param adRecord 广告数据
	 * @param action 广告动作类型
	 * @param type 动作标记
	 */
	protected final void dispatchAdRecord(AdRecord adRecord,String action,int type) {
		if (adRecord == null || action == null || "".equals(action))
			return;
		// The link goes through AdUtils.fillUrl with an empty key before dispatch.
		dispatchAction(action, AdUtils.fillUrl(adRecord.getLink(), ""), adRecord.getContent(), adRecord.getImage(), adRecord.getAdId(),type);
	}

}
