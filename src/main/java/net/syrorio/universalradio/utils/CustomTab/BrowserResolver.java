package net.syrorio.universalradio.utils.CustomTab;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import androidx.browser.customtabs.CustomTabsService;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds an installed browser that serves custom tabs.
 */
public enum BrowserResolver {
    INSTANCE;

    /**
     * The package of a browser that opens web links and binds the custom tabs service: the
     * default browser when it qualifies, else the first one found; null when none does.
     */
    public String findPackageName(Context context) {
        PackageManager pm = context.getPackageManager();
        Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.example.com"));

        ResolveInfo defaultInfo = pm.resolveActivity(viewIntent, 0);
        String defaultPackage = defaultInfo != null && defaultInfo.activityInfo != null
                ? defaultInfo.activityInfo.packageName : null;

        List<String> packages = new ArrayList<>();
        for (ResolveInfo info : pm.queryIntentActivities(viewIntent, 0)) {
            if (info.activityInfo == null) {
                continue;
            }
            Intent serviceIntent = new Intent(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION);
            serviceIntent.setPackage(info.activityInfo.packageName);
            if (pm.resolveService(serviceIntent, 0) != null) {
                packages.add(info.activityInfo.packageName);
            }
        }

        if (packages.isEmpty()) {
            return null;
        }
        if (defaultPackage != null && packages.contains(defaultPackage)) {
            return defaultPackage;
        }
        return packages.get(0);
    }
}
