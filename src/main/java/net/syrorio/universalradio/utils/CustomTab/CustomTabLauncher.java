/*
 * Opens a link in a Custom Tab of the browser package that BrowserResolver finds, or, when none is
 * found, through a chooser of view handlers built from the package manager. openCustomTab adds a
 * scheme when the link has none. It styles the tab with the app's toolbar colour, a back-arrow
 * close icon, a copy-link menu item backed by a broadcast, and slide animations. openUrl and
 * buildChooserIntent form the fallback path. The resolved activities are filtered, each becomes a
 * package-pinned copy of the view intent, and the result is one intent or a chooser.
 */
package net.syrorio.universalradio.utils.CustomTab;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;

import com.selrino.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.syrorio.universalradio.util.DateUtils;

public class CustomTabLauncher {

    /**
     * Packages never offered in the fallback chooser, matched by exact package name.
     */
    private static final List<String> excludedPackages = Arrays.asList("com.gh4a", "com.fastaccess", "com.taobao.taobao");

    /**
     * Returns null when no activity survives filtering, the lone intent when one does, and
     * otherwise a chooser. Example: for sorted survivors A, B, C, C becomes the chooser's target
     * and A and B are passed as initial intents.
     */
    private static Intent buildChooserIntent(Context context, Intent intent, Uri uri, List<String> excludedPackages) {
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> activities = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        List<Intent> targetIntents = new ArrayList<>();
        String packageName = context.getPackageName();
        // Sorting by display label fixes the order the chooser lists them in, and so which entry
        // is removed last below.
        Collections.sort(activities, new ResolveInfo.DisplayNameComparator(pm));
        for (ResolveInfo resInfo : activities) {
            ActivityInfo info = resInfo.activityInfo;
            // Activities that are disabled or not exported cannot be started from outside their
            // app. This app's own activities are skipped so the link never loops back into it.
            if (!info.enabled || !info.exported) {
                continue;
            }
            if (info.packageName.equals(packageName)) {
                continue;
            }
            if (excludedPackages != null && excludedPackages.contains(info.packageName)) {
                continue;
            }
            // The copy keeps the caller's action, category and flags, and setPackage pins each
            // copy to a single app.
            Intent targetIntent = new Intent(intent);
            targetIntent.setPackage(info.packageName);
            targetIntent.setDataAndType(uri, intent.getType());
            targetIntents.add(targetIntent);
        }

        if (!targetIntents.isEmpty()) {
            Intent lastIntent = targetIntents.remove(targetIntents.size() - 1);
            if (targetIntents.isEmpty()) {
                return lastIntent;
            }
            Intent chooserIntent = Intent.createChooser(lastIntent, null);
            // Like the intent itself, the chooser may be started from a context that is not an
            // Activity.
            chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetIntents.toArray(new Intent[targetIntents.size()]));
            return chooserIntent;
        }
        return null;
    }

    public static void openUrl(Context context, String link) {
        final Uri uri = Uri.parse(link);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri).addCategory(Intent.CATEGORY_BROWSABLE);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Intent chooser = buildChooserIntent(context, intent, uri, excludedPackages);
        // Nothing is started when no handler survives the filter.
        if (chooser != null) {
            context.startActivity(chooser);
        }
    }

    public static void openCustomTab(Context context, String link) {
        if (DateUtils.isBlank(link)) {
            return;
        }
        // A bare host and path with no scheme separator gets an http prefix so Uri.parse yields a
        // web URI.
        if (!link.contains("//")) {
            link = "http://" + link;
        }

        String packageName = BrowserResolver.INSTANCE.findPackageName(context);
        if (packageName != null) {
            // The close icon is looked up by resource name in this app's package at run time
            // rather than through R.
            int backArrowDrawable = context.getResources().getIdentifier("ic_arrow_back", "drawable", context.getPackageName());
            Bitmap backArrow = BitmapLoader.getBitmap(context, backArrowDrawable);

            Intent copyIntent = new Intent(context.getApplicationContext(), CopyBroadcastReceiver.class);
            copyIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The copy menu item fires this broadcast when tapped, with request code 0 and no
            // flags.
            PendingIntent copyPI = PendingIntent.getBroadcast(context.getApplicationContext(), 0, copyIntent, 0);

            androidx.browser.customtabs.CustomTabsIntent.Builder customtabBuilder = new androidx.browser.customtabs.CustomTabsIntent.Builder();
            customtabBuilder.setToolbarColor(androidx.core.content.ContextCompat.getColor(context, R.color.colorPrimary));
            customtabBuilder.setCloseButtonIcon(backArrow);
            customtabBuilder.setShowTitle(true);
            customtabBuilder.addMenuItem(context.getString(R.string.copy_url), copyPI);
            customtabBuilder.setStartAnimations(context, R.anim.enter_from_right, R.anim.exit_to_left);
            customtabBuilder.setExitAnimations(context, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            androidx.browser.customtabs.CustomTabsIntent customtabIntent = customtabBuilder.build();
            // NEW_TASK lets launchUrl start from a non-Activity context. setPackage makes the tab
            // open in the resolved browser instead of whichever one the system would pick.
            customtabIntent.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            customtabIntent.intent.setPackage(packageName);
            customtabIntent.launchUrl(context, Uri.parse(link));

        } else {
            // With no suitable browser, the normalized link goes to the chooser path instead.
            openUrl(context, link);
        }
    }
}
