/*
 * A thread that passes one installed package name to AppOffersManager.uploadToService. Set both
 * fields before calling start.
 */
package com.selrafen;

import android.content.Context;

// reports an installed package to the points service the way the package list is uploaded (UpPkgName)
final class InstallReportThread extends Thread
{
	private final Context context;
	private String packageName;
	private boolean installed;

	InstallReportThread(Context context) {
		this.context = context;
	}

	void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	void setInstalled(boolean installed) {
		this.installed = installed;
	}

	public void run() {
		// Nothing is sent unless setInstalled(true) was called and the name is not empty. The
		// installed flag defaults to false.
		if (!installed || packageName == null || packageName.length() == 0)
			return;
		AdUtils.logInfo("InstallReportThread", "installed:" + packageName);
		AppOffersManager.getInstance(context).uploadToService(packageName);
	}
}
