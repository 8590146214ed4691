package net.syrorio.universalradio.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.syrorio.universalradio.RadioService;

/**
 * App-wide helpers: exit, network checks, the store page, sharing and platform checks.
 */
public class AppInfo {

    private static final String TAG = AppInfo.class.getSimpleName();
    private static final String NO_DATA_TEXT = "No data";

    /**
     * Stops the radio service and closes every activity of the app's task.
     */
    public static void exitApp(Activity activity, RadioService radioService) {
        if (radioService != null) {
            radioService.stopService();
        }
        activity.stopService(new Intent(activity, RadioService.class));
        activity.finishAffinity();
    }

    /**
     * True when the active network is connected.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public static boolean isOnline(Context context) {
        return isNetworkAvailable(context);
    }

    /**
     * Opens the app's store page in the store app, or on the store's web site when no app
     * handles market: links.
     */
    public static void openStorePage(Activity activity) {
        String packageName = activity.getPackageName();
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        if (market.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(market);
            return;
        }
        Intent web = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
        try {
            activity.startActivity(web);
        } catch (ActivityNotFoundException e) {
            AppLogger.error(TAG, "No app opens the store page: " + e.getMessage());
        }
    }

    public static void rateApp(Activity activity) {
        openStorePage(activity);
    }

    /**
     * Puts a "no data" text into the given (empty) view, when there is one.
     */
    public static void setupNoDataView(View noDataView, Context context) {
        if (noDataView instanceof ViewGroup && ((ViewGroup) noDataView).getChildCount() == 0) {
            TextView text = new TextView(context);
            text.setText(NO_DATA_TEXT);
            ((ViewGroup) noDataView).addView(text);
        }
    }

    /**
     * Shares plain text through the app chooser.
     */
    public static void share(Activity activity, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(Intent.createChooser(intent, "Share"));
    }

    public static boolean supportsNotificationChannels() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }
}
