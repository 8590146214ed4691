package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

/**
 * Plain stand-in for the Mobile Ads SDK (not the SDK): initialises nothing, only logs the app id
 * under the tag "MobileAds".
 */
public class MobileAds {

    private static final String TAG = "MobileAds";

    public static void initialize(Context context, String appId) {
        Log.i(TAG, "initialize " + appId);
    }
}
