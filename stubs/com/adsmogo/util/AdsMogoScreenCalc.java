// Stand-in for the AdsMogo SDK's screen helper: density and dip-to-pixel conversion.
package com.adsmogo.util;

import android.app.Activity;

public class AdsMogoScreenCalc {
	public static double getDensity(Activity activity) {
		return activity.getResources().getDisplayMetrics().density;
	}

	public static int convertToScreenPixels(int dip, double density) {
		return (int) (dip * density + 0.5);
	}
}
