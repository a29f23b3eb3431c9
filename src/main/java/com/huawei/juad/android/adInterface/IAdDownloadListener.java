/*
 * Callbacks DownloadManager fires as an advertised app is downloaded, installed and found running.
 */
package com.huawei.juad.android.adInterface;

/**
 * download listener
 */
public interface IAdDownloadListener
{
	public void onDownloadSuccess();
	public void onDownloadFailed();
	public void onInstall();
	public void onRun();
	public void onAction();
}
