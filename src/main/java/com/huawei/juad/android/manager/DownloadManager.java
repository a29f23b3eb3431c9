/*
 * Downloads an APK from a URL on a worker thread into a fixed folder and shows progress in a
 * status-bar notification that has a stop control. It then launches the system installer and
 * watches for that package to be installed and for its process to start. The constructor runs
 * init, which builds the notification, receivers and handler; start registers the stop receiver
 * and launches downFile. The worker reports back only through DownLoadHandler on the constructing
 * thread's looper. Each step updates the ad's AdActionInfo, stores it back under
 * JuAdView.reportUrl, and notifies the IAdDownloadListener.
 */
package com.huawei.juad.android.manager;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.huawei.juad.android.JuAdView;
import com.huawei.juad.android.adInterface.IAdDownloadListener;
import com.huawei.juad.android.data.AdActionInfo;
import com.huawei.juad.android.data.AdActionInfoMap;
import com.huawei.juad.android.util.JuAdLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;

public class DownloadManager
{

	private static final String TAG = "DownloadManager";
	/**
	 * downFile writes TEMPATH + fileName, and the success handler reads that same path back for
	 * getAppInfo.
	 */
	private static final String TEMPATH = "sdcard/juadDownload/";
	private int progressBarId;
	private int downloadTextId;
	private int stopImageId;
	private int fileNameId;
	private File tempFile = null;
	/**
	 * Volatile because DownloadBroadcast sets it on the main thread while the download thread
	 * polls it on every chunk.
	 */
	private volatile boolean cancelUpdate = false;
	private static final String STOP_DOWNLOAD_ACTION = "android.intent.action.STOP_BROADCAST";
	private Notification notification = null;
	private NotificationManager manager = null;
	/**
	 * Every notify and cancel uses this one id, so the app shows a single download notification at
	 * a time.
	 */
	private static final int NOTIFICATION_ID = 18;
	private String url;
	private IAdDownloadListener iAdDownloadListener;
	private DownLoadHandler downloadHandler;
	private long contentLength;
	/**
	 * Last percentage shown in the notification. The download thread writes it, the handler reads
	 * it, and success resets it to 0.
	 */
	private int download_precent = 0;
	/**
	 * Static and shared by all instances; true while AppListenerBroadcast is registered, and
	 * unregisterAppReceiver checks it before unregistering.
	 */
	public static boolean hasAppListener = false;
	/**
	 * Static, so unregisterAppReceiver reaches the receiver from the latest init; each init
	 * replaces it.
	 */
	public static AppListenerBroadcast appListenerBroadcast;
	private IntentFilter intentFilter;
	private IntentFilter apkInstallFilter;
	private DownloadBroadcast downloadBroadcast;
	private String fileName;
	private String appPackageName;
	private Context context;
	private static final int DOWNLOAD_SUCCESS = 0;
	private static final int DOWNLOADING = 1;
	private static final int DOWNLOAD_FAILED = 2;
	private Handler scanAppRunHandler;
	/**
	 * The first scan runs 1000 ms after install and later ones every 5000 ms, so 36 scans cover
	 * about three minutes.
	 */
	private static final int SCAN_TIME = 5000;
	private static final int SCAN_COUNT = 36;
	private int scanCount = 0;
	private ScanAppRunThread scanAppRunThread;
	private AdActionInfo adActionInfo;
	/**
	 * The ad view's activity; all receivers are registered on it, and when it is null start does
	 * nothing.
	 */
	private Context juadContext;

	/**
	 * Must be built on a thread with a Looper, normally the main thread, because init binds
	 * DownLoadHandler to Looper.myLooper(). contentLength is the expected byte count that
	 * percentages are measured against.
	 */
	public DownloadManager(Context context, String url, long contentLength)
	{
		this.context = context;
		this.url = url;
		this.contentLength = contentLength;
		// Entry for the current ad, keyed by JuAdView.reportUrl; every later change is written
		// back under the same key. A missing entry leaves this null, and only the failure path
		// checks for that.
		adActionInfo = AdActionInfoMap.getAdInfoHashMap().get(
				JuAdView.reportUrl);
		init();
	}

	private void init()
	{
		// 设置通知栏显示内容
		int download_icon = context.getResources().getIdentifier(
				"download_icon", "drawable", context.getPackageName());
		notification = new Notification(download_icon, "", System
				.currentTimeMillis());
		int layoutId = context.getResources().getIdentifier(
				"download_notification", "xml", context.getPackageName());
		notification.contentView = new RemoteViews(context.getPackageName(),
				layoutId);
		progressBarId = context.getResources().getIdentifier(
				"downloadProgressBar", "id", context.getPackageName());
		downloadTextId = context.getResources().getIdentifier(
				"downloadProgressText", "id", context.getPackageName());
		stopImageId = context.getResources().getIdentifier("downloadStop",
				"id", context.getPackageName());
		fileNameId = context.getResources().getIdentifier("downloadFileName",
				"id", context.getPackageName());
		// 设置下载进度条
		notification.contentView.setProgressBar(progressBarId, 100, 0, false);
		// 设置下载进度百分比
		notification.contentView.setTextViewText(downloadTextId, download_precent+"%");
		// 设置终止下载按钮
		Intent intent = new Intent(STOP_DOWNLOAD_ACTION);
		// Tapping the notification or its stop view broadcasts STOP_DOWNLOAD_ACTION, which
		// DownloadBroadcast receives only after start registers it.
		notification.contentIntent = PendingIntent.getBroadcast(context, 0,
				intent, 0);
		notification.contentView.setOnClickPendingIntent(stopImageId,
				notification.contentIntent);
		manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		downloadHandler = new DownLoadHandler(Looper.myLooper());
		// Receivers are built only while the ad view's activity is alive. Otherwise failure is
		// posted at once, and the handler delivers it after the constructor returns.
		if (JuAdView.activityReference != null
				&& JuAdView.activityReference.get() != null)
		{
			juadContext = JuAdView.activityReference.get();
			// 下载任务接收广播
			intentFilter = new IntentFilter();
			intentFilter.addAction(STOP_DOWNLOAD_ACTION);
			downloadBroadcast = new DownloadBroadcast();

			// 安装监听广播
			apkInstallFilter = new IntentFilter();
			apkInstallFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
			// ACTION_PACKAGE_ADDED intents carry a package: URI, so the filter needs this scheme
			// to match them.
			apkInstallFilter.addDataScheme("package");
			appListenerBroadcast = new AppListenerBroadcast();
		} else
		{
			downloadHandler.sendEmptyMessage(DOWNLOAD_FAILED);
		}
	}

	public void start()
	{
		// Without the ad view's activity init has already reported the download as failed.
		if (juadContext == null)
		{
			return;
		}
		// Registered before the transfer begins so a stop tap during download is seen; every
		// ending path removes it through unregisterDownReceiver.
		juadContext.registerReceiver(downloadBroadcast, intentFilter);
		// Both flags are reset on each run, so state left over from an earlier stop or install
		// cannot affect this download.
		hasAppListener = false;
		cancelUpdate = false;
		manager.notify(NOTIFICATION_ID, notification);
		Toast.makeText(context, "start download app!", Toast.LENGTH_SHORT)
				.show();
		downFile(url);
	}

	/**
	 * Removes only the stop receiver; the install receiver and the run scan end through
	 * unregisterAppReceiver and the scan's own limit.
	 */
	public void destroy()
	{
		unregisterDownReceiver();
	}

// 安装下载完的软件
	private void install(File file, Context context)
	{
		// The receiver is registered before the installer opens so ACTION_PACKAGE_ADDED is not
		// missed; hasAppListener marks it for unregisterAppReceiver.
		juadContext.registerReceiver(appListenerBroadcast, apkInstallFilter);
		hasAppListener = true;
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		context.startActivity(intent);
	}

	private void downFile(final String url)
	{
		// Network and file work run off the calling thread; results return only as downloadHandler
		// messages.
		new Thread()
		{
			@Override
			public void run()
			{
				try
				{
					URL downUrl = new URL(url);
					HttpURLConnection urlConn = (HttpURLConnection) downUrl
							.openConnection();
					InputStream is = urlConn.getInputStream();
					fileName = url.substring(url.lastIndexOf("/") + 1);
					notification.contentView.setTextViewText(fileNameId,
							fileName);
					adActionInfo.setApkName(fileName);
					setAdActionMap(adActionInfo);
					long count = 0;
					int precent = 0;
					if (is != null)
					{
						File path = new File(TEMPATH);
						if (!path.exists() && !path.isDirectory())
						{
							path.mkdir();
						}
						tempFile = new File(TEMPATH + fileName);
						// An older file with the same name is deleted, so each download starts
						// from an empty file.
						if (tempFile.exists())
						{
							tempFile.delete();
						}
						tempFile.createNewFile();
						BufferedInputStream bis = new BufferedInputStream(is);
						FileOutputStream fos = new FileOutputStream(tempFile);
						BufferedOutputStream bos = new BufferedOutputStream(fos);
						byte[] buffer = new byte[1024];

						int length;
						while ((length = bis.read(buffer)) != -1)
						{
							// Cancellation is checked once per 1024-byte chunk, after a read, so a
							// stop takes effect on the next chunk.
							if (cancelUpdate)
							{
								break;
							}
							bos.write(buffer, 0, length);
							count += length;
							// Percent of contentLength: 30,720 of 1,000,000 bytes gives 3. An
							// update is posted only after a rise of at least 3 points, which caps
							// progress messages at about 33.
							precent = (int) (((double) count / contentLength) * 100);
							if ((precent - download_precent) >= 3)
							{
								download_precent = precent;
							    Message msg = downloadHandler.obtainMessage(
							    		DOWNLOADING, precent);
							    downloadHandler.sendMessage(msg);
							}
						}
						bos.flush();
						bos.close();
						fos.flush();
						fos.close();
						is.close();	
						bis.close();
					}
					// A cancelled run deletes the partial file and posts nothing, since
					// DownloadBroadcast has already cleared the notification and the task flag.
					if (!cancelUpdate)
					{
					    Message msg = downloadHandler.obtainMessage(
					    		DOWNLOAD_SUCCESS, tempFile);
					    downloadHandler.sendMessage(msg);
					} else
					{
						tempFile.delete();
					}
				} catch (ClientProtocolException e)
				{
					downloadHandler.sendEmptyMessage(DOWNLOAD_FAILED);
				} catch (IOException e)
				{
					downloadHandler.sendEmptyMessage(DOWNLOAD_FAILED);
				} catch (Exception e)
				{
					downloadHandler.sendEmptyMessage(DOWNLOAD_FAILED);
				}
			}
		}.start();
	}

	/**
	 * Writes the entry back under JuAdView.reportUrl, replacing whatever was stored there.
	 */
	private void setAdActionMap(AdActionInfo adActionInfo)
	{
		AdActionInfoMap.getAdInfoHashMap().put(JuAdView.reportUrl, adActionInfo);
	}

	/**
	 * Must be set before start, because the success, install and run paths call it without a null
	 * check.
	 */
	public void setIAdDownloadListener(IAdDownloadListener iAdDownloadListener)
	{
		this.iAdDownloadListener = iAdDownloadListener;
	}

	/**
	 * Runs on the looper of the thread that built the manager, so notification and listener work
	 * happens there rather than on the download thread.
	 */
	class DownLoadHandler extends Handler
	{
		public DownLoadHandler(Looper looper)
		{
			super(looper);
		}
		@Override
		public void handleMessage(Message msg)
		{
			if (msg != null)
			{
				switch (msg.what)
				{
					case DOWNLOAD_SUCCESS:
						JuAdLog.v(TAG, "download success");
						// The stop receiver goes first, so a late stop tap cannot reach a finished
						// download.
						unregisterDownReceiver();
						iAdDownloadListener.onDownloadSuccess();
						adActionInfo.setHasDownloadTask(false);
						setAdActionMap(adActionInfo);
						notification.contentView.setTextViewText(downloadTextId,
								"download success");
						download_precent = 0;
						manager.cancel(NOTIFICATION_ID);
						// The package name is read from the archive before the installer opens, so
						// appPackageName is set when AppListenerBroadcast compares installs.
						getAppInfo(juadContext,TEMPATH+fileName);
						install((File) msg.obj, juadContext);
						break;
					case DOWNLOAD_FAILED:
						unregisterDownReceiver();
						JuAdLog.v(TAG, "download failed");
						manager.cancel(NOTIFICATION_ID);
						if (iAdDownloadListener != null)
						{
							iAdDownloadListener.onDownloadFailed();
						}
						// as on success and stop, the ad has no download task any more, so its banner rotates again
						if (adActionInfo != null)
						{
							adActionInfo.setHasDownloadTask(false);
							setAdActionMap(adActionInfo);
						}
						break;
					// Shows the field download_precent, which can be ahead of the value carried in
					// msg.obj.
					case DOWNLOADING:
						notification.contentView.setTextViewText(downloadTextId,
								download_precent+"%");
						notification.contentView.setProgressBar(progressBarId, 100,
								download_precent, false);
						manager.notify(NOTIFICATION_ID, notification);
						break;
				}
			}
			super.handleMessage(msg);
		}
	}

	class DownloadBroadcast extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (intent.getAction().equals(STOP_DOWNLOAD_ACTION))
			{
				// Setting the flag ends the download loop at its next chunk, and the download
				// thread then deletes the partial file.
				cancelUpdate = true;
				manager.cancel(NOTIFICATION_ID);
				adActionInfo.setHasDownloadTask(false);
				setAdActionMap(adActionInfo);
				Toast.makeText(context, "delete task success!",
						Toast.LENGTH_SHORT).show();
				unregisterDownReceiver();
			}
		}
	}

	/**
	 * 获取安装包信息
	 * 
	 * @param archiveFilePath
	 *            app路径
	 */
	private void getAppInfo(Context context, String archiveFilePath)
	{
		final PackageManager pm = context.getPackageManager();
		// Returns null for an unreadable archive. appPackageName then stays null, no install
		// matches, and no scan starts.
		PackageInfo info = pm.getPackageArchiveInfo(archiveFilePath,
				PackageManager.GET_ACTIVITIES);
		if (info != null)
		{
			final ApplicationInfo appInfo = info.applicationInfo;
			appPackageName = appInfo.packageName;
			adActionInfo.setPackageName(appPackageName);
			setAdActionMap(adActionInfo);
		}
	}

	/**
	 * Maps running process names to their info, leaving out "system" and "com.Android.phone". A
	 * package counts as running when some process has exactly its name.
	 */
	private Map<String, ActivityManager.RunningAppProcessInfo> getRunningProcess()
	{
		ActivityManager activityManager = (ActivityManager) juadContext
				.getSystemService(Context.ACTIVITY_SERVICE);

		List<ActivityManager.RunningAppProcessInfo> processes = activityManager
				.getRunningAppProcesses();
		Map<String, ActivityManager.RunningAppProcessInfo> map = new HashMap<String, ActivityManager.RunningAppProcessInfo>();

		for (ActivityManager.RunningAppProcessInfo appProcess : processes)
		{
			if (appProcess.processName.equals("system")
					|| appProcess.processName.equals("com.Android.phone"))
			{
				continue;
			}
			String processName = appProcess.processName;
			map.put(processName, appProcess);
		}

		return map;
	}

	/**
	 * Used as a Runnable posted to scanAppRunHandler, so run executes on that handler's thread
	 * rather than as a started thread. Each run posts itself again until the package is found or
	 * SCAN_COUNT is reached.
	 */
	class ScanAppRunThread extends Thread
	{
		private String packageName;
		public ScanAppRunThread(String packageName)
		{
			this.packageName = packageName;
		}

		@Override
		public void run()
		{
			// The count rises before the check, so the 36th scan that fails to find the package
			// ends the polling.
			scanCount ++;
			Map<String, ActivityManager.RunningAppProcessInfo> processMap = getRunningProcess();
			JuAdLog.v(TAG, "ScanAppRunThread run, processMap = "
					+ processMap.toString());
			// An empty or missing process map ends polling without posting again.
			if (processMap != null && !processMap.isEmpty())
			{
				if (packageName != null
						&& processMap.containsKey(packageName))
				{
					JuAdLog.v(TAG, "check " + packageName + " is running!");
					scanCount = 0;
					iAdDownloadListener.onRun();
					// Once found, pending posts are removed and both handler and runnable are
					// nulled, so a later install builds fresh ones.
					scanAppRunHandler.removeCallbacks(scanAppRunThread);
					scanAppRunThread.interrupt();
					scanAppRunThread = null;
					scanAppRunHandler = null;
				} else
				{
					if (scanCount < SCAN_COUNT)
					{
						startScanThread();
					} else
					{
						scanAppRunHandler.removeCallbacks(scanAppRunThread);
						scanAppRunThread.interrupt();
						scanAppRunThread = null;
						scanAppRunHandler = null;
						JuAdLog.v(TAG, "stop check app isRunning thread!");
					}
					JuAdLog.v(TAG, "check " + packageName
							+ " not running! checkCount = " + scanCount);
				}
			}
			super.run();
		}
	}

	/**
	 * Posts again only while the handler exists; both ending paths null it.
	 */
	private void startScanThread()
	{
		if (scanAppRunHandler != null)
		{
			scanAppRunHandler.postDelayed(scanAppRunThread,
					SCAN_TIME);			
		}
	}

	public class AppListenerBroadcast extends BroadcastReceiver
	{
		AppListenerBroadcast()
		{}

		@Override
		public void onReceive(Context context, Intent intent)
		{
			// 接受安装广播
			if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED))
			{
				// getDataString looks like "package:com.example.app", and substring(8) drops the
				// 8-character "package:" prefix.
				String packageName = intent.getDataString().substring(8);
				JuAdLog.v(TAG, "install success packageName = " + packageName
						+ "; appPackageName = " + appPackageName);
				// Only this download's package counts; other installs are ignored and the receiver
				// stays registered.
				if (appPackageName != null && appPackageName.equals(packageName))
				{
					iAdDownloadListener.onInstall();
					adActionInfo.setIsInstall(true);
					setAdActionMap(adActionInfo);
					//启动扫描线程，运行程序包
					if(scanAppRunThread == null)
					{
						scanAppRunThread = new ScanAppRunThread(appPackageName);
					}
					if(scanAppRunHandler == null)
					{
						scanAppRunHandler = new Handler();
					}
					// After the first match the receiver is removed and the scan restarts from
					// count 0, first checking after 1000 ms.
					unregisterAppReceiver();
					scanCount = 0;
					scanAppRunHandler.removeCallbacks(scanAppRunThread);
					scanAppRunHandler.postDelayed(scanAppRunThread, 1000);
				}
			}
		}
	}
	/**
	 * Unregisters only while hasAppListener is true, but always clears the flag and the static
	 * receiver, so repeat calls do nothing.
	 */
	public void  unregisterAppReceiver()
	{
		JuAdLog.v(TAG, "unregisterAppReceiver, hasAppListener = " + hasAppListener
				+ ", juadContext = " + juadContext + ", appListenerBroadcast = " + appListenerBroadcast);
		if(hasAppListener && juadContext != null && appListenerBroadcast != null)
		{
			try {
				juadContext.unregisterReceiver(appListenerBroadcast);
				JuAdLog.v(TAG, "unregisterAppReceiver success!!!");
			} catch (Exception e) {
				hasAppListener = false;
				JuAdLog.v(TAG, "unregisterAppReceiver " + e.toString());
			}
		}
		hasAppListener = false;
		appListenerBroadcast = null;
	}
	/**
	 * Nulls downloadBroadcast after unregistering, so a second call (such as destroy after
	 * success) skips the work; an exception from an unregistered receiver is only logged.
	 */
	private void unregisterDownReceiver()
	{
		try
		{
			if (juadContext != null && downloadBroadcast != null)
			{
				juadContext.unregisterReceiver(downloadBroadcast);
				downloadBroadcast = null;
				JuAdLog.v(TAG, "unregisterDownReceiver success");
			}
		} catch (Exception e)
		{
			JuAdLog.v(TAG, "unregisterDownReceiver " + e.toString());
		}
	}
}
