package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

/**
 * Plain stand-in for the Fabric SDK (not the SDK): starts nothing and reports nothing, only logs
 * the kits it was asked to start under the tag "Fabric".
 */
public class Fabric {

    private static final String TAG = "Fabric";

    public static void with(Context context, Kit... kits) {
        StringBuilder names = new StringBuilder();
        for (Kit kit : kits) {
            names.append(' ').append(kit.getClass().getSimpleName());
        }
        Log.i(TAG, "with" + names);
    }
}
