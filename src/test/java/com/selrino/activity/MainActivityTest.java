/*
 * Robolectric tests of the main screen, built from the splash screen's next intent with
 * RadioService attached: grid titles for plain and full settings, volume keys, the player sheet,
 * the rate and update dialogs and their stored answers, permission results that recreate the
 * activity, cover and share with no bound service, and the log lines of the crash, messaging,
 * analytics and ad services on start. Every test calls main(), which sets the service that
 * tearDown stops.
 */
package com.selrino.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.selrino.AppHost;
import com.selrino.R;

import net.syrorio.universalradio.RadioService;
import net.syrorio.universalradio.util.Permissions;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private RadioService service;

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
    }

    @After
    public void tearDown() {
        service.stopService();
        SplashActivityTest.stopAll();
    }

    private ActivityController<MainActivity> main() throws Exception {
        // Attaching first registers the binder before the splash or main screen binds the service.
        service = AppHost.attachService();
        SplashActivityTest.splash();
        ActivityController<MainActivity> main =
                Robolectric.buildActivity(MainActivity.class, SplashActivityTest.next()).setup();
        // Lets the main screen's startup work run before the test inspects it.
        AppHost.idle(200);
        return main;
    }

    private static String titles(MainActivity main) {
        // getChildCount counts only item views laid out, not adapter items, so the list holds just
        // what fits on screen.
        RecyclerView grid = main.findViewById(R.id.rvOptionMenu);
        List<CharSequence> titles = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            titles.add(((TextView) grid.getChildAt(i).findViewById(R.id.option_title)).getText());
        }
        return titles.toString();
    }

    private static Dialog dialogAnswered(int button, String title) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Checks the latest dialog's title, clicks the given button and requires that the click
        // dismissed the dialog.
        assertEquals(title, ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
        dialog.findViewById(button).performClick();
        assertFalse(dialog.isShowing());
        return dialog;
    }

    private static void assertStorePageOpened() {
        // Pops the next started activity; the market link and the web link of
        // AppInfo.openStorePage both end this way.
        Intent store = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().endsWith("details?id=com.selrino"));
    }

    @Test
    public void mainScreen() throws Exception {
        AppHost.startStation();
        MainActivity main = main().get();
        assertEquals("Selrino Radio", ((Toolbar) main.findViewById(R.id.toolbar)).getTitle());
        assertEquals("[Recent Tracks, Sleep Timer, About Us, Website, Facebook Page, Twitter, Youtube]", titles(main));

        // Two steps up and one down leave one net step, which the seek bar and the music stream
        // must both show; the second press must also be reported as handled.
        main.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, null);
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, null));
        main.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, null);
        assertEquals(1, ((SeekBar) main.findViewById(R.id.volume_seek_bar)).getProgress());
        assertEquals(1, main.getSystemService(AudioManager.class).getStreamVolume(AudioManager.STREAM_MUSIC));

        BottomSheetBehavior<View> sheet = BottomSheetBehavior.from(main.findViewById(R.id.player_sheet));
        // The drawer button expands the player sheet and a tap on the sheet collapses it; the
        // idles let each state change settle.
        main.findViewById(R.id.imgBtnDrawerMenu).performClick();
        AppHost.idle(500);
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, sheet.getState());
        main.findViewById(R.id.player_sheet).performClick();
        AppHost.idle(500);
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, sheet.getState());

        // A plain start shows no dialog and keeps the ad view hidden.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(View.GONE, main.findViewById(R.id.adView).getVisibility());
    }

    /**
     * The 1500dp-tall screen lets the grid lay out all fifteen entries, which titles reads only
     * when laid out.
     */
    @Test
    @Config(qualifiers = "h1500dp")
    public void fullSettingsListEveryLinkAndAskToUpdate() throws Exception {
        SplashActivityTest.serve(SplashActivityTest.FULL);
        MainActivity main = main().get();
        assertEquals("[Recent Tracks, Sleep Timer, About Us, Website, Facebook Page, Facebook Group, Twitter, "
                + "Instagram, Google Plus, Pinterest, WhatsApp, Periscope, Linkedin, Youtube, Mixcloud]", titles(main));
        // The full settings raise the update dialog on start; Yes must open the store page.
        dialogAnswered(R.id.btnYes, "Update available");
        assertStorePageOpened();
    }

    @Test
    public void rateDialogYesOpensStoreAndStopsAsking() throws Exception {
        AppHost.startStation();
        main().get().findViewById(R.id.player_playback_button).performClick();
        dialogAnswered(R.id.btnYes, "Rate this app");
        assertStorePageOpened();
        assertTrue(AppHost.app().getSharedPreferences("prefAppSettings", 0).getBoolean("app_rate_disabled", false));
    }

    @Test
    public void rateDialogNoStoresToday() throws Exception {
        AppHost.startStation();
        main().get().findViewById(R.id.player_playback_button).performClick();
        dialogAnswered(R.id.btnNo, "Rate this app");
        assertEquals(new SimpleDateFormat("yyyyMMdd").format(new Date()),
                AppHost.app().getSharedPreferences("prefAppSettings", 0).getString("app_rate_date", null));
    }

    @Test
    public void eachPermissionResultSetsItsOwnFlagAndRecreates() throws Exception {
        AppHost.startStation();
        ActivityController<MainActivity> controller = main();
        MainActivity first = controller.get();
        // All three flags start true, so the assertions show which one each result clears.
        Permissions.recordAudioGranted = Permissions.storageGranted = Permissions.callGranted = true;
        // 111 is PermissionRequester.REQUEST_CODE; one denied result suffices since only the
        // first, the audio permission, is read: recordAudioGranted alone turns false and one toast
        // appears.
        first.onRequestPermissionsResult(111, Permissions.requiredPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertFalse(Permissions.recordAudioGranted);
        assertTrue(Permissions.storageGranted && Permissions.callGranted);
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("Permission not granted", ShadowToast.getTextOfLatestToast());
        // After the looper runs the controller holds a new activity, so the result recreated it.
        AppHost.idle(200);
        MainActivity second = controller.get();
        assertNotSame(first, second);

        // Code 101 with an empty result array still clears storageGranted, leaves callGranted set
        // and again recreates the activity.
        second.onRequestPermissionsResult(101, Permissions.requiredPermissions, new int[0]);
        assertFalse(Permissions.storageGranted);
        assertTrue(Permissions.callGranted);
        AppHost.idle(200);
        assertNotSame(second, controller.get());
    }

    @Test
    public void coverAndShareBeforeTheServiceBinds() throws Exception {
        AppHost.startStation();
        // Binding RadioService now fails, so the screen runs without the service.
        shadowOf(AppHost.app()).declareComponentUnbindable(new ComponentName(AppHost.app(), RadioService.class));
        MainActivity main = main().get();
        main.findViewById(R.id.cover_img).performClick();
        // The cover tap starts an activity whose key.imgUrl extra is the station's logo address.
        assertEquals("http://localhost:18765/logo.png",
                shadowOf(AppHost.app()).getNextStartedActivity().getStringExtra("key.imgUrl"));
        AppHost.menu(main, R.id.share);
        // Share goes through a chooser, so the text sits in the wrapped intent under EXTRA_INTENT;
        // here it is empty.
        assertEquals("", ((Intent) shadowOf(AppHost.app()).getNextStartedActivity()
                .getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void standInsAreReachedOnStart() throws Exception {
        AppHost.startStation();
        main();
        // Each service leaves its first log line under its own tag during start; analytics logs
        // one entry naming each activity, splash first.
        assertEquals("with Crashlytics", ShadowLog.getLogsForTag("Fabric").get(0).msg);
        assertEquals("subscribeToTopic fcm_selrino", ShadowLog.getLogsForTag("FirebaseMessaging").get(0).msg);
        List<ShadowLog.LogItem> analytics = ShadowLog.getLogsForTag("FirebaseAnalytics");
        assertTrue(analytics.get(0).msg.contains("item_name=SplashActivity"));
        assertTrue(analytics.get(1).msg.contains("item_name=MainActivity"));
        assertTrue(ShadowLog.getLogsForTag("MobileAds").get(0).msg.startsWith("initialize "));
        assertTrue(ShadowLog.getLogsForTag("AdView").get(0).msg.startsWith("loadAd"));
    }
}
