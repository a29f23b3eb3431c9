/*
 * Static helpers for ad requests: hex and MD5 encoding of the device id, display density lookup
 * with dip-to-pixel scaling, and ad view sizing. Ad view size is process-wide static state.
 * initAdViewSize derives a default banner from the screen's short edge at a 32:5 ratio, and the
 * setters store an explicit size clamped to the screen. The getters return the explicit value when
 * one was set and the default otherwise, so initAdViewSize must run first for the default to be
 * non-zero.
 */
package com.huawei.juad.android.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.huawei.juad.android.data.PositionInfo;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public class JuAdUtil {
    public static String AD_SERVER_URL = "";
    public static final String SDK_VERSION = "1.1.9";

    public static boolean openByOutSide = false;


    
    public static final String MIN_OS_VERSION = "1.5.0";

    public static final String NET_TYPE_2G = "mobile";

    public static final String NET_TYPE_3G = "3G";

    public static PositionInfo cachedPositionInfo = null;

    public static final String TAG = "JuAdUtil";
    
    
    
    

    /**
     * Writes each byte as two lowercase hex digits, high nibble first, so byte 0x3A gives "3a".
     * The do-while runs exactly twice per byte: the first pass uses the high nibble, then halfbyte
     * is reloaded with the low nibble.
     */
    public static String convertToHex(byte[] data) {
        StringBuffer buf = new StringBuffer();
        for (byte element : data) {
            // The & 0x0F drops the sign-extension bits that the promoted negative byte carries, so
            // (byte)0xF0 still yields 15 here.
            int halfbyte = (element >>> 4) & 0x0F;
            int two_halfs = 0;
            do {
                if ((0 <= halfbyte) && (halfbyte <= 9)) {
                    buf.append((char) ('0' + halfbyte));
                } else {
                    buf.append((char) ('a' + (halfbyte - 10)));
                }
                halfbyte = element & 0x0F;
            } while (two_halfs++ < 1);
        }
        return buf.toString();
    }

    /**
     * Cached display density, where -1 means not yet read. The first getDensity call fills it, and
     * later calls reuse it even when a different Activity is passed.
     */
    private static double density = -1;

    public static double getDensity(Activity activity) {
        if (density == -1) {
            DisplayMetrics metrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            density = metrics.density;
        }
        return density;
    }

    /**
     * Truncates toward zero: 50 dip at density 1.5 gives 75, and 33 dip gives 49 from 49.5.
     */
    public static int convertToScreenPixels(int dipPixels, double density) {
        return (int) convertToScreenPixels((double) dipPixels, density);
    }

    public static double convertToScreenPixels(double dipPixels, double density) {
        // A non-positive density, such as the unread -1, leaves the value unscaled.
        if (density > 0.0) {
            return dipPixels * density;
        }
        return dipPixels;
    }

    /**
     * Hashes ANDROID_ID, or the fixed text "emulator" when the id is null or the build matches the
     * emulator check, so every such device gets the same id.
     */
    public static String getEncodedDeviceId(Context context) {
        String id;
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (deviceId != null && !isEmulator()) {
            id = md5(deviceId);
        } else {
            id = md5("emulator");
        }

        // md5 returns null for an empty id, and that null is passed straight through.
        if (id == null)
            return null;
        return id.toUpperCase(Locale.US);
    }



    public static String md5(String toEncode) {
        String result = null;
        if (toEncode != null && toEncode.length() > 0) {
            try {
                MessageDigest md5 = MessageDigest.getInstance("MD5");
                md5.update(toEncode.getBytes(), 0, toEncode.length());
                // %032X left-pads with zeros, so the digest always prints as 32 upper-case hex
                // digits even when its top byte is below 0x10.
                result = String.format("%032X", new BigInteger(1, md5.digest()));
            } catch (NoSuchAlgorithmException nsae) {
                result = toEncode.substring(0, 32);
            }
        }

        return result;
    }

    public static boolean isEmulator() {
        // The build counts as an emulator only when all three properties match; if any one
        // differs, the result is false.
        if (Build.BOARD.equals("unknown") && Build.DEVICE.equals("generic") && Build.BRAND.equals("generic")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * A context that is not an Activity yields 0, which also makes the short edge, and so the
     * default banner size, 0.
     */
    private static int getScreenWidth(Context context) {
        int width = 0;
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            DisplayMetrics dm = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            width = dm.widthPixels;
        }

        return width;
    }

    private static int getScreenHeight(Context context) {
        int height = 0;
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            DisplayMetrics dm = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            height = dm.heightPixels;
        }

        return height;

    }

    /**
     * Shared by all callers in the process; mAdWidth and mAdHeight use -1 to mean no explicit size
     * was set.
     */
    private static int mDefaultBannerWidth;
    private static int mDefaultBannerHeight;
    private static int mAdWidth = -1;
    private static int mAdHeight = -1;

    public static void initAdViewSize(Context context) {
        mDefaultBannerWidth = getScreenShortEdgeLength(context);
        // The height is width times 5/32, rounded half-up, so a 720-pixel short edge gives 112.5,
        // which is stored as 113.
        mDefaultBannerHeight = (int) round4(mDefaultBannerWidth * 5.0 / 32.0, 0);
        JuAdLog.v("AdViewSize", "width = " + mDefaultBannerWidth + " height = " + mDefaultBannerHeight);
    }

    public static int getScreenShortEdgeLength(Context context) {
        int width = getScreenWidth(context);
        int height = getScreenHeight(context);

        return width > height ? height : width;
    }

    public static int getAdViewWidth() {
        // While no width has been set, the default from initAdViewSize is returned.
        return mAdWidth == -1 ? mDefaultBannerWidth : mAdWidth;
    }

    public static int getAdViewHeight() {
        return mAdHeight == -1 ? mDefaultBannerHeight : mAdHeight;
    }

    public static void setAdViewWidth(Context context, int width) throws Exception {
        if (context == null) {
            throw new Exception("CONTEXT IS NULL");
        }
        int screenWidth = getScreenWidth(context);

        // A non-positive width falls back to the short edge, and a width above the screen width is
        // clamped to it, so on a 1080-wide screen 2000 becomes 1080.
        if (width <= 0) {
            mAdWidth = getScreenShortEdgeLength(context);
        } else if (width > screenWidth) {
            mAdWidth = screenWidth;
        } else {
            mAdWidth = width;
        }
    }

    public static void setAdViewHeight(Context context, int height) throws Exception {

        if (context == null) {
            throw new Exception("CONTEXT IS NULL");
        }

        int screenHeight = getScreenHeight(context);
        if (height <= 0) {
            // The fallback height uses integer division, so a 720-pixel short edge gives 3600 / 32
            // = 112.
            mAdHeight = getScreenShortEdgeLength(context) * 5 / 32;
        } else if (height > screenHeight) {
            mAdHeight = screenHeight;
        } else {
            mAdHeight = height;
        }
    }

    /**
     * Rounds half-up to scale decimal places using the value's decimal text, so 2.675 at scale 2
     * gives 2.68 rather than rounding the slightly lower binary value. Dividing by one only
     * applies the scale and the rounding mode.
     */
    public static double round4(double value, int scale) {
        if (scale < 0) {
            throw new IllegalArgumentException("The scale must be a positive integer or zero");
        }
        BigDecimal bigDeci = new BigDecimal(Double.toString(value));
        BigDecimal oneDeci = new BigDecimal("1");
        return bigDeci.divide(oneDeci, scale, BigDecimal.ROUND_HALF_UP).doubleValue();
    }
    
    
    public final static String url = "http://ads.example";

    /**
     * Format template for String.format with seven %s placeholders, filled in order for ADID, v,
     * SzLen, SzWid, NT, DeviceID and sdk_version.
     */
    public final static String requestUrl = "http://ads.example/result.ad?ADID=%s&v=%s&SzLen=%s&SzWid=%s&NT=%s&DeviceID=%s&sdk_version=%s";

}
