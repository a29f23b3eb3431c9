/*
 * Supplies the banner with network and device data. It builds the ad request address from the key
 * and device details and fetches it over HTTP. It posts action reports on background threads. It
 * reads position and running processes through a weakly held Context. The position is cached in
 * the static JuAdUtil.cachedPositionInfo, which every instance shares, and is refreshed only when
 * getLocationData is called again. Ad requests and reports both go through the private get, which
 * returns a body only for an HTTP 200 answer.
 */
package com.huawei.juad.android.manager;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.huawei.juad.android.data.PositionInfo;
import com.huawei.juad.android.util.CellIdInfoUtil;
import com.huawei.juad.android.util.JuAdLog;
import com.huawei.juad.android.util.JuAdUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Ad requests, action reports, the device's position and running apps for JuAdView.
 */
public class JuAdManager {
    private static final String TAG = "JuAdManager";

    /**
     * This is the connect timeout and the read timeout in milliseconds, so each is 20 seconds.
     */
    private static final int TIME_OUT = 20000;

    private static final String[] PERMISSIONS = { "android.permission.INTERNET",
            "android.permission.ACCESS_NETWORK_STATE", "android.permission.READ_PHONE_STATE",
            "android.permission.ACCESS_COARSE_LOCATION" };

    /**
     * The Context is held weakly, so the manager does not keep an Activity alive. The methods that
     * read it return early once it has been collected.
     */
    private WeakReference<Context> contextReference;

    private String key;

    public JuAdManager(WeakReference<Context> contextReference, String key) {
        this.contextReference = contextReference;
        this.key = key;
    }

    /**
     * Logs each permission the SDK needs that the app does not hold.
     */
    public boolean checkPermission(Context context) {
        // Every permission is checked, not only up to the first missing one, so the log lists all
        // absent permissions. The result is true only when none is missing.
        boolean granted = true;
        for (String permission : PERMISSIONS) {
            if (context.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                JuAdLog.e(TAG, "missing permission " + permission);
                granted = false;
            }
        }
        return granted;
    }

    /**
     * Reads the cells around the device and the last known location into JuAdUtil.cachedPositionInfo.
     */
    public void getLocationData() {
        Context context = contextReference.get();
        if (context == null) {
            return;
        }
        // A new object is always stored below, even if reading throws part way. Callers may
        // therefore find the cell list set and the location null, or both fields null.
        PositionInfo positionInfo = new PositionInfo();
        try {
            positionInfo.cellIdInfoList = CellIdInfoUtil.getCellIdInfoList(context);
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // GPS is preferred; the network provider's fix is used only when GPS has none.
            Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location == null) {
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            positionInfo.location = location;
        } catch (Exception e) {
            JuAdLog.e(TAG, "getLocationData " + e.toString());
        }
        // This is stored outside the try, so a failed read still fills the cache.
        // getCachedLocationData then does not retry on every call.
        JuAdUtil.cachedPositionInfo = positionInfo;
    }

    /**
     * The position read last, read now if there is none yet.
     */
    public PositionInfo getCachedLocationData() {
        // The position is read only on the first call. After that the cached value is returned
        // even if it is old, until getLocationData is called directly.
        if (JuAdUtil.cachedPositionInfo == null) {
            getLocationData();
        }
        return JuAdUtil.cachedPositionInfo;
    }

    /**
     * Asks the ad server (serverUrl in place of JuAdUtil.url when set) for an ad; returns the answer, or "" on
     * failure.
     */
    public String requestAdContent(String serverUrl, Context context) {
        try {
            // The arguments fill the format placeholders of JuAdUtil.requestUrl in this order:
            // key, OS release, view height, view width, network type, encoded device id, SDK
            // version.
            String url = String.format(JuAdUtil.requestUrl, key, Build.VERSION.RELEASE, JuAdUtil.getAdViewHeight(),
                    JuAdUtil.getAdViewWidth(), getNetworkType(context), JuAdUtil.getEncodedDeviceId(context),
                    JuAdUtil.SDK_VERSION);
            // A null or empty serverUrl keeps the built address. Otherwise every occurrence of
            // JuAdUtil.url in it is replaced by serverUrl.
            if (serverUrl != null && !"".equals(serverUrl)) {
                url = url.replace(JuAdUtil.url, serverUrl);
            }
            JuAdLog.v(TAG, "requestAdContent url = " + url);
            return get(url);
        } catch (Exception e) {
            JuAdLog.e(TAG, "requestAdContent " + e.toString());
            // Any exception ends as an empty string, the same value that get returns for an answer
            // other than 200.
            return "";
        }
    }

    /**
     * Running processes by name, or null when they cannot be read.
     */
    public Map<String, ActivityManager.RunningAppProcessInfo> getRunningProcess() {
        Context context = contextReference.get();
        if (context == null) {
            return null;
        }
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        // getRunningAppProcesses can return null; callers then get null, not an empty map.
        if (processes == null) {
            return null;
        }
        Map<String, ActivityManager.RunningAppProcessInfo> map = new HashMap<String, ActivityManager.RunningAppProcessInfo>();
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // The map is keyed by process name, so a later entry with the same name replaces an
            // earlier one.
            map.put(process.processName, process);
        }
        return map;
    }

    /**
     * Sends the action report in the background.
     */
    public void submitAdAction(final String url) {
        // Each report gets a new thread, which keeps the network call off the caller's thread. The
        // answer is discarded and failures are only logged.
        new Thread() {
            @Override
            public void run() {
                try {
                    get(url);
                    // The address is logged only after get returns, so a failed report shows only
                    // the error line.
                    JuAdLog.v(TAG, "submitAdAction url = " + url);
                } catch (Exception e) {
                    JuAdLog.e(TAG, "submitAdAction " + e.toString());
                }
            }
        }.start();
    }

    private String getNetworkType(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        // When there is no active network, the network type is sent as an empty string.
        if (info == null) {
            return "";
        }
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            // Networks that are not mobile, such as Wi-Fi, are sent by their type name.
            return info.getTypeName();
        }
        // Only the UMTS, HSPA and EVDO subtypes listed here count as 3G. Every other mobile
        // subtype, LTE included, is reported as 2G.
        switch (info.getSubtype()) {
        case TelephonyManager.NETWORK_TYPE_UMTS:
        case TelephonyManager.NETWORK_TYPE_HSDPA:
        case TelephonyManager.NETWORK_TYPE_HSUPA:
        case TelephonyManager.NETWORK_TYPE_HSPA:
        case TelephonyManager.NETWORK_TYPE_EVDO_0:
        case TelephonyManager.NETWORK_TYPE_EVDO_A:
            return JuAdUtil.NET_TYPE_3G;
        default:
            return JuAdUtil.NET_TYPE_2G;
        }
    }

    private static String get(String url) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(TIME_OUT);
        conn.setReadTimeout(TIME_OUT);
        try {
            // Any status other than 200 gives an empty body without reading the stream.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "";
            }
            InputStream is = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int length;
            while ((length = is.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
            is.close();
            // The body is decoded as UTF-8, whatever charset the response declares.
            return out.toString("UTF-8");
        } finally {
            // disconnect runs on every path, including the early return and any thrown error.
            conn.disconnect();
        }
    }
}
