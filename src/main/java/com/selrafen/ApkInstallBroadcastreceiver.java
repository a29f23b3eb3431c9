/*
 * Reacts to package install or package added broadcasts. It takes the package name from the intent
 * data by removing the "package:" prefix, then starts an InstallReportThread that marks that
 * package as installed. The receiver unregisters itself on the first matching event, so each
 * registration reports at most one install.
 */
package com.selrafen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ApkInstallBroadcastreceiver extends BroadcastReceiver {
	
	private String tag = ApkInstallBroadcastreceiver.class.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {
		String packagename = "";
		String dataString = intent.getDataString();
		// With no data string, the package name stays empty and an empty name is still reported.
		if (dataString != null && !"".equals(dataString.trim()))
			packagename = dataString.replace("package:", "");

		if (intent.getAction().equals(Intent.ACTION_PACKAGE_INSTALL)) {
			AdUtils.logInfo(tag, "onReceive() - ACTION_PACKAGE_INSTALL- the packagename is:" + packagename);
			reportInstall(context, packagename);
		} 
		
		else if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
			AdUtils.logInfo(tag, "onReceive() - ACTION_PACKAGE_ADDED- the packagename is:" + packagename);
			reportInstall(context, packagename);
		}

	}

	private void reportInstall(Context context, String packagename) {
		// unregisterReceiver throws IllegalArgumentException for a receiver that was not
		// registered through a Context, so this path depends on dynamic registration.
		context.unregisterReceiver(this);
		InstallReportThread reportThread = new InstallReportThread(context);
		reportThread.setPackageName(packagename);
		reportThread.setInstalled(true);
		reportThread.start();
	}

}
