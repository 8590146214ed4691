/*
 * Robolectric tests of the main screen's option grid, driven as a user would: each test clears the
 * app's singletons, starts the station server, attaches RadioService, opens the main screen from
 * the launcher and taps grid entries found by their visible text. Recent Tracks is checked against
 * the station's playlist file and against a stopped station, and the link entries against custom
 * tabs in the org.browser package.
 */
package app.adapter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.browser.customtabs.CustomTabsIntent;

import com.selrino.AppHost;

import net.syrorio.universalradio.utils.CustomTab.CustomTabLauncherTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OptionsAdapterTest {

    @Before
    public void setUp() throws Exception {
        // Singletons are cleared first, then the station starts, then the service's binder is
        // registered, all before any activity starts.
        AppHost.reset();
        AppHost.startStation();
        AppHost.attachService();
    }

    /** The main screen as the launcher opens it, with the station's settings stored. */
    public static View main() throws Exception {
        View root = AppHost.openFromLauncher().getWindow().getDecorView();
        AppHost.idle(100);
        return root;
    }

    public static void tap(View root, String text) {
        // The matching label need not be clickable, so the walk climbs parents to the view that
        // is; a text matching nothing leaves v null and fails here.
        View v = find(root, text);
        while (!v.isClickable()) v = (View) v.getParent();
        v.performClick();
    }

    private static View find(View v, String text) {
        // Depth-first, checking a view before its children, so the first whole-text match in
        // layout order wins.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null) return f;
        }
        return null;
    }

    private static AlertDialog recentTracks(boolean down) throws Exception {
        View main = main();
        // The station stops only after the main screen is open, so only the tap's own load meets
        // it down.
        if (down) AppHost.stopStation();
        tap(main, "Recent Tracks");
        assertTrue(AppHost.waitFor(() -> ShadowDialog.getLatestDialog() != null, 5000));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void recentTracksListsTheStreamInfoNewestFirst() throws Exception {
        List<String> p = new ArrayList<>();
        // Lines not starting with # are turned around at ' - ', so 'X - Y' is stored as 'Y - X',
        // the form the dialog shows.
        for (String l : Files.readAllLines(Paths.get("stubs/station/playlist.txt"))) {
            String[] a = l.split(" - ");
            if (!l.startsWith("#")) p.add(a[1] + " - " + a[0]);
        }
        ListAdapter items = recentTracks(false).getListView().getAdapter();
        assertEquals(5, items.getCount());
        // An item missing from the playlist gives indexOf -1, so j is size - 1 and the next
        // assertion fails.
        int j = p.indexOf(items.getItem(0)) + p.size();
        assertTrue(j >= p.size());
        // Items step backwards through the playlist, wrapping at its start: with three lines and
        // item 0 at index 1, j is 4 and the expected indices are 1, 0, 2, 1, 0.
        for (int k = 0; k < 5; k++) assertEquals(p.get((j - k) % p.size()), items.getItem(k));
    }

    @Test
    public void recentTracksSaysSoWhenTheStationIsDown() throws Exception {
        AlertDialog d = recentTracks(true);
        assertEquals("The recent tracks could not be loaded.",
                ((TextView) d.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void linksOpenInCustomTabWhoseCopyActionCopiesIt() throws Exception {
        View main = main();
        CustomTabLauncherTest.app("org.browser", true);
        Intent tab = null;
        for (String link : new String[]{"Website/", "Facebook Page/facebook", "Twitter/twitter", "Youtube/youtube"}) {
            tap(main, link.substring(0, link.indexOf('/')));
            // The returned intent is removed, so each tap's intent is read once; after the loop
            // tab holds Youtube's.
            tab = shadowOf(AppHost.app()).getNextStartedActivity();
            assertEquals("org.browser", tab.getPackage());
            assertEquals("http://localhost:18765" + link.substring(link.indexOf('/')), tab.getDataString());
        }
        assertNotNull(tab.getParcelableExtra(CustomTabsIntent.EXTRA_CLOSE_BUTTON_ICON));
        Bundle item = (Bundle) tab.getParcelableArrayListExtra(CustomTabsIntent.EXTRA_MENU_ITEMS).get(0);
        assertEquals("Copy link", item.getString(CustomTabsIntent.KEY_MENU_ITEM_TITLE));
        // As the browser sends it, with the page's address filled in.
        ((PendingIntent) item.getParcelable(CustomTabsIntent.KEY_PENDING_INTENT))
                .send(AppHost.app(), 0, new Intent().setData(tab.getData()));
        // Gives the main looper time to deliver the broadcast before the clipboard is read.
        AppHost.idle(100);
        assertEquals(tab.getDataString(), AppHost.app().getSystemService(ClipboardManager.class)
                .getPrimaryClip().getItemAt(0).getText().toString());
    }
}
