// Stand-in for the Tencent MobWIN SDK's manager: nothing to set up or release, no network.
package com.tencent.exmobwin;

import android.content.Context;

public class MobWINManager {
	public static void init(Context appContext, int mode) {
	}

	public static void destroy() {
	}
}
