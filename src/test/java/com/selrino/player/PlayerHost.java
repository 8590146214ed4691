/*
 * Serves as the base of the player tests. Each test starts with a reset app, the shared station
 * running, RadioService attached and MainActivity opened from the launcher; afterwards the service
 * and the station are stopped. Helpers read the main screen and the posted notification. play taps
 * the playback button and records every song title shown and whether the player became ready, and
 * playTrack waits on that recorded state. Three shadows add a registry of media sessions, route a
 * controller's stop to its matching session, and fix the visualizer's capture limits.
 */
package com.selrino.player;

import static com.selrino.AppHost.app;
import static com.selrino.AppHost.waitFor;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;
import static org.robolectric.util.ReflectionHelpers.getField;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.audiofx.Visualizer;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.exoplayer2.Player;
import com.selrino.AppHost;
import com.selrino.R;
import com.selrino.activity.MainActivity;

import net.syrorio.universalradio.RadioService;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaSession;
import org.robolectric.shadows.ShadowVisualizer;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/** The app started from its launcher against the station, with the host parts Robolectric leaves out. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PlayerHost.Session.class, PlayerHost.Controls.class, PlayerHost.Device.class})
public abstract class PlayerHost {
    // Service handle from attachService, through which subclasses drive and inspect playback.
    RadioService service;
    MainActivity main;
    // Set by the listener added in play once the player reports STATE_READY; |= keeps it true
    // through later state changes.
    boolean ready;
    // Every text the song title view takes after play registers its watcher, in order.
    List<String> titles = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
        AppHost.startStation();
        service = AppHost.attachService();
        main = (MainActivity) AppHost.openFromLauncher();
    }

    @After
    public void tearDown() {
        service.stopService();
        AppHost.stopStation();
    }

    String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    Notification notification() {
        // Reads the notification posted under id 1; the late-track test expects null here once
        // playback is stopped.
        return shadowOf((NotificationManager) app().getSystemService("notification")).getNotification(1);
    }

    View note(int id) {
        // Inflates the notification's RemoteViews anew on each call, so the views found reflect
        // the latest posted notification.
        return notification().contentView.apply(app(), null).findViewById(id);
    }

    String noteText() {
        return ((TextView) note(R.id.text)).getText().toString();
    }

    void tap() {
        main.findViewById(R.id.player_playback_button).performClick();
    }

    int icon(View view) {
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    int width(Activity activity, int id) {
        return ((BitmapDrawable) ((ImageView) activity.findViewById(id)).getDrawable()).getBitmap().getWidth();
    }

    // The title watcher is attached before the tap so the first Connecting text is captured.
    void play() {
        ((TextView) main.findViewById(R.id.song_title)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int a, int b, int c) {}
            public void onTextChanged(CharSequence s, int a, int b, int c) {}
            public void afterTextChanged(Editable s) {
                titles.add(s.toString());
            }
        });
        tap();
        // Added only after the tap, because getPlayer is null before playback starts.
        service.getPlayer().addListener(new Player.EventListener() {
            @Override
            public void onPlaybackStateChanged(int state) {
                ready |= state == Player.STATE_READY;
            }
        });
    }

    /** Waits for a track of the stream on screen and notification, with its stream-info artwork. */
    void playTrack() throws Exception {
        List<String> playlist = Files.readAllLines(Paths.get("stubs/station/playlist.txt"));
        assertTrue(waitFor(() -> {
            String title = text(R.id.song_title).trim(), artist = text(R.id.artist_name).trim();
            // Example: the playlist line "A - B" matches artist A and title B, and the
            // notification must then read "B ~ A ".
            return ready && playlist.contains(artist + " - " + title) && width(main, R.id.cover_img) == 500
                    && service.getNowPlayingText().endsWith("500x500bb.jpg")
                    && noteText().equals(title + " ~ " + artist + " ");
        }, 20000));
        // Every recorded title must be a connecting message or the title part of some playlist
        // line.
        assertTrue(titles.stream().allMatch(t -> t.startsWith("Connecting")
                || playlist.stream().anyMatch(line -> line.endsWith(" - " + t.trim()))));
    }

    void broadcast(Intent intent) {
        app().sendBroadcast(intent);
        // Runs the main looper so receivers have handled the broadcast before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    void menu(int id) {
        AppHost.menu(main, id);
    }

    @Implements(MediaSession.class)
    public static class Session extends ShadowMediaSession {
        /**
         * Every session constructed under this shadow, in order, so Controls can find one by its
         * token.
         */
        static final List<MediaSession> SESSIONS = new ArrayList<>();
        @RealObject MediaSession session;

        @Implementation
        protected void __constructor__(Context context, String tag, Bundle info) {
            // Runs the real constructor first, so the session has its token and callback stub
            // before it is registered.
            Shadow.invokeConstructor(MediaSession.class, session, from(Context.class, context),
                    from(String.class, tag), from(Bundle.class, info));
            SESSIONS.add(session);
        }
    }

    /** Hands a controller's stop to its session's callback, as the system's session service does. */
    @Implements(MediaController.TransportControls.class)
    public static class Controls {
        @RealObject MediaController.TransportControls controls;

        @Implementation
        protected void stop() {
            // Gets the MediaController that owns these transport controls from the inner class's
            // enclosing-instance field.
            MediaController controller = getField(controls, "this$0");
            for (MediaSession s : Session.SESSIONS) {
                // Tokens are compared by identity, so only the very token object the controller
                // holds matches.
                if (s.getSessionToken() == controller.getSessionToken()) {
                    // Calls onStop on the session's callback stub, passing the controller's
                    // package and this process's pid and uid as the caller.
                    ReflectionHelpers.callInstanceMethod(getField(s, "mCbStub"), "onStop",
                            from(String.class, controller.getPackageName()),
                            from(int.class, Process.myPid()), from(int.class, Process.myUid()));
                }
            }
        }
    }

    @Implements(Visualizer.class)
    public static class Device extends ShadowVisualizer {
        /**
         * Static limits the visualizer code queries; both are fixed values here.
         */
        @Implementation
        protected static int[] getCaptureSizeRange() {
            return new int[]{128, 1024};
        }

        @Implementation
        protected static int getMaxCaptureRate() {
            return 20000;
        }
    }
}
