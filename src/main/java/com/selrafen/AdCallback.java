/*
 * Callback that receives a completion signal and per-ad results as four strings.
 */
package com.selrafen;

public abstract interface AdCallback {
    public abstract void onComplete();

    public abstract void onResult(String pkgName, String mid, String adId, String downloadUri);
}
