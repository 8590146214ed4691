/*
 * Lazily created singleton that reads and writes values in the private prefAppSettings preferences
 * file, taking a Context on each call rather than holding one.
 */
package net.syrorio.universalradio.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import net.syrorio.universalradio.common.AppComponent;

/**
 * Reads and saves the app settings preferences.
 */
public class AppSettingsPrefs implements AppComponent {

    private static AppSettingsPrefs instance;

    private AppSettingsPrefs() {
    }

    public static AppSettingsPrefs getInstance() {
        if (instance == null) {
            instance = new AppSettingsPrefs();
        }

        return instance;
    }

    public String getStreamUrl(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("prefAppSettings", Context.MODE_PRIVATE);

        // The fallback argument is evaluated before getString runs, so
        // RemoteConfigPrefs.getInstance(context) is called even when streamUrl is stored. Nothing
        // in this class writes streamUrl.
        String url = prefs.getString("streamUrl",
                RemoteConfigPrefs.getInstance(context).getStreamUrl());

        return url;
    }

    public void setTime(Context context, long time) {
        SharedPreferences prefs = context.getSharedPreferences("prefAppSettings", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("timeKey", time);
        editor.apply();
    }

    public long getTime(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("prefAppSettings", Context.MODE_PRIVATE);
        // Returns 0 until setTime has been called.
        return prefs.getLong("timeKey", 0);
    }

}
