/*
 * Background thread that posts a points request to a remote integral service and mirrors the reply
 * into preferences. The constructor bumps a pointPosition counter. run chooses an endpoint and
 * result type from pointType (1 has its own endpoint, 2, 3 and 5 share one, and 4 uses another),
 * then posts params, parses the reply, and updates totalPointNum or clears the pending counters.
 * When no reply arrives or parsing yields null, the sent point amount is added to a pending
 * counter instead.
 */
package com.selrafen;

import android.content.Context;

import java.io.InputStream;
import java.util.Map;

public final class PointThread extends Thread {
    private static String TAG = "PointThread";

    /**
     * 请求类型
     */
    private int pointType = -1;
    /**
     * 请求的URL路径
     */
    private String url = "";
    private Context context = null;
    private Map params = null;

    /**
     * 用来区分整型的和长整型
     */
    private String resultType = "";

    public PointThread(int pointType, Map params, Context context) {
	this.pointType = pointType;
	this.context = context;
	this.params = params;
	// pointPosition counts constructed threads; it is incremented on the caller's thread even if
	// run never executes.
	AdUtils.putIntPref(context, "pointPosition",
		AdUtils.getIntPref(context, "pointPosition") + 1);

    }

    private void saveFailedPoints(String result) {
	AdUtils.logMessage(TAG, "pointsFaildResult(String points) : " + result);
	// parseInt throws NumberFormatException on non-numeric text, and neither this method nor run
	// catches it.
	int point = Integer.parseInt(result);
	// Type 1 resets totalPointNum to "0", and types 2 and 3 add to their pending counter, e.g. a
	// stored 10 plus a failed 5 becomes 15; types 4 and 5 store nothing.
	switch (pointType) {
	case 1:
	    AdUtils.putStringPref(context, "totalPointNum", "0");
	    break;
	case 2:
	    int tempDecPoint = AdUtils.getIntPref(context, "decPointNum");
	    AdUtils.putIntPref(context, "decPointNum", point + tempDecPoint);
	    break;
	case 3:
	    int tempAddPoint = AdUtils.getIntPref(context, "addPointNum");
	    AdUtils.putIntPref(context, "addPointNum", point + tempAddPoint);
	    break;
	}
    }

    public final void run() {
	super.run();
	switch (pointType) {
	case 1:
	    url = "http://203.0.113.6:8014/IntegralService.asmx/QueryPoints";
	    resultType = "long";
	    break;
	case 2:
	    url = "http://203.0.113.6:8014/IntegralService.asmx/ChangePoints";
	    resultType = "int";
	    break;
	case 3:
	    url = "http://203.0.113.6:8014/IntegralService.asmx/ChangePoints";
	    resultType = "int";
	    break;
	case 4:
	    url = "http://203.0.113.6:8014/IntegralService.asmx/UpPkgName";
	    resultType = "int";
	    break;
	case 5:
	    url = "http://203.0.113.6:8014/IntegralService.asmx/ChangePoints";
	    resultType = "int";
	    break;
	}
	// An unmatched pointType leaves url as the empty string before this rewrite.
	url = AdConfig.serverUrl(url);

	// With null params nothing is sent and no preference changes.
	if (this.params != null) {
	    InputStream result = HttpHelper.PostData(url, params);
	    if (result != null) {
		// 读取服务端数据
		PointResult pointResult = AdParser
			.parsePoints(AdUtils.readStream(result), resultType);
		if (pointResult != null) {
		    String pointstr = pointResult.getPoints();
		    AdUtils.logMessage(TAG, "pointsSucceedResult(String points) : "
			    + pointstr);
		    int points = Integer.parseInt(pointstr);
		    // A negative total is stored as "0" for type 1 but ignored for types 2 and 3; type 5
		    // clears both pending counters on a non-negative reply, and type 4 changes nothing.
		    switch (pointType) {
		    case 1:
			if (points >= 0) {
			    AdUtils.putStringPref(context, "totalPointNum", pointstr);
			} else {
			    AdUtils.putStringPref(context, "totalPointNum", "0");
			}
			break;
		    case 2:
			if (points >= 0)
			    AdUtils.putStringPref(context, "totalPointNum", pointstr);
			break;
		    case 3:
			if (points >= 0)
			    AdUtils.putStringPref(context, "totalPointNum", pointstr);
			break;
		    case 5:
			if (points >= 0) {
			    AdUtils.putIntPref(context, "addPointNum", 0);
			    AdUtils.putIntPref(context, "decPointNum", 0);
			}

		    }
		} else {
		    AdUtils.logMessage(TAG, "point error  is null");
		    String point = (String) params.get("point");
		    // A missing or empty point parameter is recorded as 0, which leaves the pending
		    // counters unchanged.
		    if (point == null || "".equals(point)) {
			this.saveFailedPoints("0");
		    } else {
			this.saveFailedPoints(point);
		    }
		}
	    } else {
		AdUtils.logMessage(TAG, "point error  is null");
		String point = (String) params.get("point");
		if (point == null || "".equals(point)) {
		    this.saveFailedPoints("0");
		} else {
		    this.saveFailedPoints(point);
		}
	    }
	}

    }
}
