/*
 * Loads a nine-patch PNG from the app's assets and wraps it in a NinePatchDrawable. The
 * two-argument form opens the given asset path directly. The three-argument form first lists a
 * directory and opens the file only if an entry with exactly that name is present. Both forms
 * return null when the arguments are rejected, and both close the asset stream in a finally block.
 */
package com.huawei.juad.android.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * 
 * <p>
 * Description:文件助手，用来从资源目录读取九宫图。
 * </p>
 * 
 */
public class JuAdFileHelper {

    /**
     * Log tag shared by both loaders.
     */
    private static String tag = "JuAdFileHelper:";

    /**
     * 从资源目录读取背景九宫图。
     * 
     * @param context
     * @param filePath
     */
    public final static NinePatchDrawable getImageFromAssetFile(Context context, String filePath) {
        NinePatchDrawable npd = null;

        Log.i(tag, "read assets file");
        AssetManager am = null;
        // A context with an AssetManager and a non-empty path are both required; otherwise only a
        // log line is written and null is returned.
        if ((context != null) && (context.getAssets() != null) && !TextUtils.isEmpty(filePath)) {
            InputStream imgIs = null;
            am = context.getAssets();
            try {
                imgIs = am.open(filePath);
                // 图片
                Bitmap bmp = BitmapFactory.decodeStream(imgIs);
                // getNinePatchChunk returns the stretch data compiled from a .9.png asset; a plain
                // PNG has no chunk.
                byte[] chunk = bmp.getNinePatchChunk();
                // 资源文件命名需要.9.png的方式
                NinePatch.isNinePatchChunk(chunk);
                // The empty Rect gives the drawable zero padding, and null is passed as its source
                // name. Any exception raised above, including a failed decode, is caught below and
                // leaves npd null.
                npd = new NinePatchDrawable(bmp, chunk, new Rect(), null);
            } catch (Exception e) {
                // failures leave the result null
            } finally {
                // This runs on both success and failure, so the asset stream is closed either way.
                try {
                    if (imgIs != null)
                        imgIs.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else {
            Log.i(tag, "read assets parameter error!");
        }
        return npd;
    }

    public final static NinePatchDrawable getImageFromAssetFile(Context context, String path, String filePath) {
        NinePatchDrawable npd = null;

        Log.i(tag, "read assets file");
        if ((context != null) && (context.getAssets() != null) && !TextUtils.isEmpty(filePath)) {

            // A null directory is treated as the assets root, which list and open take as an empty
            // string.
            if (path == null) {
                path = "";
            }

            AssetManager am = context.getAssets();
            String dir[] = null;
            try {
                // list returns bare entry names directly under path, not full paths, so each entry
                // is compared with filePath alone.
                dir = am.list(path);
            } catch (IOException e) {
                e.printStackTrace();
            }

            int len = dir.length;
            for (int i = 0; i < len; i++) {
                String name = dir[i];
                // Only an exact, case-sensitive name match is opened; if no entry matches, npd
                // stays null.
                if (name.equals(filePath)) {
                    InputStream imgIs = null;
                    try {
                        // The directory and name are joined with File.separator; a root entry is opened by its name.
                        imgIs = am.open(path.length() == 0 ? filePath : path + File.separator + filePath);
                        // 图片
                        Bitmap bmp = BitmapFactory.decodeStream(imgIs);
                        byte[] chunk = bmp.getNinePatchChunk();
                        // 这里需要.9.png的方式的图片
                        NinePatch.isNinePatchChunk(chunk);
                        npd = new NinePatchDrawable(bmp, chunk, new Rect(), null);
                        // Stops at the first match that decodes; the finally block still closes
                        // the stream before the loop exits.
                        break;
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            if (imgIs != null)
                                imgIs.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } else {
            Log.i(tag, "read assets parameter error!");
        }
        return npd;
    }
}
