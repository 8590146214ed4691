/*
 * Drives the launcher splash screen against a local station server and checks where it leads. When
 * settings are served, it stores them in the remote-config preferences and opens MainActivity.
 * When there is no answer, it toasts a connection failure and offers a retry through the snackbar
 * action. Tests use either the shared AppHost station or their own StationServer started by serve,
 * and stopAll stops both after each test. next removes each started activity from the queue, so
 * successive calls see successive starts.
 */
package com.selrino.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.selrino.AppHost;
import com.selrino.R;

import net.syrorio.station.StationServer;
import net.syrorio.universalradio.preferences.RemoteConfigPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * Served by everyFieldIsStored in single quotes so the literal needs no escapes, which serve
     * turns into double quotes. Each field has a distinct one-letter value, so all the getters can
     * be checked as one joined string, for example "L S W ... M 9".
     */
    static final String FULL = "{'config':[{'radio_name':'R','logo_url':'L','stream_url':'S','website':'W',"
            + "'facebook':'F','facebook_group':'G','twitter':'T','instagram':'I','google_plus':'P','pinterest':'N',"
            + "'periscope':'E','linkedin':'K','youtube':'Y','whatsapp':'H','mixcloud':'M','app_version':'9'}]}";
    /**
     * Server started by serve; it is null when only the shared AppHost station, or nothing, is
     * running.
     */
    private static StationServer own;

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
    }

    @After
    public void tearDown() {
        stopAll();
    }

    /**
     * Can run more than once per test: own is cleared after stopping, so a later call skips it.
     */
    static void stopAll() {
        AppHost.stopStation();
        if (own != null) {
            own.stop();
            own = null;
        }
    }

    /**
     * Stops any running server before binding StationServer.DEFAULT_PORT, then fills a fresh temp
     * directory with the settings, a one-line playlist and an empty logo.
     */
    static void serve(String settings) throws Exception {
        stopAll();
        File dir = Files.createTempDirectory("station").toFile();
        Files.write(new File(dir, "settings.json").toPath(), settings.replace('\'', '"').getBytes());
        Files.write(new File(dir, "playlist.txt").toPath(), "a".getBytes());
        Files.write(new File(dir, "logo.png").toPath(), new byte[0]);
        own = new StationServer(StationServer.DEFAULT_PORT, dir);
        own.start();
    }

    /**
     * Builds SplashActivity from the package's own launcher intent and runs it through setup,
     * which creates, starts and resumes it.
     */
    static SplashActivity splash() {
        Intent launch = AppHost.app().getPackageManager()
                .getLaunchIntentForPackage(AppHost.app().getPackageName());
        return Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
    }

    static Intent next() throws InterruptedException {
        // Polls up to 5000 ms for a started activity, then removes it from the queue, so the
        // following call waits for a later start.
        AppHost.waitFor(() -> shadowOf(AppHost.app()).peekNextStartedActivity() != null, 5000);
        return shadowOf(AppHost.app()).getNextStartedActivity();
    }

    private static SplashActivity failedStart() throws InterruptedException {
        SplashActivity splash = splash();
        // The toast arrives asynchronously, so any toast is awaited before its text is checked;
        // the snackbar click then triggers the retry that callers inspect.
        AppHost.waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 5000);
        assertEquals(splash.getString(R.string.internet_connection_fail), ShadowToast.getTextOfLatestToast());
        splash.findViewById(R.id.snackbar_action).performClick();
        return splash;
    }

    @Test
    public void launcherActivityShowsItsLayout() {
        Intent launch = AppHost.app().getPackageManager()
                .getLaunchIntentForPackage(AppHost.app().getPackageName());
        // Confirms that the manifest's launcher entry is SplashActivity.
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();

        assertTrue(splash.findViewById(R.id.splash_screen).isShown());
        assertTrue(splash.findViewById(R.id.animLogo).isShown());
    }

    @Test
    public void startStoresSettingsAndOpensMain() throws Exception {
        AppHost.startStation();
        SplashActivity splash = splash();
        assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // The stream URL comes from the shared station's settings, so this shows the settings were
        // stored.
        assertEquals("http://localhost:18765/stream", RemoteConfigPrefs.getInstance(splash).getStreamUrl());
    }

    @Test
    public void everyFieldIsStored() throws Exception {
        serve(FULL);
        splash();
        next();
        RemoteConfigPrefs p = RemoteConfigPrefs.getInstance(AppHost.app());
        assertEquals("L S W F G T I P N E K Y H M 9", String.join(" ", p.getLogoUrl(), p.getStreamUrl(),
                p.getWebsiteUrl(), p.getFacebookUrl(), p.getFacebookGroupUrl(), p.getTwitterUrl(),
                p.getInstagramUrl(), p.getGooglePlusUrl(), p.getPinterestUrl(), p.getPeriscopeUrl(),
                p.getLinkedinUrl(), p.getYoutubeUrl(), p.getWhatsappNo(), p.getMixcloudUrl(), p.getAppVersion()));
        // No getter is used for the radio name, so it is read straight from prefRemoteConfig under
        // its key.
        assertEquals("R", AppHost.app().getSharedPreferences("prefRemoteConfig", 0).getString("_radio_name", null));
    }

    @Test
    public void noAnswerOffersRestartOfTheLauncher() throws Exception {
        stopAll();
        failedStart();
        Intent restart = next();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        // The retry clears the task above the splash rather than stacking another copy, and the
        // final null shows that nothing else was started.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertNull(shadowOf(AppHost.app()).getNextStartedActivity());
    }

    @Test
    public void restartAfterEarlierSaveOpensMainOnResult() throws Exception {
        stopAll();
        // With settings already marked as saved, the retry becomes a start for result with request
        // code 999, and a cancelled result still leads to MainActivity.
        AppHost.app().getSharedPreferences("prefRemoteConfig", 0).edit().putBoolean("settings_saved", true).commit();
        ShadowActivity splash = shadowOf(failedStart());
        ShadowActivity.IntentForResult restart = splash.getNextStartedActivityForResult();
        assertEquals(999, restart.requestCode);
        assertEquals(SplashActivity.class.getName(), restart.intent.getComponent().getClassName());
        splash.receiveResult(restart.intent, Activity.RESULT_CANCELED, null);
        assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void otherErrorCodeOpensMainUnlessOffline() throws Exception {
        // An empty settings object still opens MainActivity while a network is up. With the active
        // network set to null, the same server yields the failure toast, and the retry restarts
        // the splash.
        serve("{}");
        splash();
        assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
        shadowOf(AppHost.app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        failedStart();
        assertEquals(SplashActivity.class.getName(), next().getComponent().getClassName());
    }
}
