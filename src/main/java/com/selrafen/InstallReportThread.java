package com.selrafen;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

// reports an installed package to the points service, as the package list is uploaded (UpPkgName)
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
		if (!installed || packageName == null || packageName.length() == 0)
			return;
		AdUtils.logInfo("InstallReportThread", "installed:" + packageName);
		Map<String, String> params = new HashMap<String, String>();
		params.put("key", AdUtils.buildKey(AdUtils.getIntPref(context, "pointPosition"), AdConfig.platform, DeviceInfo.deviceIdNumber));
		params.put("cid", DeviceInfo.deviceId);
		params.put("os", "0");
		params.put("model", DeviceInfo.model);
		params.put("cver", AdConfig.sdkVersion);
		params.put("chal", AdConfig.appKey);
		params.put("pkgname", packageName);
		new PointThread(4, params, context).run();
	}
}
