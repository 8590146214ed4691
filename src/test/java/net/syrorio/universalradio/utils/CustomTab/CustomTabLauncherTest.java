package net.syrorio.universalradio.utils.CustomTab;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Parcelable;

import androidx.browser.customtabs.CustomTabsService;

import com.selrino.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class CustomTabLauncherTest {

    /** Installs an app that views http links and, with tabs, serves custom tabs. */
    public static void app(String pkg, boolean tabs) {
        ShadowPackageManager pm = shadowOf(AppHost.app().getPackageManager());
        ComponentName c = new ComponentName(pkg, pkg + ".View");
        pm.addActivityIfNotPresent(c).exported = true;
        IntentFilter f = new IntentFilter(Intent.ACTION_VIEW);
        f.addCategory(Intent.CATEGORY_DEFAULT);
        f.addCategory(Intent.CATEGORY_BROWSABLE);
        f.addDataScheme("http");
        pm.addIntentFilterForActivity(c, f);
        if (tabs) {
            c = new ComponentName(pkg, pkg + ".Tabs");
            pm.addServiceIfNotPresent(c);
            pm.addIntentFilterForService(c, new IntentFilter(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION));
        }
    }

    private static Intent open(String link) {
        CustomTabLauncher.openCustomTab(Robolectric.setupActivity(Activity.class), link);
        return shadowOf(AppHost.app()).getNextStartedActivity();
    }

    @Test
    public void withoutCustomTabsTheChooserListsTheOtherAppsFromAnyContextAndAddsHttp() {
        app(AppHost.app().getPackageName(), false);
        app("org.a", false);
        app("org.b", false);
        CustomTabLauncher.openCustomTab(AppHost.app(), "example.org/x");
        Intent chooser = shadowOf(AppHost.app()).getNextStartedActivity();
        assertTrue((chooser.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        Intent last = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Parcelable[] rest = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(1, rest.length);
        assertEquals("org.a", ((Intent) rest[0]).getPackage());
        assertEquals("org.b", last.getPackage());
        assertEquals("http://example.org/x", last.getDataString());
    }

    @Test
    public void oneOtherAppOpensTheLinkDirectly() {
        app("org.a", false);
        Intent view = open("http://example.org/");
        assertEquals("org.a", view.getPackage());
        assertEquals("http://example.org/", view.getDataString());
    }

    @Test
    public void noAppAndBlankLinkStartNothing() {
        assertNull(open("http://example.org/"));
        app("org.a", false);
        assertNull(open(" "));
    }
}
