package com.selrafen;

public abstract interface AdCallback {
    public abstract void onComplete();

    public abstract void onResult(String position, String title, String windowType, String quitType);
}
