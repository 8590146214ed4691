package net.syrorio.universalradio;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.UiModeManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.j_2;
import androidx.media.AudioAttributesCompat;

import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.selrino.R;
import com.selrino.activity.MainActivity;

import e.a.b.b.b1.k_2;
import e.a.b.b.c1.p;
import e.a.b.b.c1.s;
import e.a.b.b.d1.g0;
import e.a.b.b.f0;
import e.a.b.b.h0;
import e.a.b.b.o;
import e.a.b.b.p0;
import e.a.b.b.q;
import e.a.b.b.q0;
import e.a.b.b.r;
import e.a.b.b.t;
import e.a.b.b.x0.e_2;
import e.a.b.b.z0.d0;
import e.a.b.b.z0.w;

import java.util.Locale;

import net.syrorio.universalradio.audio.AudioFocusHelper;
import net.syrorio.universalradio.audio.AudioPlayer;
import net.syrorio.universalradio.audio.FocusRequest;
import net.syrorio.universalradio.api.streaminfo.CoverArtFetcher;
import net.syrorio.universalradio.data.coverart.model.CoverArtResponse;
import net.syrorio.universalradio.data.coverart.model.CoverArtResult;
import net.syrorio.universalradio.preferences.AppSettingsPrefs;
import net.syrorio.universalradio.preferences.RemoteConfigPrefs;
import net.syrorio.universalradio.util.AppInfo;
import net.syrorio.universalradio.util.AppLogger;
import net.syrorio.universalradio.util.DateUtils;
import net.syrorio.universalradio.util.TimeFormatter;

/**
 * Service that plays one stream and mirrors its state into notification id 1, the media session
 * and an optional MetadataFetcher view. A start moves through CONNECTING to PLAY, a retry or
 * resume passes through RESUMING, and STOP ends any pending retry.
 */
public class RadioService extends Service implements AudioPlayer,
        CountdownTimer.OnFinishListener, CountdownTimer.TickListener {

    /**
     * Static, so each onCreate replaces the session left by any earlier instance.
     */
    private static MediaSessionCompat mediaSession;
    private static MediaControllerCompat mediaController;

    private static final String TAG = RadioService.class.getSimpleName();

    protected CountdownTimer.TickListener playbackListener;
    protected CountdownTimer playbackController;

    private AudioFocusHelper dataSourceFactory;
    protected String streamUrl;
    /**
     * startPlayer sets this before the stream has buffered. The phone-state receiver pauses and
     * resumes only while it is true.
     */
    private boolean playerReady = false;
    private p0 player = null;
    protected j_2.d_2 notificationBuilder;
    protected PlayerState state = PlayerState.DEFAULT;
    protected boolean coverArtLoaded;
    boolean showElapsed = true;
    protected String infoText;
    protected MetadataFetcher radioView;
    protected String connectingText;
    protected String resumingText;
    /**
     * Empty until the countdown reports, so early notifications show no time.
     */
    protected String timeText = "";
    private int playIcon = R.drawable.ic_play_small;
    private int pauseIcon = R.drawable.ic_pause_small;
    private h0.a playerListener = null;
    private e.a.b.b.x0.e_2 metadataListener = null;
    private RemoteConfigPrefs siteInfo;
    private NotificationManager notificationManager;
    private HeadsetReceiver headsetReceiver;

    @Override
    public void setVolume(float volume) {
        // Needs a live player. player is null after pause or stop until the next startPlayer.
        player.a(volume);
    }

    public class LocalBinder extends Binder {
        public RadioService getService() {
            return RadioService.this;
        }
    }

    /**
     * The shared timer gets this service as its tick listener, not the given one. Ticks reach the
     * notification first and are then forwarded.
     */
    public void setPlaybackListener(CountdownTimer.TickListener listener) {
        playbackListener = listener;
        if (playbackController == null) {
            playbackController = CountdownTimer.getInstance();
        }
        playbackController.setTickListener(this);
    }

    @Override
    public void onPlayRequested() {
        player.b(true);
    }

    /**
     * The arguments are used only by onError; a successful lookup builds its text from the
     * response instead.
     */
    public void fetchCoverArt(final String trackName, final String trackArtist) {

        CoverArtFetcher coverArtFetcher = new CoverArtFetcher(getApplicationContext());

        coverArtFetcher.setListener(new CoverArtFetcher.Listener() {
            @Override
            public void onCoverArt(CoverArtResponse response) {
                if (response != null) {

                    String trackName = "";
                    String trackArtist = "";
                    String trackArtUrl = "";

                    String coverUrl = "";

                    // Each pass overwrites the previous values, so only the last result counts.
                    // With no results all three stay empty and the fallbacks below apply.
                    for (int i = 0; i < response.getResults().size(); i++) {
                        trackName = ((CoverArtResult) response.getResults().get(i)).getTrack().getTrackName();
                        trackArtist = ((CoverArtResult) response.getResults().get(i)).getTrack().getArtistName();
                        trackArtUrl = ((CoverArtResult) response.getResults().get(i)).getTrack().getArtworkUrl();
                    }

                    trackName = DateUtils.isBlank(trackName) ? getString(R.string.app_name_full) : trackName;
                    trackArtist = DateUtils.isBlank(trackArtist) ? getString(R.string.website_host) : trackArtist;

                    // Swap the small artwork for a larger one; other URLs are not used
                    if (trackArtUrl.endsWith("100x100bb.jpg")) {
                        // For example, ".../100x100bb.jpg" becomes ".../500x500bb.jpg".
                        coverUrl = trackArtUrl.replace("100x100bb.jpg",
                                String.format(Locale.US, "%dx%dbb.jpg",
                                        500, 500));
                    }

                    // With no artwork the text is "Song ~ Band <br> ". showInfo shows only the
                    // part before "<br>".
                    infoText = String.format("%s ~ %s <br> %s", trackName, trackArtist, coverUrl);
                    showInfo(infoText, pauseIcon);

                    coverArtLoaded = true;
                }
            }

            @Override
            public void onError(String error) {
                // The configured logo URL stands in for the artwork.
                infoText = String.format("%s ~ %s <br> %s", trackName, trackArtist, siteInfo.getLogoUrl());
                showInfo(infoText, pauseIcon);
                AppLogger.debug(TAG, "getCoverArtError: " + error);
            }
        });

        coverArtFetcher.fetchCoverArt();
    }

    @Override
    public boolean isReady() {
        return player.k();
    }

    @Override
    public void onFinish() {
        // When the countdown expires, playback is stopped and released rather than paused.
        stopService();
    }

    @Override
    public void onStart2(long remaining) {

        if (playbackListener != null) {
            playbackListener.onStart2(remaining);
        }

        timeText = TimeFormatter.formatClock(remaining);

        // Refreshed only while connecting or playing, so a paused notification keeps its play icon
        // and text.
        if (state.is(PlayerState.CONNECTING)
                || this.state.is(PlayerState.PLAY)) {
            // A null text and an icon of -1 leave those views at the layout defaults, because
            // buildNotification creates fresh views on every call.
            showNotification(null, timeText, -1);
        }
    }

    @Override
    public void onStop2(long remaining) {
        timeText = "";

        if (playbackListener != null) {
            playbackListener.onStop2(remaining);
        }

        if (state.is(PlayerState.CONNECTING)
                || state.is(PlayerState.PLAY)) {
            showNotification(null, timeText, -1);
        }
    }

    /**
     * Returns the player being used by this service.
     */
    public p0 getPlayer() {
        // Null when no player exists, for example after pause or stop.
        if (player != null) return player;
        else {
            return null;
        }
    }

    @Override
    public void onTick(long remaining) {
        if (playbackListener != null) {
            playbackListener.onTick(remaining);
        }

        // Toggles on every tick, so the clock form and the spaced form alternate.
        showElapsed = !showElapsed;
        timeText = showElapsed ?
                TimeFormatter.formatClock(remaining) : TimeFormatter.formatTimeSpaced(remaining);

        // Unlike start and stop, ticks also refresh the notification during RESUMING.
        if (state.is(PlayerState.CONNECTING)
                || state.is(PlayerState.PLAY)
                || state.is(PlayerState.RESUMING)) {
            showNotification(null, timeText, -1);
        }
    }

    @Override
    public void onPauseRequested() {
        player.b(false);
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return new LocalBinder();
    }

    public void setRadioView(MetadataFetcher view) {
        this.radioView = view;
    }

    /**
     * The countdown is always restarted with millis. A new connection opens only from STOP,
     * DEFAULT or PAUSE; while connecting, playing or resuming, only the timer changes.
     */
    public void startPlayback(long millis) {
        if (playbackController == null) {
            playbackController = CountdownTimer.getInstance();
        }

        playbackController.setOnFinishListener(this);
        playbackController.setRemaining(millis);
        playbackController.start();
        if (state.is(PlayerState.STOP)
                || state.is(PlayerState.DEFAULT)
                || state.is(PlayerState.PAUSE)) {
            connect();
        }
    }

    /**
     * Empty until the player is ready and track text exists. getDisplayText differs only in
     * falling back to the connecting text.
     */
    public String getNowPlayingText() {
        if (player == null) {
            return "";
        }

        if (playerReady
                && infoText != null) {
            return infoText;
        } else {
            return "";
        }
    }

    public boolean hasCoverArt() {
        return coverArtLoaded;
    }

    public String getDisplayText() {
        if (player == null) {
            return "";
        }

        if (playerReady
                && infoText != null) {
            return infoText;
        } else {
            return connectingText;
        }
    }

    public PlayerState getState() {
        return state;
    }

    public long getPlaybackPosition() {
        // Created on demand, so the remaining time can be read before any start.
        if (playbackController == null) {
            playbackController = CountdownTimer.getInstance();
        }
        return playbackController.getRemaining();
    }

    public boolean isActive() {
        return state.is(PlayerState.PLAY)
                || state.is(PlayerState.CONNECTING)
                || state.is(PlayerState.RESUMING);
    }

    public boolean isPlaybackRunning() {
        if (playbackController == null) {
            return false;
        } else {
            return playbackController.isRunning();
        }
    }

    /**
     * Unless stopped, switches to the resuming state and restarts the player after 3 seconds.
     * UI is updated to reflect the connection state.
     */
    private void scheduleRetry() {

        if (state.is(PlayerState.STOP)) {
            return;
        }

        // While RESUMING, showInfo drops track updates until startPlayer sets PLAY again.
        this.state = PlayerState.RESUMING;

        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Checked again because stopService may run during the 3000 ms delay; without this
                // check a stopped service would start playing. The Runnable is never cancelled,
                // and each error posts its own.
                if (state.is(PlayerState.STOP)) {
                    return;
                }
                startPlayer();
            }
        }, 3000);

        if (radioView != null) {
            radioView.fetchStreamInfo(connectingText, state);
        }

        showNotification(connectingText, timeText, pauseIcon);
    }

    public void pause() {
        state = PlayerState.PAUSE;
        releasePlayer();
        // Passing false keeps the notification visible with the play icon, so playback can be
        // resumed from it.
        stopForeground(false);
        showNotification(getString(R.string.pause), "", playIcon);
        if (radioView != null) {
            radioView.fetchTrackInfo(getString(R.string.pause), state);
        }
        // Pausing also halts the countdown, and resume does not restart it.
        stopPlaybackController();
    }

    public void resume() {
        state = PlayerState.RESUMING;
        if (radioView != null) {
            radioView.fetchDefault(state);
        }
        // startPlayer sets PLAY before returning, so the resuming text below is shown while state
        // is already PLAY.
        startPlayer();
        startForegroundNotification();
        showNotification(resumingText, timeText, pauseIcon);
    }

    public void startPlayer() {

        // Read on every start, so a changed stream URL takes effect on the next start or retry.
        streamUrl = AppSettingsPrefs.getInstance().getStreamUrl(this);

        /* If a player already exists, it is released and a new one is created */
        if (player != null) {
            /* Release all resources for the player before assigning new stream url and again starting playing */
            player.m();
            player = null;
        }

        e.a.b.b.b1.d_2 trackSelector = new e.a.b.b.b1.d_2();
        o loadControl = createLoadControl(10);

        /*Creating the player */
        player = t.a(this, new q(this), trackSelector, loadControl);

        /* Set the player's audio attributes */
        e.a.b.b.s0.i_2.b attributesBuilder = new e.a.b.b.s0.i_2.b();
        attributesBuilder.b(1);
        attributesBuilder.a(2);

        player.a(attributesBuilder.a());

        createPlayerListener();
        createMetadataListener();

        /* Attach the listeners */
        player.a(playerListener);
        player.a(metadataListener);

        Uri mediaUri = Uri.parse(streamUrl);
        s mediaDataSourceFactory = new s(this,
                g0.a(this, "SelriNoRadio"));

        e.a.b.b.z0.k_2 audioSource;

        // The choice rests on the suffix alone. ".m3u8" and ".M3U8" use HLS. Any other casing, or
        // a query string after the suffix, goes through the progressive branch.
        if (streamUrl.endsWith(".m3u8")
                || streamUrl.endsWith(".M3U8")) {
            HlsMediaSource.Factory hlsMediaSourceFactory = new HlsMediaSource.Factory(mediaDataSourceFactory);
            audioSource = hlsMediaSourceFactory.createMediaSource(mediaUri);
        } else {
            w.a progressiveFactoryBuilder
                    = new w.a(mediaDataSourceFactory);

            progressiveFactoryBuilder.a(32);
            audioSource = progressiveFactoryBuilder.a(mediaUri);
        }

        player.a(audioSource);

        player.b(true);
        // Set at once, before any buffering; the state and error callbacks adjust things
        // afterwards.
        playerReady = true;
        state = PlayerState.PLAY;
    }

    private void createPlayerListener() {
        playerListener = new h0.a() {
            @Override
            public void a(q0 timeline, Object manifest, int reason) {
            }

            @Override
            public void a(d0 trackGroups,
                                  k_2 trackSelections) {
                for (int i = 0; i < trackGroups.f; i++) {
                    // renderer type 1 is audio
                    if (player.a(i) == 1) {
                        trackGroups.a(i).a(0);
                    }
                }
            }

            @Override
            public void a(boolean isLoading) {
            }

            @Override
            public void a(boolean playWhenReady, int playbackState) {
                // playback states: 1 idle, 2 buffering, 3 ready
                if (playWhenReady) {
                    // playerReady becomes true only when ready with playWhenReady set. state moves
                    // to PLAY here only when a view is attached.
                    if (playbackState == 3) {

                        playerReady = true;
                        if (radioView != null) {
                            radioView.onPlayerReady(state);
                            state = PlayerState.PLAY;
                        }
                    }
                } else if (playbackState == 3 && playerReady
                        || playbackState == 2 && playerReady
                        || playbackState == 1 && playerReady) {

                    playerReady = false;
                } else if (playbackState == 6 && (playerReady)) {

                    playerReady = false;
                    if (radioView != null) {
                        infoText = null;
                    }
                }
            }

            @Override
            public void b() {
            }

            @Override
            public void a(r error) {
                if (radioView != null) {
                    // The failure text goes to the view only on the first error, not while already
                    // RESUMING, so retries do not repeat it.
                    if (!state.is(PlayerState.RESUMING)) {
                        radioView.fetchCoverArt(getString(R.string.internet_connection_fail), state);
                    }
                }
                // Every player error leads to a retry unless the service has been stopped.
                scheduleRetry();
            }

            @Override
            public void b(int repeatMode) {
            }

            @Override
            public void a(f0 params) {
            }
        };
    }

    private void createMetadataListener() {
        metadataListener = new e_2() {
            @Override
            public void a(e.a.b.b.x0.a metadata) {
                // Only entries in the first branch with non-null text update the track, and each
                // one also starts a cover-art request. Header entries are only logged.
                for (int i = 0; i < metadata.a(); i++) {
                    e.a.b.b.x0.a.b entry = metadata.a(i);
                    if (entry instanceof e.a.b.b.x0.h.c_2) {
                        String title = ((e.a.b.b.x0.h.c_2) entry).f;
                        if (title != null) {
                            updateTrackInfo(title);
                        }
                    } else if (entry instanceof e.a.b.b.x0.h.b) {
                        e.a.b.b.x0.h.b icyHeaders = (e.a.b.b.x0.h.b) entry;
                        AppLogger.info(TAG, "icyHeaders:" + icyHeaders.h + " - " + icyHeaders.g);
                    } else if (entry instanceof com.google.android.exoplayer2.source.hls.o) {
                        com.google.android.exoplayer2.source.hls.o icyInfo =
                                (com.google.android.exoplayer2.source.hls.o) entry;
                    }
                }
            }
        };
    }

    private o createLoadControl(int backBuffer) {

        o.a loadControlBuilder = new o.a();

        // With the 10 passed by startPlayer, this is 10 * 65536 = 655360.
        loadControlBuilder.a(new p(true,
                backBuffer * 65536));

        return loadControlBuilder.a();
    }

    /**
     * Checked each time the playback state is built; only car mode adds the skip actions.
     */
    private boolean isCarMode() {
        UiModeManager uiModeManager = (UiModeManager) getSystemService(
                UI_MODE_SERVICE);

        int modeType = uiModeManager.getCurrentModeType();
        if (modeType == Configuration.UI_MODE_TYPE_CAR) {
            AppLogger.debug(TAG, "Running in Car mode");
            return true;
        } else {
            // Running in some other mode
            AppLogger.debug(TAG, "Running on a non-Car mode");
            return false;
        }
    }

    private void updateTrackInfo(String trackInfo) {
        String trackName;
        String trackArtist;

        // The text is split on every "-". "A - B" gives name "A" and artist "B". "A - B - C" drops
        // "C". "-B" gives an empty name, which is replaced by the host below.
        if (trackInfo.contains("-")) {
            String[] chunks = trackInfo.split("-");
            trackName = chunks[0].trim();
            trackArtist = chunks[1].trim();
        } else {
            trackName = getString(R.string.website_host);
            trackArtist = getString(R.string.app_name);
        }

        if (trackName.equals("Unknown") | trackName.equals("")) {
            trackName = getString(R.string.website_host);
        }

        if (trackArtist.equals("Unknown") | trackArtist.equals("")) {
            trackArtist = getString(R.string.app_name_full);
        }
        // Artist comes before name here. The logo URL stands in until fetchCoverArt replaces the
        // text.
        infoText = String.format("%s ~ %s <br> %s", trackArtist, trackName, siteInfo.getLogoUrl());
        showInfo(infoText, pauseIcon);

        // Passed artist first, which is the order onError's text then shows.
        fetchCoverArt(trackArtist, trackName);
    }

    private void showNotification(String trackInfo, String timeText, int resId) {
        Notification notification = buildNotification(trackInfo, timeText, resId);
        NotificationManager notificationManager
                = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Uses the same id as startForeground, so this replaces the foreground notification in
        // place.
        notificationManager.notify(1, notification);
    }

    private Notification buildNotification(String contentText, String timeText, int resId) {

        Intent notificationIntent = new Intent(this, MainActivity.class);
        PendingIntent contentIntent
                = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Views are created fresh on every call; anything not set here reverts to the layout's
        // default.
        RemoteViews notificationView = new RemoteViews(getPackageName(), R.layout.notification_view);
        notificationView.setImageViewResource(R.id.image, R.mipmap.ic_launcher);
        if (contentText != null) {
            notificationView.setTextViewText(R.id.text, contentText);
        }
        notificationView.setTextViewText(R.id.title, getString(R.string.app_name));
        if (timeText != null) {
            notificationView.setTextViewText(R.id.time, timeText);
        }
        if (resId != -1) {
            notificationView.setImageViewResource(R.id.pause_image_view, resId);
        }
        bindPauseIntent(notificationView);

        // The builder and channel are set up once per service instance. Later calls only swap in
        // new views.
        if (notificationBuilder == null) {

            // For example, package "a.b" gives channel id "a.b.Player".
            String NOTIFICATION_CHANNEL_ID = getPackageName() + ".Player";
            String channelName = getPackageName() + "Player Status";

            if (AppInfo.supportsNotificationChannels()) {
                try {
                    NotificationChannel mNotificationChannel =
                            new NotificationChannel(NOTIFICATION_CHANNEL_ID, "Player Status", NotificationManager.IMPORTANCE_LOW);
                    // Configure the notification channel.
                    mNotificationChannel.setDescription("This channel handles radio player.");
                    mNotificationChannel.enableLights(true);
                    mNotificationChannel.setLightColor(Color.RED);
                    mNotificationChannel.setShowBadge(true);
                    mNotificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

                    notificationManager.createNotificationChannel(mNotificationChannel);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            j_2.d_2 builder = new j_2.d_2(this);
            builder.f(1);
            builder.a(d.h.e.a.a(this, R.color.colorTransparent));
            builder.a(contentIntent);
            builder.e(R.drawable.ic_statusbar_notification);

            notificationBuilder = builder;
            if (AppInfo.supportsNotificationChannels()) {
                notificationBuilder.a(NOTIFICATION_CHANNEL_ID);
            }
        }

        notificationBuilder.a(notificationView);
        notificationBuilder.b(notificationView);
        notificationBuilder.d(0);

        return notificationBuilder.a();
    }

    /**
     * Only createMediaSession calls this, during onCreate while state is still DEFAULT. The
     * session therefore starts as playing with stop and pause actions, and the shown code never
     * rebuilds it.
     */
    private PlaybackStateCompat buildPlaybackState() {
        long actions = 0;

        if (isCarMode()) {
            actions |= PlaybackStateCompat.ACTION_SKIP_TO_NEXT;
            actions |= PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS;
        }

        PlaybackStateCompat.b builder;
        long stateActions;
        if (state != PlayerState.STOP) {
            stateActions = PlaybackStateCompat.ACTION_STOP
                    | PlaybackStateCompat.ACTION_PAUSE | 32768L;
            builder = new PlaybackStateCompat.b();
            builder.a(PlaybackStateCompat.STATE_PLAYING, 0L, 0.0F);
        } else {
            stateActions = PlaybackStateCompat.ACTION_PLAY;
            builder = new PlaybackStateCompat.b();
            builder.a(PlaybackStateCompat.STATE_STOPPED, 0L, 0.0F);
        }
        builder.a(stateActions | actions);

        return builder.a();
    }

    private MediaSessionCompat createMediaSession(Context context) {
        MediaSessionCompat mediaSession;
        // This local shadows the static field; onCreate assigns the result to that field.
        mediaSession = new MediaSessionCompat(context, TAG);

        mediaSession.a(MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS
                | MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS);

        PlaybackStateCompat playbackState = buildPlaybackState();
        mediaSession.a(playbackState);

        return mediaSession;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        mediaSession = createMediaSession(this);
        // Must be assigned before createPlayerConfig, which reads it.
        dataSourceFactory = new AudioFocusHelper(this);
        createPlayerConfig();

        try {
            // On RemoteException the static mediaController keeps whatever it held before, and
            // stop() then uses that value.
            mediaController = new MediaControllerCompat(getApplicationContext(), mediaSession.a());
        } catch (RemoteException e) {
            AppLogger.error(TAG, "RemoteException: " + e);
            e.printStackTrace();
        }

        connectingText = getString(R.string.connecting);
        resumingText = getString(R.string.resuming_with_points);

        registerHeadsetReceiver();
        // A ringing or answered call pauses playback, and a return to idle resumes it.
        registerReceiver(phoneStateReceiver, new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED));

        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        siteInfo = RemoteConfigPrefs.getInstance(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent != null) {
            String action = intent.getAction();
            // Only the notification button's action is handled, compared case-insensitively. It
            // pauses while active and resumes otherwise.
            if (action != null
                    && action.equalsIgnoreCase("net.syrorio.universalradio.RadioService")) {
                if (isActive()) {
                    pause();
                } else {
                    resume();
                }
            }
        }
        // The system does not recreate the service after killing it.
        return Service.START_NOT_STICKY;
    }

    private void bindPauseIntent(RemoteViews notificationView) {
        Intent pauseIntent = new Intent(this, RadioService.class);
        pauseIntent.setAction("net.syrorio.universalradio.RadioService");
        // Request code 0 with no flags, so every notification reuses the same pending intent for
        // this action.
        PendingIntent pausePendingIntent = PendingIntent.getService(this, 0, pauseIntent, 0);
        notificationView.setOnClickPendingIntent(R.id.pause_image_view, pausePendingIntent);
    }

    private void showInfo(String info, int resId) {
        // Updates are dropped while stopped or retrying, so late metadata or artwork cannot bring
        // back a stale notification.
        if (state.is(PlayerState.STOP) || state.is(PlayerState.RESUMING)) {
            return;
        }
        if (radioView != null) {
            Log.d("onInfoUpdated", "radioView " + state.toString());
            radioView.fetchStreamInfo(info, state);
        }
        String contentHeading;
        if (info.contains("<br>")) {
            // For example, "Song ~ Band <br> url" gives the heading "Song ~ Band " with its
            // trailing space; the artwork part is not shown.
            String[] chunks = info.split("<br>");
            contentHeading = chunks[0];
            String artworkUrl = chunks[1];
        } else {
            contentHeading = String.format("%s ~ %s",
                    getString(R.string.app_name_full),
                    getString(R.string.website_host));
        }

        showNotification(contentHeading, timeText, resId);
    }

    private void startForegroundNotification() {
        Notification notification =
                buildNotification(this.connectingText, "", pauseIcon);
        // Id 1 is shared with showNotification, which then updates this notification.
        startForeground(1, notification);
    }

    /**
     * Unlike releasePlayer, this also clears playerReady and stops a running countdown.
     */
    private void releaseAll() {
        if (player != null) {
            if (playerReady) {
                player.h();
                playerReady = false;
            }
            player.m();
            player = null;
        }

        if (playbackController != null) {
            if (playbackController.isRunning()) {
                playbackController.stop();
            }
        }
    }

    private FocusRequest createPlayerConfig() {

        AudioAttributesCompat.a attBuider
                = new AudioAttributesCompat.a();

        attBuider.c(1);
        attBuider.a(2);

        AudioAttributesCompat audioAttributes = attBuider.a();

        FocusRequest.Builder builder = new FocusRequest.Builder(1);
        builder.setListener(dataSourceFactory.getListener(this));
        builder.setAudioAttributes(audioAttributes);
        builder.setStreamType(1);
        builder.setPauseWhenDucked(false);
        builder.setAcceptsDelayedGain(false);

        return builder.build();
    }

    private void releasePlayer() {
        // This method itself leaves playerReady set, which lets the phone-state receiver resume
        // after a call-triggered pause.
        if (player != null) {
            if (playerReady) {
                player.h();
            }
            player.m();
            player = null;
        }
    }

    private void registerHeadsetReceiver() {
        headsetReceiver = new HeadsetReceiver();
        IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        registerReceiver(headsetReceiver, filter);
    }

    BroadcastReceiver phoneStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // This String shadows the service's state field inside onReceive.
            String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
            if (state != null) {
                if (state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)
                        || state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                    if (playerReady) {
                        pause();
                    }
                } else if (state.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
                    if (playerReady) {
                        resume();
                    }
                }
            }
        }
    };

    private class HeadsetReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_HEADSET_PLUG)) {
                // State 0 means unplugged, and a missing extra reads as -1 and is ignored.
                // Unplugging stops playback rather than pausing it, unless the service is already
                // stopped or never started.
                if (intent.getIntExtra("state", -1) == 0) {
                    if (!state.is(PlayerState.STOP)
                            && !state.is(PlayerState.DEFAULT)) {
                        stopService();
                    }
                }
            }
        }
    }

    public void connect() {
        // The foreground notification goes up before startPlayer, which moves state on to PLAY
        // before returning.
        state = PlayerState.CONNECTING;
        if (radioView != null) {
            radioView.fetchDefault(PlayerState.CONNECTING);
        }
        startForegroundNotification();
        startPlayer();
    }

    public void stopService() {
        // Resources are released first; setting STOP afterwards also turns any pending retry into
        // a no-op.
        releaseAll();
        state = PlayerState.STOP;
        stopForeground(true);
        if (radioView != null) {
            radioView.fetchTrackInfo("", state);
        }
    }

    public void stopPlaybackController() {
        if (playbackController == null) {
            return;
        }

        // Stops unconditionally, unlike releaseAll, which checks isRunning first.
        playbackController.stop();
    }

    @Override
    public void stop() {
        // Relies on the mediaController assigned in onCreate.
        mediaController.a().a();
    }
}
