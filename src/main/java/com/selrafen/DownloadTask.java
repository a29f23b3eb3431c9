/*
 * Downloads a file from an HTTP URL into a file named by the title under the external storage
 * directory's lsense folder, showing progress as status-bar notifications, and then opens the
 * package installer on it. The URL also serves as the key in a static map that gives each distinct
 * URL a notification id, so tasks for the same URL share one notification. The entry is removed
 * when the task finishes or cancels itself before starting. onPreExecute checks storage,
 * doInBackground runs download, onProgressUpdate refreshes the notification, and onPostExecute
 * either reports failure or starts installation, optionally starting a ClickReportThread first.
 */
package com.selrafen;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public final class DownloadTask extends AsyncTask {
    /**
     * Counts distinct keys ever registered and only grows, so ids run 1, 2, 3 and are never
     * reused, even after a key is removed.
     */
    private static int taskCount;
    /**
     * Maps each key (the URL) to its Integer notification id; it is static, so every instance
     * shares it.
     */
    private static HashMap tasksByKey = new HashMap();
    private Context context;
    private NotificationManager notificationManager = null;
    private Notification notification = null;
    private PendingIntent pendingIntent;
    private File apkFile;
    private String title;
    private String key;
    private String url;
    private ApkInstallBroadcastreceiver installReceiver;
    private String feedUri;
    private String feedParam;
    private int adId;
    /**
     * Set only by the six-argument constructor; when true, a successful download starts a report
     * thread.
     */
    private boolean reportEnabled = false;
    private int taskId;

    public DownloadTask(Context context, String key, String title) {
	this.key = key;
	this.context = context;
	this.title = title;
	this.apkFile = getApkFile(this.title);
	this.url = key;
	// Example: the first task for URL A gets id 1 and URL B then gets 2; a second task for A while
	// A is still mapped reuses 1, so both update the same notification.
	if (!tasksByKey.containsKey(this.key)) {
	    taskCount++;
	    tasksByKey.put(this.key, new Integer(taskCount));
	    taskId = taskCount;
	} else {
	    taskId = (Integer) tasksByKey.get(this.key);
	}

    }

    public DownloadTask(Context context, String key, String title,
	    String feedUri, String feedParam, int adid) {
	this.key = key;
	this.context = context;
	this.title = title;
	this.apkFile = getApkFile(this.title);
	this.url = key;
	this.adId = adid;
	this.feedUri = feedUri;
	this.feedParam = feedParam;
	this.reportEnabled = true;
	if (!tasksByKey.containsKey(this.key)) {
	    taskCount++;
	    tasksByKey.put(this.key, new Integer(taskCount));
	    taskId = taskCount;
	} else {
	    taskId = (Integer) tasksByKey.get(this.key);
	}
    }

    private Object download() {
	InputStream is = null;
	FileOutputStream fos = null;
	// result[0] stays 0 on success and becomes -1 on any exception; result[1] carries the
	// notification id on to onPostExecute.
	int[] result = { 0, taskId };
	int downloadLevel = 0;
	try {
	    HttpParams httpParameters = new BasicHttpParams();
	    HttpConnectionParams.setConnectionTimeout(httpParameters, 5000);

	    HttpClient httpClient = new DefaultHttpClient(httpParameters);
	    HttpGet httpGet = new HttpGet(url);
	    HttpResponse httpResponse = httpClient.execute(httpGet);
	    // A non-200 status is thrown into the catch block, so it is reported the same way as a
	    // network failure.
	    if (httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
		throw new IOException("status " + httpResponse.getStatusLine().getStatusCode());
	    HttpEntity httpEntity = httpResponse.getEntity();
	    long filesize = httpEntity.getContentLength();
	    is = httpEntity.getContent();
	    if (is != null) {
		// A previous file with the same title is replaced, not appended to.
		if (apkFile.exists()) {
		    apkFile.delete();
		}
		fos = new FileOutputStream(apkFile);
		byte[] buffer = new byte[1024];
		int readSize = 0;
		int totalReadSize = 0;
		int progress = 0;
		while ((readSize = is.read(buffer)) != -1) {
		    fos.write(buffer, 0, readSize);
		    totalReadSize += readSize;
		    // report progress in steps of 5 percent
		    if (progress == 0
			    || ((((int) (totalReadSize * 100L / filesize)) - 5) > progress)) {
			// progress counts 5-point thresholds, while downloadLevel is the true percentage.
			// Example with a 100000-byte body: the first 1024 bytes publish level 1 and set
			// progress to 5; the next publish happens only when the integer percent minus 5
			// exceeds 5, i.e. at 11%, after which progress is 10 and the next publish comes at
			// 16%.
			progress = progress + 5;
			downloadLevel = (int) ((float) totalReadSize / filesize * 100);
			// publishProgress hands an Integer array of percent and id to onProgressUpdate on the
			// main thread.
			publishProgress(new Integer[] { downloadLevel, result[1] });
		    }
		}
	    }

	} catch (Exception e) {
	    e.printStackTrace();
	    // The exception is swallowed here, so onPostExecute is the only place the failure becomes
	    // visible.
	    result[0] = -1;
	} finally {
	    // Both streams are closed even after a failure; a partly written file stays on disk.
	    try {
		if (is != null) {
		    is.close();
		}
		if (fos != null) {
		    fos.close();
		}
	    } catch (IOException e) {
		e.printStackTrace();
	    }
	}
	return result;
    }

    /**
     * Each call builds a fresh notification and posts it under notificationId, replacing any
     * earlier one with that id. It also stores the manager, which onPostExecute later uses to
     * cancel the notification.
     */
    private void showNotification(int icon, CharSequence tickerText,
	    CharSequence contentText, Intent notificationIntent,
	    int notificationId) {
	notificationManager = (NotificationManager) context
		.getSystemService(Context.NOTIFICATION_SERVICE);
	// set tip text
	notification = new Notification(icon, tickerText,
		System.currentTimeMillis());
	notification.flags = Notification.FLAG_AUTO_CANCEL;
	pendingIntent = PendingIntent.getActivity(context, 0,
		notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	notification.setLatestEventInfo(context, tickerText, contentText,
		pendingIntent);
	notificationManager.notify(notificationId, notification);

    }

    /**
     * True from construction until the task finishes or cancels itself for lack of storage.
     */
    public static boolean isRunning(String id) {
	return tasksByKey.containsKey(id);
    }

    /**
     * Creates the lsense directory when absent; files are named only by title, so two tasks with
     * the same title write to the same file.
     */
    private static File getApkFile(String apkName) {
	String apkFilePath = Environment.getExternalStorageDirectory()
		.getAbsolutePath()
		+ "/" + "lsense";
	File apkFileDir = new File(apkFilePath);
	if (!apkFileDir.exists()) {
	    apkFileDir.mkdirs();
	}
	return new File(apkFileDir, apkName);
    }

    protected final Object doInBackground(Object... params) {
	return download();
    }

    protected final void onPostExecute(Object taskResult) {
	int[] result = (int[]) taskResult;
	// On failure the progress notification is replaced by a failure notice under the same id, and
	// a toast is shown.
	if (result[0] == -1) {
	    // download fail
	    Intent intent = new Intent();
	    showNotification(android.R.drawable.stat_sys_download_done,
		    this.title, "下载失败", intent, result[1]);
	    Toast.makeText(this.context, "下载失败", Toast.LENGTH_LONG).show();

	} else {
	    if (reportEnabled) {
		AdUtils.logInfo("Download", " feeuri:" + this.feedUri);
		new ClickReportThread(this.adId, this.feedUri,
			2, this.feedParam).start();
	    }
	    Intent installIntent = new Intent(Intent.ACTION_VIEW);
	    installIntent.setDataAndType(
		    Uri.parse("file://" + apkFile.getAbsolutePath()),
		    "application/vnd.android.package-archive");
	    installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

	    // 安装
	    AdUtils.logMessage("Download", "installapp");
	    // 注册安装完毕的receiver
	    AdUtils.logMessage("Download", "registerApkInstallReceiver");
	    // The receiver is registered before the installer starts, so package added, removed,
	    // replaced or install broadcasts that follow are delivered to it.
	    registerApkInstallReceiver();
	    Intent intent = new Intent(Intent.ACTION_VIEW);
	    intent.setDataAndType(
		    Uri.parse("file://" + apkFile.getAbsolutePath()),
		    "application/vnd.android.package-archive");
	    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    // FLAG_ACTIVITY_NEW_TASK lets startActivity work even when context is not an Activity.
	    context.startActivity(intent);
	    // 取消通知栏图标
	    if (notificationManager != null) {
		notificationManager.cancel(result[1]);
	    }
	}
	// After removal, a new task for the same URL gets a fresh id from taskCount.
	tasksByKey.remove(this.key);
    }

    /**
     * 注册安装完毕receiver
     */
    private void registerApkInstallReceiver() {
	IntentFilter apkInstalledFilter = new IntentFilter();
	apkInstalledFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
	apkInstalledFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
	apkInstalledFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
	apkInstalledFilter.addAction(Intent.ACTION_PACKAGE_INSTALL);
	// Package broadcasts carry a package: data URI, so without this scheme the filter would match
	// none of them.
	apkInstalledFilter.addDataScheme("package");
	installReceiver = new ApkInstallBroadcastreceiver();
	context.registerReceiver(installReceiver, apkInstalledFilter);
    }

    protected final void onPreExecute() {
	String state = Environment.getExternalStorageState();
	// Without mounted external storage, the task cancels itself before doInBackground runs and
	// drops its key, so isRunning turns false.
	if (state.equals(Environment.MEDIA_MOUNTED)) {
	    Toast.makeText(this.context, "开始下载", Toast.LENGTH_SHORT).show();
	} else {
	    this.cancel(this.isCancelled());
	    tasksByKey.remove(this.key);
	    Toast.makeText(this.context, "请插入您的储存卡", Toast.LENGTH_LONG).show();
	}

	super.onPreExecute();
    }

    protected final void onProgressUpdate(Object... progress) {
	// The values come from download's publishProgress: index 0 is the percent and index 1 is the
	// notification id.
	Integer[] intProgress = (Integer[]) progress;
	Intent intent = new Intent();
	showNotification(android.R.drawable.stat_sys_download, title, "下载了 "
		+ intProgress[0] + "%", intent, intProgress[1]);
	super.onProgressUpdate(intProgress);
    }

}
