// Stand-in for the ZestADZ SDK's settings.
package com.zestadz.android;

import android.text.TextUtils;

public class AdManager {
	public static void setadclientId(String id) {
		if (TextUtils.isEmpty(id)) {
			throw new IllegalArgumentException("no client id");
		}
	}
}
