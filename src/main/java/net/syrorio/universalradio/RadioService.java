/*
 * Plays an internet radio stream with ExoPlayer inside an Android service, keeps a custom
 * notification up to date, and passes playback state and stream titles to an optional
 * MetadataFetcher. startPlayback starts the shared CountdownTimer and calls connect, which posts
 * the foreground notification and calls startPlayer; startPlayer rebuilds the player from the
 * stored stream URL and requests audio focus. ICY stream titles go through updateTrackInfo to
 * showInfo and fetchCoverArt, which rewrite infoText, the view and the notification. Timer
 * callbacks refresh only the notification's time. Player errors go to scheduleRetry. A finished
 * timer, a headset unplug and the media session's stop all end in stopService. The state field is
 * shared by all of these and decides which updates are shown.
 */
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

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.media.AudioAttributesCompat;
import androidx.media.AudioManagerCompat;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.MetadataOutput;
import com.google.android.exoplayer2.metadata.icy.IcyHeaders;
import com.google.android.exoplayer2.metadata.icy.IcyInfo;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.hls.HlsTrackMetadataEntry;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.selrino.R;
import com.selrino.activity.MainActivity;


import java.util.Locale;

import net.syrorio.universalradio.audio.AudioFocusHelper;
import net.syrorio.universalradio.audio.AudioPlayer;
import net.syrorio.universalradio.audio.FocusRequest;
import net.syrorio.universalradio.api.streaminfo.CoverArtFetcher;
import net.syrorio.universalradio.data.coverart.model.CoverArtResponse;
import net.syrorio.universalradio.preferences.AppSettingsPrefs;
import net.syrorio.universalradio.preferences.RemoteConfigPrefs;
import net.syrorio.universalradio.util.AppInfo;
import net.syrorio.universalradio.util.AppLogger;
import net.syrorio.universalradio.util.DateUtils;
import net.syrorio.universalradio.util.TimeFormatter;

public class RadioService extends Service implements AudioPlayer,
        CountdownTimer.OnFinishListener, TickListener {

    /**
     * Assigned in onCreate and released in onDestroy; being static, a second service instance's
     * onCreate would replace it.
     */
    private static MediaSessionCompat mediaSession;
    /**
     * Built on the session's token; stop() sends its request through this controller so that it
     * reaches the session callback.
     */
    private static MediaControllerCompat mediaController;

    private static final String TAG = RadioService.class.getSimpleName();

    /**
     * Gets each timer callback forwarded by this service; may be null, and every forward checks
     * for that.
     */
    protected TickListener playbackListener;
    /**
     * The CountdownTimer singleton, fetched lazily by whichever method needs it first, so it may
     * still be null.
     */
    protected CountdownTimer playbackController;

    private AudioFocusHelper audioFocusHelper;
    private FocusRequest focusRequest;
    protected String streamUrl;
    /**
     * Set at the end of startPlayer and again when the player reports READY; cleared by releaseAll
     * and by player pause or end. The phone-state receiver reads it to decide whether to pause or
     * resume.
     */
    private boolean playerReady = false;
    private SimpleExoPlayer player = null;
    protected NotificationCompat.Builder notificationBuilder;
    /**
     * Shared playback state; notifications, retries, showInfo and the timer callbacks all branch
     * on it.
     */
    protected PlaybackState state = PlaybackState.DEFAULT;
    /**
     * Set only by the cover-art success callback.
     */
    protected boolean coverArtLoaded;
    /**
     * Flipped on every tick so the notification alternates between two time formats.
     */
    boolean showElapsed = true;
    /**
     * Kept as "first ~ second <br> imageUrl"; showInfo uses the part before "<br>" as the
     * notification heading.
     */
    protected String infoText;
    protected MetadataFetcher radioView;
    protected String connectingText;
    protected String resumingText;
    /**
     * Empty while no countdown is running.
     */
    protected String timeText = "";
    private int playIcon = R.drawable.ic_play_small;
    private int pauseIcon = R.drawable.ic_pause_small;
    /**
     * The notification's text and icon last shown, kept for updates that change only the time.
     */
    private String shownText;
    /**
     * -1 means no icon has been recorded yet.
     */
    private int shownIcon = -1;
    /**
     * Created again for each new player by startPlayer.
     */
    private Player.EventListener playerListener = null;
    private MetadataOutput metadataListener = null;
    private RemoteConfigPrefs siteInfo;
    private NotificationManager notificationManager;
    private HeadsetReceiver headsetReceiver;

    /**
     * Forwards to the current player, so startPlayer must have run since the last release.
     */
    @Override
    public void setVolume(float volume) {
        player.setVolume(volume);
    }

    /**
     * Returned by onBind so that a client in the same process can call this service's public
     * methods directly.
     */
    public class LocalBinder extends Binder {
        public RadioService getService() {
            return RadioService.this;
        }
    }

    /**
     * Keeps the client listener and registers this service as the timer's tick listener, so every
     * timer event passes through this class, which updates the notification before forwarding it.
     */
    public void setPlaybackListener(TickListener listener) {
        playbackListener = listener;
        if (playbackController == null) {
            playbackController = CountdownTimer.getInstance();
        }
        playbackController.setTickListener(this);
    }

    /**
     * Restarts output on the existing player without rebuilding it; requires a non-null player.
     */
    @Override
    public void onPlayRequested() {
        player.setPlayWhenReady(true);
    }

    /**
     * Builds a new fetcher for each request. On success it uses the last result's name, artist and
     * artwork. On error it falls back to the given names and the remote logo URL. Both paths write
     * infoText and show it through showInfo.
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

                    // Each pass overwrites the three values, so only the last result counts; with
                    // no results all three stay empty, which leads to the fallback names below and
                    // an empty cover URL.
                    for (int i = 0; i < response.getResults().size(); i++) {
                        trackName = response.getResults().get(i).getTrack().getTrackName();
                        trackArtist = response.getResults().get(i).getTrack().getArtistName();
                        trackArtUrl = response.getResults().get(i).getTrack().getArtworkUrl();
                    }

                    trackName = DateUtils.isBlank(trackName) ? getString(R.string.app_name_full) : trackName;
                    trackArtist = DateUtils.isBlank(trackArtist) ? getString(R.string.website_host) : trackArtist;

                    // Swap the small artwork for a larger one; other URLs are not used
                    if (trackArtUrl.endsWith("100x100bb.jpg")) {
                        // For example ".../100x100bb.jpg" becomes ".../500x500bb.jpg"; any other
                        // artwork URL leaves coverUrl empty.
                        coverUrl = trackArtUrl.replace("100x100bb.jpg",
                                String.format(Locale.US, "%dx%dbb.jpg",
                                        500, 500));
                    }

                    // Uses the same "<br>" layout as updateTrackInfo so that showInfo can split
                    // off the heading.
                    infoText = String.format("%s ~ %s <br> %s", trackName, trackArtist, coverUrl);
                    showInfo(infoText, pauseIcon);

                    // Set even when coverUrl stayed empty.
                    coverArtLoaded = true;
                }
            }

            @Override
            public void onError(String error) {
                // Uses the method's own parameters, not the loop variables. updateTrackInfo passes
                // them artist first, so this text keeps the same order as its heading.
                infoText = String.format("%s ~ %s <br> %s", trackName, trackArtist, siteInfo.getLogoUrl());
                showInfo(infoText, pauseIcon);
                AppLogger.debug(TAG, "getCoverArtError: " + error);
            }
        });

        coverArtFetcher.fetchCoverArt();
    }

    @Override
    public boolean isReady() {
        // True only while the player is actually producing audio, not while it is buffering or
        // paused.
        return player.isPlaying();
    }

    @Override
    public void onFinish() {
        // When the countdown reaches zero, playback and the foreground notification are torn down.
        stopService();
    }

    @Override
    public void onTimerStart(long remaining) {

        if (playbackListener != null) {
            playbackListener.onTimerStart(remaining);
        }

        // Unlike onTick, this skips the RESUMING state, so a timer started during a retry shows
        // its time only from the next tick onward.
        timeText = TimeFormatter.formatClock(remaining);

        if (state.matches(PlaybackState.CONNECTING)
                || this.state.matches(PlaybackState.PLAY)) {
            // A null text and an icon of -1 keep the text and icon last shown.
            showNotification(null, timeText, -1);
        }
    }

    @Override
    public void onTimerStop(long remaining) {
        // Cleared before the notification update, so the time field is blanked rather than left at
        // its last value.
        timeText = "";

        if (playbackListener != null) {
            playbackListener.onTimerStop(remaining);
        }

        if (state.matches(PlaybackState.CONNECTING)
                || state.matches(PlaybackState.PLAY)) {
            showNotification(null, timeText, -1);
        }
    }

    /**
     * Returns the player being used by this service.
     */
    public SimpleExoPlayer getPlayer() {
        return player;
    }

    @Override
    public void onTick(long remaining) {
        if (playbackListener != null) {
            playbackListener.onTick(remaining);
        }

        // showElapsed starts as true, so the first tick flips it to false and uses the spaced
        // format; the next tick uses the clock format, and so on.
        showElapsed = !showElapsed;
        timeText = showElapsed ?
                TimeFormatter.formatClock(remaining) : TimeFormatter.formatTimeSpaced(remaining);

        if (state.matches(PlaybackState.CONNECTING)
                || state.matches(PlaybackState.PLAY)
                || state.matches(PlaybackState.RESUMING)) {
            showNotification(null, timeText, -1);
        }
    }

    @Override
    public void onPauseRequested() {
        // Stops output on the existing player without releasing it; requires a non-null player.
        player.setPlayWhenReady(false);
    }

    @Override
    public IBinder onBind(Intent arg0) {
        // A new binder is returned for each bind, but each one returns this same service.
        return new LocalBinder();
    }

    public void setRadioView(MetadataFetcher view) {
        // Optional; every call on the view in this class checks it for null first.
        this.radioView = view;
    }

    public void startPlayback(long millis) {
        if (playbackController == null) {
            playbackController = CountdownTimer.getInstance();
        }

        // Each call resets the timer to millis and restarts it. A new connection is made only from
        // STOP, DEFAULT or PAUSE; while connecting, playing or resuming, only the countdown
        // changes.
        playbackController.setOnFinishListener(this);
        playbackController.setRemaining(millis);
        playbackController.start();
        if (state.matches(PlaybackState.STOP)
                || state.matches(PlaybackState.DEFAULT)
                || state.matches(PlaybackState.PAUSE)) {
            connect();
        }
    }

    public String getNowPlayingText() {
        // Returns "" unless a player exists, playerReady is set and a title has arrived.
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

    /**
     * Same checks as getNowPlayingText, but falls back to the connecting text instead of "".
     */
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

    public PlaybackState getState() {
        return state;
    }

    /**
     * Returns the countdown's remaining milliseconds, not a position in the stream.
     */
    public long getPlaybackPosition() {
        if (playbackController == null) {
            playbackController = CountdownTimer.getInstance();
        }
        return playbackController.getRemaining();
    }

    public boolean isActive() {
        // DEFAULT, PAUSE and STOP count as inactive; onStartCommand uses this to choose between
        // pause and resume.
        return state.matches(PlaybackState.PLAY)
                || state.matches(PlaybackState.CONNECTING)
                || state.matches(PlaybackState.RESUMING);
    }

    public boolean isPlaybackRunning() {
        // Unlike the other timer accessors, this does not create the timer; with none it reports
        // false.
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

        if (state.matches(PlaybackState.STOP)) {
            return;
        }

        // Set before the delayed start so that showInfo, which returns early in RESUMING, cannot
        // overwrite the resuming notification with stale metadata. startPlayer later sets PLAY.
        this.state = PlaybackState.RESUMING;

        // Posted to the main looper so that the player is rebuilt on the same thread as the player
        // callbacks.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Checked again because stopService or pause may run during the 3000 ms delay;
                // without this check a stopped or paused service would start playing. The Runnable
                // is never cancelled, and each error posts its own.
                if (state.matches(PlaybackState.STOP) || state.matches(PlaybackState.PAUSE)) {
                    return;
                }
                startPlayer();
            }
        }, 3000);

        if (radioView != null) {
            // The view gets the connecting text while the notification shows the resuming text.
            radioView.fetchStreamInfo(connectingText, state);
        }

        showNotification(resumingText, timeText, pauseIcon);
    }

    public void pause() {
        // Set first so that a retry still pending from scheduleRetry sees PAUSE and returns.
        state = PlaybackState.PAUSE;
        // Releases the player and the audio focus but keeps playerReady as it was, which lets the
        // phone-state receiver resume after a call ends.
        releasePlayer();
        // Passing false leaves the notification up, so its play button can still resume.
        stopForeground(false);
        showNotification(getString(R.string.pause), "", playIcon);
        if (radioView != null) {
            radioView.fetchTrackInfo(getString(R.string.pause), state);
        }
        stopPlaybackController();
    }

    public void resume() {
        // Always builds a fresh player; startPlayer moves the state from RESUMING to PLAY right
        // away.
        state = PlaybackState.RESUMING;
        if (radioView != null) {
            radioView.fetchDefault(state);
        }
        startPlayer();
        startForegroundNotification();
        // The resuming text stays in the notification until a stream title reaches showInfo.
        showNotification(resumingText, timeText, pauseIcon);
    }

    public void startPlayer() {

        // Read again on every start, so a changed stream URL takes effect on the next connect,
        // resume or retry.
        streamUrl = AppSettingsPrefs.getInstance().getStreamUrl(this);

        /* If a player already exists, it is released and a new one is created */
        if (player != null) {
            /* Release all resources for the player before assigning new stream url and again starting playing */
            player.release();
            player = null;
        }

        DefaultTrackSelector trackSelector = new DefaultTrackSelector();
        // Sets the allocator's individual segment size to 10 × 65536 = 655360 bytes.
        DefaultLoadControl loadControl = createLoadControl(10);

        /*Creating the player */
        player = new SimpleExoPlayer.Builder(this, new DefaultRenderersFactory(this)).setTrackSelector(trackSelector).setLoadControl(loadControl).build();

        /* Set the player's audio attributes */
        com.google.android.exoplayer2.audio.AudioAttributes.Builder attributesBuilder = new com.google.android.exoplayer2.audio.AudioAttributes.Builder();
        attributesBuilder.setUsage(C.USAGE_MEDIA);
        attributesBuilder.setContentType(C.CONTENT_TYPE_MUSIC);

        // Passing false leaves focus to audioFocusHelper, which is asked for it below.
        player.setAudioAttributes(attributesBuilder.build(), false);

        // Fresh listeners for each player; the old ones went away with the released player.
        createPlayerListener();
        createMetadataListener();

        /* Attach the listeners */
        player.addListener(playerListener);
        player.addMetadataOutput(metadataListener);

        Uri mediaUri = Uri.parse(streamUrl);
        DefaultDataSourceFactory mediaDataSourceFactory = new DefaultDataSourceFactory(this,
                Util.getUserAgent(this, "SelriNoRadio"));

        MediaSource audioSource;

        // Only an exact ".m3u8" or ".M3U8" ending selects HLS; mixed case such as ".M3u8" or a URL
        // with a query string after it goes to the progressive source.
        if (streamUrl.endsWith(".m3u8")
                || streamUrl.endsWith(".M3U8")) {
            HlsMediaSource.Factory hlsMediaSourceFactory = new HlsMediaSource.Factory(mediaDataSourceFactory);
            audioSource = hlsMediaSourceFactory.createMediaSource(mediaUri);
        } else {
            ProgressiveMediaSource.Factory progressiveFactoryBuilder
                    = new ProgressiveMediaSource.Factory(mediaDataSourceFactory);

            // The loader checks with the load control after every 32 bytes read, instead of after
            // the library's larger default interval.
            progressiveFactoryBuilder.setContinueLoadingCheckIntervalBytes(32);
            audioSource = progressiveFactoryBuilder.createMediaSource(mediaUri);
        }

        player.prepare(audioSource);

        player.setPlayWhenReady(true);
        audioFocusHelper.requestFocus(focusRequest);
        // Both values are set before any data has loaded; onPlayerStateChanged sets them again
        // once the player reports READY.
        playerReady = true;
        state = PlaybackState.PLAY;
    }

    private void createPlayerListener() {
        playerListener = new Player.EventListener() {
            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups,
                                  TrackSelectionArray trackSelections) {
                for (int i = 0; i < trackGroups.length; i++) {
                    if (player.getRendererType(i) == C.TRACK_TYPE_AUDIO) {
                        trackGroups.get(i).getFormat(0);
                    }
                }
            }

            @Override
            public void onLoadingChanged(boolean isLoading) {
            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // && binds tighter than ||, so each of the paused READY, BUFFERING and IDLE cases
                // below also needs playerReady.
                if (playWhenReady) {
                    if (playbackState == Player.STATE_READY) {

                        playerReady = true;
                        if (radioView != null) {
                            // The view is told the state from before this point, and only
                            // afterwards is PLAY set; with no view, state stays as it was.
                            radioView.fetchAll(state);
                            state = PlaybackState.PLAY;
                        }
                    }
                } else if (playbackState == Player.STATE_READY && playerReady
                        || playbackState == Player.STATE_BUFFERING && playerReady
                        || playbackState == Player.STATE_IDLE && playerReady) {

                    // A pause through onPauseRequested clears this, so a later idle phone state
                    // does not resume playback.
                    playerReady = false;
                } else if (playbackState == Player.STATE_ENDED && (playerReady)) {

                    playerReady = false;
                    if (radioView != null) {
                        // The title is dropped only when a view is attached; otherwise the old
                        // title stays in place.
                        infoText = null;
                    }
                }
            }

            @Override
            public void onSeekProcessed() {
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                if (radioView != null) {
                    // Only the first failure shows the connection error on the view; later
                    // failures during RESUMING skip it, but every failure schedules another retry.
                    if (!state.matches(PlaybackState.RESUMING)) {
                        radioView.fetchCoverArt(getString(R.string.internet_connection_fail), state);
                    }
                }
                scheduleRetry();
            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {
            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters params) {
            }
        };
    }

    private void createMetadataListener() {
        metadataListener = new MetadataOutput() {
            @Override
            public void onMetadata(Metadata metadata) {
                // Only IcyInfo titles change what is shown. IcyHeaders are only logged, and HLS
                // metadata entries have no effect.
                for (int i = 0; i < metadata.length(); i++) {
                    Metadata.Entry entry = metadata.get(i);
                    if (entry instanceof IcyInfo) {
                        String title = ((IcyInfo) entry).title;
                        if (title != null) {
                            updateTrackInfo(title);
                        }
                    } else if (entry instanceof IcyHeaders) {
                        IcyHeaders icyHeaders = (IcyHeaders) entry;
                        AppLogger.info(TAG, "icyHeaders:" + icyHeaders.name + " - " + icyHeaders.genre);
                    } else if (entry instanceof HlsTrackMetadataEntry) {
                        HlsTrackMetadataEntry icyInfo =
                                (HlsTrackMetadataEntry) entry;
                    }
                }
            }
        };
    }

    private DefaultLoadControl createLoadControl(int backBuffer) {

        DefaultLoadControl.Builder loadControlBuilder = new DefaultLoadControl.Builder();

        loadControlBuilder.setAllocator(new DefaultAllocator(true,
                backBuffer * 65536));

        return loadControlBuilder.createDefaultLoadControl();
    }

    private boolean isCarMode() {
        // Only buildPlaybackState calls this, to decide whether to add the skip actions.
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
        // "C". "-B" gives an empty name and "A -" an empty artist, which are replaced below.
        if (trackInfo.contains("-")) {
            String[] chunks = trackInfo.split("-", -1);
            trackName = chunks[0].trim();
            trackArtist = chunks[1].trim();
        } else {
            trackName = getString(R.string.website_host);
            trackArtist = getString(R.string.app_name);
        }

        // For example, "Unknown - Song" replaces the name with the website host and keeps "Song"
        // as the artist.
        if (trackName.equals("Unknown") | trackName.equals("")) {
            trackName = getString(R.string.website_host);
        }

        if (trackArtist.equals("Unknown") | trackArtist.equals("")) {
            trackArtist = getString(R.string.app_name_full);
        }
        // The artist comes first, so "A - B" is shown as "B ~ A", followed by the remote logo URL
        // after "<br>".
        infoText = String.format("%s ~ %s <br> %s", trackArtist, trackName, siteInfo.getLogoUrl());
        showInfo(infoText, pauseIcon);

        // Passed artist first; the fetcher is built from the context alone, and these names are
        // used only in its error text.
        fetchCoverArt(trackArtist, trackName);
    }

    /**
     * Uses ID 1, the same ID as startForeground, so each update replaces the foreground
     * notification.
     */
    private void showNotification(String trackInfo, String timeText, int resId) {
        Notification notification = buildNotification(trackInfo, timeText, resId);
        NotificationManager notificationManager
                = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.notify(1, notification);
    }

    private Notification buildNotification(String contentText, String timeText, int resId) {

        Intent notificationIntent = new Intent(this, MainActivity.class);
        // Tapping the notification opens MainActivity; FLAG_UPDATE_CURRENT reuses a matching
        // PendingIntent and updates its extras.
        PendingIntent contentIntent
                = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Views are created fresh on every call, so a null text or an icon of -1 takes the last one
        // shown; anything never set stays at the layout's default.
        if (contentText == null) {
            contentText = shownText;
        } else {
            shownText = contentText;
        }
        if (resId == -1) {
            resId = shownIcon;
        } else {
            shownIcon = resId;
        }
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
        // The play/pause button gets its intent again on every build, because the views are new
        // each time.
        bindPauseIntent(notificationView);

        // The builder and the channel are set up only once; after that, only the content views and
        // the priority are replaced.
        if (notificationBuilder == null) {

            String NOTIFICATION_CHANNEL_ID = getPackageName() + ".Player";

            // Channel creation is tried only where the platform supports channels, and an
            // exception is printed without stopping the build.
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

            NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
            builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
            builder.setColor(ContextCompat.getColor(this, R.color.colorTransparent));
            builder.setContentIntent(contentIntent);
            builder.setSmallIcon(R.drawable.ic_statusbar_notification);

            notificationBuilder = builder;
            // The channel ID is set only where channels exist; on older versions the builder has
            // no channel.
            if (AppInfo.supportsNotificationChannels()) {
                notificationBuilder.setChannelId(NOTIFICATION_CHANNEL_ID);
            }
        }

        notificationBuilder.setContent(notificationView);
        notificationBuilder.setCustomBigContentView(notificationView);
        notificationBuilder.setPriority(NotificationCompat.PRIORITY_DEFAULT);

        return notificationBuilder.build();
    }

    private PlaybackStateCompat buildPlaybackState() {
        // Skip actions are added only in car mode.
        long actions = 0;

        if (isCarMode()) {
            actions |= PlaybackStateCompat.ACTION_SKIP_TO_NEXT;
            actions |= PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS;
        }

        PlaybackStateCompat.Builder builder;
        long stateActions;
        // Every state except STOP, including DEFAULT and PAUSE, is reported as playing. This runs
        // only from createMediaSession during onCreate, while state is still DEFAULT.
        if (state != PlaybackState.STOP) {
            stateActions = PlaybackStateCompat.ACTION_STOP
                    | PlaybackStateCompat.ACTION_PAUSE | PlaybackStateCompat.ACTION_PREPARE_FROM_MEDIA_ID;
            builder = new PlaybackStateCompat.Builder();
            builder.setState(PlaybackStateCompat.STATE_PLAYING, 0L, 0.0F);
        } else {
            stateActions = PlaybackStateCompat.ACTION_PLAY;
            builder = new PlaybackStateCompat.Builder();
            builder.setState(PlaybackStateCompat.STATE_STOPPED, 0L, 0.0F);
        }
        builder.setActions(stateActions | actions);

        return builder.build();
    }

    private MediaSessionCompat createMediaSession(Context context) {
        // This local shadows the static field; onCreate stores the returned session in that field.
        MediaSessionCompat mediaSession;
        mediaSession = new MediaSessionCompat(context, TAG);

        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS
                | MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS);

        PlaybackStateCompat playbackState = buildPlaybackState();
        mediaSession.setPlaybackState(playbackState);
        // stop() reaches the service through the session's transport controls.
        mediaSession.setCallback(new MediaSessionCompat.Callback() {
            @Override
            public void onStop() {
                stopService();
            }
        });

        return mediaSession;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Created before the controller below, which needs its session token.
        mediaSession = createMediaSession(this);
        // Must be assigned before createFocusRequest, which reads it.
        audioFocusHelper = new AudioFocusHelper(this);
        focusRequest = createFocusRequest();

        // A failure is logged and onCreate continues with the remaining setup.
        try {
            mediaController = new MediaControllerCompat(getApplicationContext(), mediaSession.getSessionToken());
        } catch (Exception e) {
            AppLogger.error(TAG, "RemoteException: " + e);
            e.printStackTrace();
        }

        // Loaded once here; retries, resume and the display text reuse them.
        connectingText = getString(R.string.connecting);
        resumingText = getString(R.string.resuming_with_points);

        // ACTION_HEADSET_PLUG is a sticky broadcast, so the current plug state is delivered right
        // away; at that point state is DEFAULT, so HeadsetReceiver ignores it.
        registerHeadsetReceiver();
        registerReceiver(phoneStateReceiver, new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED));

        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        siteInfo = RemoteConfigPrefs.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // Unregisters the two receivers registered in onCreate before the session is released.
        unregisterReceiver(headsetReceiver);
        unregisterReceiver(phoneStateReceiver);
        mediaSession.release();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent != null) {
            String action = intent.getAction();
            // The only action handled is the one set by bindPauseIntent, so the notification
            // button toggles between pause and resume.
            if (action != null
                    && action.equalsIgnoreCase("net.syrorio.universalradio.RadioService")) {
                if (isActive()) {
                    pause();
                    // A pause the user chose is not resumed by the end of a call.
                    playerReady = false;
                } else {
                    resume();
                }
            }
        }
        // START_NOT_STICKY means the system does not recreate the service by itself after killing
        // it.
        return Service.START_NOT_STICKY;
    }

    private void bindPauseIntent(RemoteViews notificationView) {
        Intent pauseIntent = new Intent(this, RadioService.class);
        // Must match the action string checked in onStartCommand.
        pauseIntent.setAction("net.syrorio.universalradio.RadioService");
        PendingIntent pausePendingIntent = PendingIntent.getService(this, 0, pauseIntent, 0);
        notificationView.setOnClickPendingIntent(R.id.pause_image_view, pausePendingIntent);
    }

    private void showInfo(String info, int resId) {
        // Suppressed while stopped or retrying, so late metadata cannot replace the stopped or
        // resuming display.
        if (state.matches(PlaybackState.STOP) || state.matches(PlaybackState.RESUMING)) {
            return;
        }
        if (radioView != null) {
            Log.d("onInfoUpdated", "radioView " + state.toString());
            radioView.fetchStreamInfo(info, state);
        }
        String contentHeading;
        if (info.contains("<br>")) {
            // The heading is the text before the first "<br>", for example "B ~ A " from "B ~ A
            // <br> url", with its trailing space kept.
            String[] chunks = info.split("<br>");
            contentHeading = chunks[0];
        } else {
            contentHeading = String.format("%s ~ %s",
                    getString(R.string.app_name_full),
                    getString(R.string.website_host));
        }

        showNotification(contentHeading, timeText, resId);
    }

    private void startForegroundNotification() {
        // Goes through buildNotification, so the connecting text and pause icon become the
        // remembered text and icon for later time-only updates.
        Notification notification =
                buildNotification(this.connectingText, "", pauseIcon);
        startForeground(1, notification);
    }

    private void releaseAll() {
        // Unlike releasePlayer, this also clears playerReady and stops a running timer;
        // stopService relies on it for a full teardown.
        if (player != null) {
            if (playerReady) {
                player.stop();
                playerReady = false;
            }
            player.release();
            player = null;
            audioFocusHelper.abandonFocus(focusRequest);
        }

        if (playbackController != null) {
            if (playbackController.isRunning()) {
                playbackController.stop();
            }
        }
    }

    private FocusRequest createFocusRequest() {

        AudioAttributesCompat.Builder attributesBuilder
                = new AudioAttributesCompat.Builder();

        attributesBuilder.setUsage(AudioAttributesCompat.USAGE_MEDIA);
        attributesBuilder.setContentType(AudioAttributesCompat.CONTENT_TYPE_MUSIC);

        AudioAttributesCompat audioAttributes = attributesBuilder.build();

        FocusRequest.Builder builder = new FocusRequest.Builder(AudioManagerCompat.AUDIOFOCUS_GAIN);
        // The focus helper's listener is given this service as its AudioPlayer.
        builder.setListener(audioFocusHelper.getListener(this));
        builder.setAudioAttributes(audioAttributes);
        builder.setStreamType(1);
        builder.setPauseWhenDucked(false);
        builder.setAcceptsDelayedGain(false);

        return builder.build();
    }

    /**
     * Leaves playerReady unchanged, so callers that need it cleared must clear it themselves, as
     * onStartCommand does after a user pause.
     */
    private void releasePlayer() {
        if (player != null) {
            if (playerReady) {
                player.stop();
            }
            player.release();
            player = null;
            audioFocusHelper.abandonFocus(focusRequest);
        }
    }

    private void registerHeadsetReceiver() {
        headsetReceiver = new HeadsetReceiver();
        IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        registerReceiver(headsetReceiver, filter);
    }

    /**
     * Pauses on ringing or off-hook and resumes on idle, in both cases only if playerReady is set.
     * A pause caused by a call keeps it set, while a user pause clears it. The local string named
     * state shadows the field.
     */
    BroadcastReceiver phoneStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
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
                // A plug state of 0 means unplugged; -1 covers a missing extra, so that case is
                // ignored.
                if (intent.getIntExtra("state", -1) == 0) {
                    // Stops only a stream that has been started; DEFAULT and STOP are left alone.
                    if (!state.matches(PlaybackState.STOP)
                            && !state.matches(PlaybackState.DEFAULT)) {
                        stopService();
                    }
                }
            }
        }
    }

    public void connect() {
        // Set before the view and notification updates so that they see CONNECTING; startPlayer
        // then moves it to PLAY.
        state = PlaybackState.CONNECTING;
        if (radioView != null) {
            radioView.fetchDefault(PlaybackState.CONNECTING);
        }
        startForegroundNotification();
        startPlayer();
    }

    public void stopService() {
        // Released before state becomes STOP; a retry still pending then sees STOP and does
        // nothing.
        releaseAll();
        state = PlaybackState.STOP;
        // true removes the notification along with the foreground status.
        stopForeground(true);
        if (radioView != null) {
            radioView.fetchTrackInfo("", state);
        }
    }

    public void stopPlaybackController() {
        // Without a timer there is nothing to stop, and none is created.
        if (playbackController == null) {
            return;
        }

        playbackController.stop();
    }

    @Override
    public void stop() {
        // The stop request goes out through the session's transport controls to the onStop
        // callback in createMediaSession, which calls stopService.
        mediaController.getTransportControls().stop();
    }
}
