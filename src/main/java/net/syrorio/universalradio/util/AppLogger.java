/*
 * Passes debug, info and error messages to android.util.Log at the matching priority, with the
 * caller's tag unchanged.
 */
package net.syrorio.universalradio.util;

import android.util.Log;

/**
 * Thin wrapper over android.util.Log.
 */
public class AppLogger {

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void info(String tag, String message) {
        Log.i(tag, message);
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }
}
