package com.huawei.juad.android;

/**
 * ad listener
 */
public interface IJuAdListener
{
    /**
     * call while get ad successed.
     */
    public void onReceiveAdSuccess();

    /**
     * call while get ad failed.
     */
    public void onReceiveFailed();

    /**
     * call while ad closed.
     */
    public void onAdClosed();

    /**
     * call while ad clicked
     */
    public void onAdClicked();
}
