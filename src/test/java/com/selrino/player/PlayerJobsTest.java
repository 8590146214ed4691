/*
 * Runs the main player features end to end against the shared station. These are playing a track
 * and stopping it, the notification's pause button together with calls and headset unplugs, the
 * sleep timer, and audio focus. They also include the artwork and visualizer screens, sharing and
 * exit. Each test builds on the PlayerHost setup, starts playback through play where it is needed,
 * and polls service state or screen text with waitFor.
 */
package com.selrino.player;

import static com.selrino.AppHost.app;
import static com.selrino.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.selrino.AppHost;
import com.selrino.R;
import com.selrino.activity.VisualizerViewActivity;

import net.syrorio.universalradio.CountdownTimer;
import net.syrorio.universalradio.PlaybackState;
import net.syrorio.universalradio.RadioService;
import net.syrorio.universalradio.util.Permissions;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVisualizer;

import java.util.Arrays;

public class PlayerJobsTest extends PlayerHost {

    String dialogTitle() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title)).getText().toString();
    }

    @Test
    public void playShowsTheTrackAndStopEndsIt() throws Exception {
        play();
        // The first play puts the service in the foreground with the notification posted under id
        // 1, requests the required permissions and shows the rate dialog.
        assertEquals(shadowOf(service).getLastForegroundNotification(), notification());
        assertEquals("Connecting", noteText());
        assertEquals(R.drawable.ic_pause, icon(main.findViewById(R.id.player_playback_button)));
        assertEquals(Permissions.requiredPermissions, shadowOf(main).getLastRequestedPermission().requestedPermissions);
        assertEquals("Rate this app", dialogTitle());
        playTrack();
        assertTrue(titles.get(0).startsWith("Connecting"));
        assertTrue(service.getNowPlayingText().endsWith("500x500bb.jpg"));

        tap();
        // Stopping clears the player and leaves the foreground state, and the screen title returns
        // to its default text.
        assertTrue(waitFor(() -> service.getState() == PlaybackState.STOP, 3000));
        assertNull(service.getPlayer());
        assertTrue(shadowOf(service).isForegroundStopped());
        assertEquals("Your music, live all day", text(R.id.song_title));
        assertEquals(R.drawable.ic_play, icon(main.findViewById(R.id.player_playback_button)));
    }

    @Test
    public void serviceAnswersItsButtonCallsAndHeadset() throws Exception {
        play();
        assertTrue(waitFor(() -> ready, 15000));
        note(R.id.pause_image_view).performClick();
        // Hands the service the starts produced by the notification click before its state is
        // checked.
        AppHost.deliverServiceStarts(service);
        assertEquals(PlaybackState.PAUSE, service.getState());
        assertNull(service.getPlayer());
        assertEquals("Paused", noteText());
        assertEquals(R.drawable.ic_play_small, icon(note(R.id.pause_image_view)));
        assertEquals(R.drawable.ic_play, icon(main.findViewById(R.id.player_playback_button)));
        // The same call intent is reused; each putExtra replaces its state.
        Intent call = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        // An idle call while paused from the notification keeps PAUSE. After the resume below,
        // ringing pauses and the following idle brings PLAY back.
        broadcast(call.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
        assertEquals(PlaybackState.PAUSE, service.getState());
        note(R.id.pause_image_view).performClick();
        AppHost.deliverServiceStarts(service);
        assertEquals("Resuming...", noteText());
        assertTrue(service.isActive());

        broadcast(call.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
        assertEquals(PlaybackState.PAUSE, service.getState());
        broadcast(call.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
        assertEquals(PlaybackState.PLAY, service.getState());
        // Unplugging (state 0) stops playback outright and releases the player.
        broadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        assertEquals(PlaybackState.STOP, service.getState());
        assertNull(service.getPlayer());
    }

    @Test
    public void sleepTimerCountsDownAndStops() throws Exception {
        ((RecyclerView) main.findViewById(R.id.rvOptionMenu)).findViewHolderForAdapterPosition(1).itemView.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 5, 5);
        // Option row 1 opens the timer dialog and list item 5 is picked. The countdown then shows
        // a text starting 01 with colons, and within 3 s the same text appears with spaces, so
        // both formats alternate.
        assertTrue(waitFor(() -> text(R.id.sleep_timer).matches("Sleep Timer - 01:[0-5]\\d:\\d\\d"), 5000));
        assertEquals(View.VISIBLE, main.findViewById(R.id.cv_sleep_timer).getVisibility());
        assertTrue(waitFor(() -> text(R.id.sleep_timer).matches("Sleep Timer - 01 [0-5]\\d \\d\\d"), 3000));
        // Setting the timer alone, without play, leaves the service active.
        assertTrue(service.isActive());
        // Setting the remaining time to 1000 on the shared CountdownTimer lets it expire within
        // the wait, which stops the service and hides the timer card.
        CountdownTimer.getInstance().setRemaining(1000);
        assertTrue(waitFor(() -> service.getState() == PlaybackState.STOP, 3000));
        assertEquals(View.GONE, main.findViewById(R.id.cv_sleep_timer).getVisibility());
    }

    @Test
    public void audioFocusChangesReachThePlayerUntilStop() throws Exception {
        play();
        assertTrue(waitFor(() -> ready, 15000));
        ShadowAudioManager audio = shadowOf(app().getSystemService(AudioManager.class));
        // The listener from the last focus request is the service's focus callback, and calling it
        // directly plays the role of the system's focus changes.
        AudioManager.OnAudioFocusChangeListener focus = audio.getLastAudioFocusRequest().listener;
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        // Ducking lowers the volume to 0.2. A transient loss clears playWhenReady, and a gain sets
        // it again at full volume.
        assertEquals(0.2f, service.getPlayer().getVolume(), 0);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertFalse(service.getPlayer().getPlayWhenReady());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(service.getPlayer().getPlayWhenReady());
        assertEquals(1f, service.getPlayer().getVolume(), 0);
        tap();
        assertTrue(waitFor(() -> service.getState() == PlaybackState.STOP, 3000));
        // Stopping abandons focus with the same listener that was requested.
        assertEquals(focus, audio.getLastAbandonedAudioFocusRequest().getOnAudioFocusChangeListener());
    }

    @Test
    public void coverOpensTheTracksArtwork() throws Exception {
        play();
        playTrack();
        main.findViewById(R.id.cover_img).performClick();
        Activity artwork = AppHost.launchNext();
        // The artwork screen receives the part of the now-playing text after "<br>" as its image
        // URL.
        assertEquals(service.getNowPlayingText().split("<br>")[1], artwork.getIntent().getStringExtra("key.imgUrl"));
        // The 500-pixel-wide bitmap loads asynchronously, so its width is polled.
        assertTrue(waitFor(() -> width(artwork, R.id.fImg) == 500, 5000));
        artwork.findViewById(R.id.btnClose).performClick();
        assertTrue(artwork.isFinishing());
    }

    @Test
    public void visualizerDrawsThePlayersFft() throws Exception {
        play();
        assertTrue(waitFor(() -> ready, 15000));
        main.findViewById(R.id.visualization).performClick();
        ActivityController<VisualizerViewActivity> screenController = Robolectric.buildActivity(
                VisualizerViewActivity.class, shadowOf(app()).getNextStartedActivity()).setup();
        Activity screen = screenController.get();
        // The controller and its fields are private and read by reflection; the visualizer appears
        // only after the screen opens, hence the wait.
        Object controller = getField(screen, "visualizerController");
        assertTrue(waitFor(() -> getField(controller, "visualizer") != null, 3000));
        // Capture is bound to the player's audio session id.
        assertEquals(service.getPlayer().getAudioSessionId(), (int) getField(controller, "sessionId"));
        ShadowVisualizer device = Shadow.extract(getField(controller, "visualizer"));
        device.setSource(new ShadowVisualizer.VisualizerSource() {
            @Override
            public int getFft(byte[] fft) {
                Arrays.fill(fft, (byte) 90);
                return 0;
            }
        });
        device.triggerDataCapture();
        View bars = screen.findViewById(R.id.visualization);
        bars.layout(0, 0, 260, 100);
        Canvas canvas = new Canvas(Bitmap.createBitmap(260, 100, Bitmap.Config.ARGB_8888));
        bars.draw(canvas);
        // With every FFT byte at 90 and the view laid out at 260 by 100, the canvas records 129
        // rectangle draws. The second rectangle's top is expected at 100 - 100*127/181, about
        // 29.8, within half a pixel.
        assertEquals(129, shadowOf(canvas).getRectPaintHistoryCount());
        assertEquals(100 - 100 * 127 / 181f, shadowOf(canvas).getDrawnRect(1).top, 0.5);
        screen.findViewById(R.id.btnClose).performClick();
        assertTrue(screen.isFinishing());
        screenController.pause().stop().destroy();
        // Destroying the screen releases its visualizer. Main's own visualizer helper keeps one
        // until main is recreated.
        assertNull(getField(controller, "visualizer"));
        Object mainController = getField(main, "visualizerHelper");
        assertTrue(getField(mainController, "visualizer") != null);
        main.recreate();
        AppHost.idle(200);
        assertNull(getField(mainController, "visualizer"));
    }

    @Test
    public void shareTellsTheTrack() throws Exception {
        play();
        playTrack();
        String track = text(R.id.song_title).trim() + " - " + text(R.id.artist_name).trim();
        menu(R.id.share);
        Intent chooser = shadowOf(app()).getNextStartedActivity();
        assertEquals("I'm listening, \"" + track + "\" On Selrino Radio FM.",
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void exitWhilePlayingStopsAfterYes() throws Exception {
        play();
        menu(R.id.exit);
        assertEquals("Confirm", dialogTitle());
        // Confirming stops playback, asks the system to stop RadioService and finishes the main
        // screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        assertEquals(PlaybackState.STOP, service.getState());
        assertEquals(RadioService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }
}
