// Stand-in for the MdotM SDK's settings.
package com.mdotm.android.ads;

import android.text.TextUtils;

public class MdotMManager {
	public static void setPublisherId(String id) {
		if (TextUtils.isEmpty(id)) {
			throw new IllegalArgumentException("no publisher id");
		}
	}

	public static void setMediationLayerName(String name) {
	}

	public static void setMediationLayerVersion(int version) {
	}
}
