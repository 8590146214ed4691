package com.google.android.gms.ads;

/**
 * Plain stand-in for the Mobile Ads SDK's AdListener (not the SDK): callbacks that do nothing
 * unless overridden.
 */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
