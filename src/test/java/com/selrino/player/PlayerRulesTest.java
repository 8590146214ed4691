/*
 * Checks the player's edge rules against the shared station. These cover retrying after the stream
 * drops, call and headset broadcasts before and after a stream starts, and when the rate dialog
 * and permission request appear. They also cover fallbacks for a failed cover lookup or a missing
 * title, the sleep timer during playback, and the main screen's actions before any track. soon
 * advances the main looper in virtual time, so retry delays pass without being waited out in real
 * time.
 */
package com.selrino.player;

import static com.selrino.AppHost.app;
import static com.selrino.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.MetadataOutput;
import com.google.android.exoplayer2.metadata.icy.IcyInfo;
import com.selrino.AppHost;
import com.selrino.R;

import net.syrorio.universalradio.PlaybackState;
import net.syrorio.universalradio.util.DateUtils;
import net.syrorio.universalradio.util.Permissions;
import net.syrorio.universalradio.util.PreferencesHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

public class PlayerRulesTest extends PlayerHost {

    /**
     * Advances the main looper by 100 ms per round for at most 300 rounds, which is 30 s of looper
     * time, with a 10 ms real sleep that gives other threads time. It returns the condition's
     * final value.
     */
    boolean soon(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        return condition.getAsBoolean();
    }

    @Test
    public void streamErrorRetriesUntilStoppedOrPlaying() throws Exception {
        // Granting permissions first keeps the permission request out of the flow.
        shadowOf(app()).grantPermissions(Permissions.requiredPermissions);
        play();
        playTrack();
        AppHost.stopStation();
        // Taking the station down mid-track moves the service to RESUMING, with a connection toast
        // and a Resuming... notification.
        assertTrue(soon(() -> service.getState() == PlaybackState.RESUMING));

        assertEquals("No internet connection. Please check your network.", ShadowToast.getTextOfLatestToast());
        assertEquals("Resuming...", noteText());
        note(R.id.pause_image_view).performClick();
        AppHost.deliverServiceStarts(service);
        // Pausing during retries keeps PAUSE with no player even after 4 s of looper time, so the
        // retries do not restart playback.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertEquals(PlaybackState.PAUSE, service.getState());
        assertNull(service.getPlayer());
        note(R.id.pause_image_view).performClick();
        AppHost.deliverServiceStarts(service);
        assertTrue(soon(() -> service.getState() == PlaybackState.RESUMING));
        // The playback button ends a retrying stream in the same way, leaving STOP with no player.
        tap();
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertEquals(PlaybackState.STOP, service.getState());
        assertNull(service.getPlayer());

        tap();
        assertTrue(soon(() -> service.getState() == PlaybackState.RESUMING));
        // A retry begun while the station is down plays once the station is back, as shown by the
        // title ~ artist notification.
        AppHost.startStation();
        assertTrue(soon(() -> noteText().contains(" ~ ")));
        assertEquals(PlaybackState.PLAY, service.getState());
    }

    @Test
    public void callsAndUnplugTouchOnlyAStartedStream() throws Exception {
        Intent call = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        broadcast(call.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
        broadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        // Before anything has played, neither broadcast moves the service from DEFAULT or creates
        // a player.
        assertEquals(PlaybackState.DEFAULT, service.getState());
        assertNull(service.getPlayer());
        play();
        // Plugging in (state 1) leaves playback running, while an off-hook call pauses it.
        broadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        assertEquals(PlaybackState.PLAY, service.getState());
        broadcast(call.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_OFFHOOK));
        assertEquals(PlaybackState.PAUSE, service.getState());
    }

    @Test
    public void rateAndPermissionsAskOnlyWhenDue() throws Exception {
        PreferencesHelper preferences = new PreferencesHelper(app());
        // A rate date of today plus granted permissions means a play and a stop show neither the
        // rate dialog nor a permission request.
        preferences.putString("app_rate_date", DateUtils.getCurrentDate());
        shadowOf(app()).grantPermissions(Permissions.requiredPermissions);
        tap();
        tap();
        assertTrue(waitFor(() -> service.getState() == PlaybackState.STOP, 3000));
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(main).getLastRequestedPermission());
        preferences.putString("app_rate_date", "nodate");
        // With the rate date set to nodate but no active network, a tap still shows no dialog.
        shadowOf((ConnectivityManager) app().getSystemService("connectivity")).setActiveNetworkInfo(null);
        tap();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void missingStreamInfoOrArtistFallsBackAndStopDropsLateTracks() throws Exception {
        play();
        assertTrue(waitFor(() -> ready, 15000));
        AppHost.stopStation();
        service.fetchCoverArt("Title", "Artist");
        assertTrue(waitFor(() -> service.getNowPlayingText().equals("Title ~ Artist <br> http://localhost:18765/logo.png"), 5000));
        assertEquals("Title ~ Artist ", noteText());
        assertEquals("Title ", text(R.id.song_title));
        ((MetadataOutput) ReflectionHelpers.getField(service, "metadataListener"))
                .onMetadata(new Metadata(new IcyInfo(new byte[0], "Solo -", null)));
        // Stream info "Solo -" has an empty title part, so the station name takes the title's
        // place and the notification reads "Selrino Radio FM ~ Solo ".
        assertTrue(waitFor(() -> noteText().equals("Selrino Radio FM ~ Solo "), 5000));
        tap();
        assertTrue(waitFor(() -> service.getState() == PlaybackState.STOP, 3000));
        // A cover lookup that ends after stop changes neither the screen title nor the absent
        // notification.
        service.fetchCoverArt("Late", "Artist");
        AppHost.idle(1000);
        assertEquals("Your music, live all day", text(R.id.song_title));
        assertNull(notification());
    }

    @Test
    public void sleepTimerWhilePlayingKeepsTheStreamAndPauseEndsIt() throws Exception {
        play();
        assertTrue(waitFor(() -> ready, 15000));
        // Kept to show that setting the timer does not replace the running player.
        Object player = service.getPlayer();
        ((RecyclerView) main.findViewById(R.id.rvOptionMenu)).findViewHolderForAdapterPosition(1).itemView.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        // Picking item 0 while playing keeps playback running on the same player.
        assertTrue(waitFor(() -> service.isPlaybackRunning(), 3000));
        assertEquals(player, service.getPlayer());
        assertTrue(waitFor(() -> text(R.id.sleep_timer).startsWith("Sleep Timer"), 3000));
        assertFalse(noteText().isEmpty());
        assertEquals(View.VISIBLE, main.findViewById(R.id.cv_sleep_timer).getVisibility());
        note(R.id.pause_image_view).performClick();
        AppHost.deliverServiceStarts(service);
        // Pausing from the notification cancels the timer, hiding its card, and resets the
        // playback position to 0.
        assertEquals(View.GONE, main.findViewById(R.id.cv_sleep_timer).getVisibility());
        assertEquals(0, service.getPlaybackPosition());
    }

    @Test
    public void withoutATrackTheScreenFallsBack() throws Exception {
        main.findViewById(R.id.cover_img).performClick();
        // With no track, the artwork screen gets the logo URL and the share text is empty.
        assertEquals("http://localhost:18765/logo.png", shadowOf(app()).getNextStartedActivity().getStringExtra("key.imgUrl"));
        menu(R.id.share);
        assertEquals("", ((Intent) shadowOf(app()).getNextStartedActivity()
                .getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        main.findViewById(R.id.visualization).performClick();
        Activity screen = AppHost.launchNext();
        AppHost.idle(300);
        // With nothing playing, the visualizer screen never creates a visualizer.
        assertNull(ReflectionHelpers.getField(ReflectionHelpers.getField(screen, "visualizerController"), "visualizer"));
        menu(R.id.exit);
        // Exiting without playback finishes at once, with no confirm dialog.
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(main.isFinishing());
    }
}
