/*
 * Mutable state for one ad's download action: its URLs, the downloaded APK name and package name,
 * plus flags for whether a download is under way and whether the app was installed, run, acted on
 * or closed. DownloadManager fills it in as a download progresses and writes it back into
 * AdActionInfoMap. All flags start false.
 */
package com.huawei.juad.android.data;

public class AdActionInfo
{
	private String actionUrl;
	public String getActionUrl()
	{
		return actionUrl;
	}
	public void setActionUrl(String actionUrl)
	{
		this.actionUrl = actionUrl;
	}
	public String getReportUrl()
	{
		return reportUrl;
	}
	public void setReportUrl(String reportUrl)
	{
		this.reportUrl = reportUrl;
	}
	public String getApkName()
	{
		return apkName;
	}
	public void setApkName(String apkName)
	{
		this.apkName = apkName;
	}
	public String getPackageName()
	{
		return packageName;
	}
	public void setPackageName(String packageName)
	{
		this.packageName = packageName;
	}
	/**
	 * DownloadManager sets this false on success, on failure and when the user stops the download.
	 */
	public boolean getHasDownloadTask()
	{
		return hasDownloadTask;
	}
	public void setHasDownloadTask(boolean hasDownloadTask)
	{
		this.hasDownloadTask = hasDownloadTask;
	}
	public boolean getIsInstall()
	{
		return isInstall;
	}
	public void setIsInstall(boolean isInstall)
	{
		this.isInstall = isInstall;
	}
	public boolean getIsRun()
	{
		return isRun;
	}
	public void setIsRun(boolean isRun)
	{
		this.isRun = isRun;
	}
	/**
	 * Backed by the field named action.
	 */
	public boolean getIsAction()
	{
		return action;
	}
	public void setIsAction(boolean action)
	{
		this.action = action;
	}
	public boolean getIsClose()
	{
		return isClose;
	}
	public void setIsClose(boolean isClose)
	{
		this.isClose = isClose;
	}
	private String reportUrl;
	private String apkName;
	private String packageName;
	private boolean hasDownloadTask = false;
	private boolean isInstall = false;
	private boolean isRun = false;
	private boolean action = false;
	private boolean isClose = false;
}
