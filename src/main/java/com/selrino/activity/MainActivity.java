/*
 * Runs the radio player screen. onCreate finds the views and wires the volume bar, the bottom
 * sheet, the option grid and the ad banner. onStart binds the radio service and onStop unbinds it.
 * Once connected, onServiceConnected registers this activity as the service's playback listener
 * and radio view and brings the UI in line with the service. After that, the MetadataFetcher and
 * TickListener callbacks drive the title, artist, cover, play button, spinning phonograph,
 * visualizer and sleep-timer card. Status strings use the form "title ~ artist<br>artworkUrl",
 * which updateStatus and openArtwork both split apart.
 */
package com.selrino.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.selrino.R;

import java.util.ArrayList;
import java.util.List;

import app.adapter.OptionsAdapter;
import net.syrorio.universalradio.util.BitmapCallback;
import net.syrorio.universalradio.MetadataFetcher;
import net.syrorio.universalradio.PlaybackState;
import net.syrorio.universalradio.RadioService;
import net.syrorio.universalradio.common.AppComponent;
import net.syrorio.universalradio.permission.PermissionRequester;
import net.syrorio.universalradio.glide.ImageLoader;
import net.syrorio.universalradio.model.OptionItem;
import net.syrorio.universalradio.model.ShowInfo;
import net.syrorio.universalradio.preferences.RemoteConfigPrefs;
import net.syrorio.universalradio.TickListener;
import net.syrorio.universalradio.status.LoadingIndicator;
import net.syrorio.universalradio.util.ActivityLauncher;
import net.syrorio.universalradio.util.AdManager;
import net.syrorio.universalradio.util.AnalyticsTracker;
import net.syrorio.universalradio.util.AppInfo;
import net.syrorio.universalradio.util.DateUtils;
import net.syrorio.universalradio.util.DialogHelper;
import net.syrorio.universalradio.util.DisplayUtils;
import net.syrorio.universalradio.util.Permissions;
import net.syrorio.universalradio.util.PreferencesHelper;
import net.syrorio.universalradio.util.TimeFormatter;
import net.syrorio.universalradio.util.VisualizerController;
import net.syrorio.universalradio.view.VisualizerView;

/**
 * Works as the click listener for the play button and the cover image, as the stream callback
 * target and as the sleep-timer tick listener, so one instance handles all service-driven UI
 * updates.
 */
public class MainActivity extends BaseActivity
                        implements AppComponent,View.OnClickListener,
                                    MetadataFetcher, TickListener{

    /**
     * A static flag shared by every instance of the class. onResume sets it and onPause clears it,
     * so it tells whether a MainActivity is currently in the foreground.
     */
    protected static boolean isResumed = false;

    private LoadingIndicator statusAnimator;
    private ImageView playbackButton,phonographImage;
    private BottomSheetBehavior sheetBehavior;
    private AppCompatActivity activity;

    private Context appContext;

    private TextView stationName;
    private CardView sleepTimerCard;
    private TextView sleepTimerText;

    private VisualizerView visualizerView;
    private VisualizerController visualizerHelper;
    private View playerSheet;

    TextView toolbarTitle;
    ImageView bgImage;
    CardView coverCard,volumeCard;
    ImageView coverImage;
    TextView songTitle,artistName;
    NestedScrollView playerScroll;

    private RecyclerView optionMenuView;
    private OptionsAdapter optionMenuAdapter;

    private List<OptionItem> menuItems;

    private RemoteConfigPrefs appConfig;

    PreferencesHelper preferences;

    String version;

    private RotateAnimation rotateAnimation;

    private ImageButton drawerButton,moreOptionButton;

    /**
     * Flipped on every onTick, so the sleep-timer label alternates between the clock format and
     * the spaced format from one tick to the next.
     */
    boolean showElapsedFormat = true;

    /**
     * Starts true for each new instance, so a recreated activity can show the update dialog again.
     * onServiceConnected clears it after the dialog is shown once.
     */
    private boolean showUpdateDialog = true;

    private AdView adView;

    private SeekBar volumeSeekBar;
    private AudioManager audioManager;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        activity = MainActivity.this;
        appContext = getApplicationContext();
        activity.getWindow();
        // Status bar and toolbar setup come right after setContentView, because they need the
        // inflated layout.
        setStatusBarColor();
        setupToolbar();
        setToolbarTitle(getString(R.string.app_name));

        preferences = new PreferencesHelper(appContext);

        drawerButton = (ImageButton) findViewById(R.id.imgBtnDrawerMenu);
        moreOptionButton = (ImageButton) findViewById(R.id.imgBtnMoreOption);

        // The sheet has to be set up before the click listeners further down, which read
        // playerSheet and sheetBehavior.
        setupSheetPlayer();

        phonographImage = (ImageView) findViewById(R.id.phonographPlayer);
        playbackButton = (ImageView) findViewById(R.id.player_playback_button);

        stationName = (TextView)findViewById(R.id.station_name);
        sleepTimerCard = (CardView) findViewById(R.id.cv_sleep_timer);
        sleepTimerText = (TextView) findViewById(R.id.sleep_timer);
        visualizerView = (VisualizerView) findViewById(R.id.visualization);

        // The visualizer bar width is set before the controller wraps the view, so the controller
        // draws with it from the first frame.
        visualizerView.setRectWidth(8);
        visualizerHelper = new VisualizerController(appContext,visualizerView,stationName);

        toolbarTitle = (TextView) findViewById(R.id.toolbarTitle);
        bgImage = (ImageView)findViewById(R.id.bgImgView);
        coverCard = (CardView)findViewById(R.id.cv_cover_img);
        volumeCard = (CardView)findViewById(R.id.cv_volume_controller);
        coverImage = (ImageView)findViewById(R.id.cover_img);
        BitmapFactory.decodeResource(getResources(), R.drawable.ic_tonearm);
        songTitle = (TextView)findViewById(R.id.song_title);
        artistName = (TextView)findViewById(R.id.artist_name);

        playerScroll = (NestedScrollView) findViewById(R.id.nsv_player_screen);

        // Selecting the two labels lets single-line marquee text scroll when a long title or
        // artist name overflows.
        songTitle.setSelected(true);
        artistName.setSelected(true);

        statusAnimator = new LoadingIndicator();

        appConfig = RemoteConfigPrefs.getInstance(appContext);

        version = appConfig.getAppVersion();

        setupOptionMenu();


        if (AppComponent.debugEnabled)
            AnalyticsTracker.getInstance(appContext).trackPageVisit(MainActivity.class);



        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        // With no AudioManager both values fall back to 0, which gives a seek bar with a maximum
        // of 0 that cannot be moved.
        int volumeMax =
                audioManager != null ? audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) : 0;

        int volumeCurrent = audioManager != null ? audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) : 0;

        volumeSeekBar = (SeekBar)findViewById(R.id.volume_seek_bar);

        volumeSeekBar.getProgressDrawable().setColorFilter(
                getResources().getColor(R.color.colorSeekBar), PorterDuff.Mode.SRC_IN);

        volumeSeekBar.setMax(volumeMax);

        volumeSeekBar.setProgress(volumeCurrent);
        // One key step equals one volume index, which keeps the bar in step with the hardware
        // volume keys that onKeyDown routes through it.
        volumeSeekBar.setKeyProgressIncrement(1);
        // Hardware volume keys act on the music stream, the same stream the seek bar reads and
        // writes.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seek, int progress, boolean fromUser) {

                // fromUser is ignored, so progress changes made in code also set the volume.
                // onKeyDown relies on this: it only moves the bar, and this line applies the new
                // value. Flags of 0 mean no system volume panel is shown.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}

        });



        drawerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts as an expand/collapse toggle. Any state other than collapsed, including a
                // sheet that is being dragged, counts as open and collapses. The minimize
                // description is set only while the sheet is expanded, so accessibility services
                // announce the sheet tap as minimizing.
                if (sheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                    sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                    playerSheet.setContentDescription(
                            getString(R.string.descr_player_sheet_button_minimize));
                } else {
                    sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    playerSheet.setContentDescription(null);
                }
            }
        });

        moreOptionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               showMoreMenu(v);

            }
        });

        playerSheet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does the same toggle as the drawer button, so a tap on the sheet itself also
                // expands or collapses it.
                if (sheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                    sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                    playerSheet.setContentDescription(
                            getString(R.string.descr_player_sheet_button_minimize));
                } else {
                    sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    playerSheet.setContentDescription(null);
                }
            }
        });


        visualizerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Tapping the visualizer opens its full-screen activity through the shared
                // launcher.
                ActivityLauncher.getInstance().launch(activity, VisualizerViewActivity.class,false);
            }
        });


        AdManager adManager = AdManager.getInstance(appContext);
        // The banner is loaded into the layout's AdView. The view kept here comes back from the
        // manager and is paused, resumed and destroyed with this activity's lifecycle.
        adManager.loadBanner((AdView) findViewById(R.id.adView));
        adView = adManager.getAdView();
    }

    /**
     * The ad view is destroyed and the visualizer released before super.onDestroy, while this
     * activity is still alive.
     */
    @Override
    protected void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        // Releases the visualizer controller that updateVisualizer attached to the player's audio
        // session.
        visualizerHelper.reset();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {

            // The bar is moved instead of the stream, and its change listener applies the volume.
            // SeekBar clamps progress to 0..max, so presses at either end stay there. Returning
            // true consumes the key, so the system does not adjust the volume a second time.
            volumeSeekBar.setProgress(volumeSeekBar.getProgress() + 1);

            return true;
        }

        else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {

            volumeSeekBar.setProgress(volumeSeekBar.getProgress() - 1);

            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (adView != null) {
            adView.pause();
        }
        // Cleared after super.onPause, so the static flag reads false for as long as the activity
        // is paused.
        isResumed = false;
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Click handlers are attached after onCreate has finished, when every view field is
        // assigned. onClick compares against both of these views.
        playbackButton.setOnClickListener(this);
        coverImage.setOnClickListener(this);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Each handled request code sets only its own flag.
        switch (requestCode) {
            case PermissionRequester.REQUEST_CODE:
                // A cancelled request delivers an empty results array, which counts as denied
                // here.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Permissions.recordAudioGranted = true;
                } else {

                    Toast.makeText(this, getResources().getString(R.string.permission_not_granted), Toast.LENGTH_SHORT).show();
                    Permissions.recordAudioGranted = false;

                }
                // Every branch, including unknown codes, recreates the activity, so the screen is
                // rebuilt with the updated permission flags whether the permission was granted or
                // denied.
                recreate();
                break;

            case 101:

                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Permissions.storageGranted = true;
                } else {

                    Toast.makeText(this, getResources().getString(R.string.permission_not_granted), Toast.LENGTH_SHORT).show();
                    Permissions.storageGranted = false;

                }
                recreate();
                break;

            case 114:

                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Permissions.callGranted = true;
                } else {

                    Toast.makeText(this, getResources().getString(R.string.permission_not_granted), Toast.LENGTH_SHORT).show();
                    Permissions.callGranted = false;

                }

                recreate();
                break;

            default:
                recreate();
                break;
        }


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set after super.onResume and before the ad is resumed.
        isResumed = true;

        if (adView != null) {
            adView.resume();
        }
    }


    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        super.onServiceConnected(name, service);
        // Registers this activity for stream and timer callbacks. After a rebind, the UI is
        // brought up to date from the service's current state, because callbacks sent while
        // unbound never reached it.
        radioService.setPlaybackListener(this);
        radioService.setRadioView(this);
        playbackButton.setOnClickListener(this);
        // The play button, rotation, status text, timer card and visualizer are restored in this
        // order from what the service reports now.
        setPlayingState(radioService.isActive());
        updateStatus(radioService.getDisplayText(), radioService.getState());
        updateSleepTimerVisibility();
        // The visualizer can attach only once the service has a player, because it needs that
        // player's audio session id.
        if (visualizerView != null && radioService.getPlayer() != null) {updateVisualizer();}

        if (showUpdateDialog) {

            // The update dialog shows when the configured app version differs from the literal
            // here. The flag is then flipped, so later reconnections of this instance do not show
            // it again.
            if (!version.equals("1.0.2")) {

                ShowInfo showInfo = new ShowInfo("dialog_type_update", getString(R.string.update_available), getString(R.string.update_details), R.drawable.ic_updates_available, true);

                DialogHelper.show(activity, showInfo, null);

                showUpdateDialog = !showUpdateDialog;
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        super.onServiceDisconnected(name);
        Log.d("TimeLife","onServiceDisconnected");
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Binding here and unbinding in onStop keeps the service connection limited to the visible
        // lifetime of the activity.
        bindRadioService();
    }

    @Override
    protected void onStop() {
        super.onStop();
        unbindService(this);

    }

    @Override
    public void onTick(long timeRemaining) {
        sleepTimerCard.setVisibility(View.VISIBLE);
        // Example: if the first tick shows the clock format, the second shows the spaced format
        // and the third shows the clock again, because the flag flips at the end of each tick.
        sleepTimerText.setText(showElapsedFormat ?
                String.format("%s - %s",getString(R.string.sleep_timer), TimeFormatter.formatClock(timeRemaining)) :
                String.format("%s - %s",getString(R.string.sleep_timer), TimeFormatter.formatTimeSpaced(timeRemaining)));


        // The sheet peek grows to leave room for the timer card: the card height minus 10 px plus
        // 72 dp. Example: a 60 px card at density 2.0 gives 60 - 10 + 144 = 194 px.
        sheetBehavior.setPeekHeight(sleepTimerCard.getHeight()-10 + dpToPx(72));

        showElapsedFormat = !showElapsedFormat;
    }

    @Override
    public void onTimerStart(long totalTimeCountInMilliseconds) {
        // Only the card is shown here. The peek height is adjusted on the first onTick, when the
        // card has a measured height.
        sleepTimerCard.setVisibility(View.VISIBLE);

    }

    @Override
    public void fetchStreamInfo(String message, PlaybackState playbackState) {
        updateStatus(message, playbackState);
        // The service is asked to play only when the reported state is PLAY. Other states only
        // update the text.
        if (playbackState == PlaybackState.PLAY) {
            radioService.onPlayRequested();
        }
    }

    @Override
    public void fetchCoverArt(String message, PlaybackState playbackState) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void fetchTrackInfo(String message, PlaybackState playbackState) {
        // Treated as the end of playback: the status is shown, the button returns to play, the
        // rotation stops and the visualizer is released.
        updateStatus(message, playbackState);
        setPlayingState(false);
        visualizerHelper.reset();
    }

    @Override
    public void onTimerStop(long timeRemaining) {
        sleepTimerCard.setVisibility(View.GONE);
        // Puts back the base 72 dp peek height used when no timer card is shown.
        sheetBehavior.setPeekHeight(dpToPx(72));
    }

    @Override
    public void fetchAll(PlaybackState playbackState) {
        // Reattaches the visualizer whenever the service reports a player, whatever state is
        // passed in.
        if(visualizerView != null && radioService.getPlayer() !=null){updateVisualizer();}
    }

    @Override
    public void fetchDefault(PlaybackState playbackState) {
        // The button switches to pause and the phonograph starts spinning before any stream data
        // arrives, while the title shows the connecting text.
        setPlayingState(true);
        updateStatus(getString(R.string.connecting_with_points),playbackState);
    }

    @Override
    public void onClick(View v) {
        // The rate dialog info is built before the view is checked, so it is also created for
        // cover taps, which do not use it.
        ShowInfo showInfo = new ShowInfo("dialog_type_rate",getString(R.string.rate_title),getString(R.string.rate_message), R.drawable.ic_star,true);
        if (v.getId() == playbackButton.getId()) {
            // Play taps do nothing until the service is bound.
            if (radioService == null) return;

            if (radioService.isActive()) {
                radioService.stop();
                // Stopping scrolls the player to the top and starting scrolls it to the bottom. In
                // both directions the rate dialog appears when the stored rate date does not
                // contain today's date and the device is online.
                playerScroll.fullScroll(View.FOCUS_UP);
                if(!preferences.getString("app_rate_date","nodate").contains(DateUtils.getCurrentDate())){
                    if (AppInfo.isOnline(appContext)) {
                        DialogHelper.show(activity, showInfo, null);
                    }
                }
            } else {
                // The daily permission check runs before connect, so the permission prompt appears
                // as playback starts.
                checkFirstLaunchOfDay();
                radioService.connect();
                playerScroll.fullScroll(View.FOCUS_DOWN);

                if(!preferences.getString("app_rate_date","nodate").contains(DateUtils.getCurrentDate())){
                    if (AppInfo.isOnline(appContext)) {
                        DialogHelper.show(activity, showInfo, null);
                    }
                }
            }
        }

        if(v.getId() == coverImage.getId()){
            openArtwork();
        }

    }

    /**
     * Returns true only when the sheet was open and has now been collapsed. The accessibility
     * description is cleared to match the collapsed state.
     */
    public boolean collapsePlayerSheet() {
        if (sheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
            return false;
        }
        sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        playerSheet.setContentDescription(null);
        return true;
    }

    public void openArtwork() {
        String artworkUrlLarge = "";

        // This uses the same format as updateStatus, but only the artwork URL is passed on.
        // Without "<br>", or before the service is bound, the configured default artwork opens.
        if(radioService != null && radioService.getNowPlayingText().contains("<br>")){
            String parts[] = radioService.getNowPlayingText().split("<br>");
            artworkUrlLarge = parts[1];
        }
        else{
            artworkUrlLarge = appConfig.getLogoUrl();
        }

        Intent intent = new Intent(this, ArtworkViewActivity.class);
        intent.putExtra("key.imgUrl", artworkUrlLarge);
        startActivity(intent);
    }

    private void loadCoverImage(String url) {

        ImageLoader.loadImage(appContext, url, coverImage, R.drawable.logo, R.drawable.logo, new BitmapCallback() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap) {
                coverImage.setImageBitmap(bitmap);
            }
        });
    }

    /**
     * A running rotation is cleared and cancelled first, so repeated play signals restart one
     * animation instead of stacking them.
     */
    private void startArtworkRotation() {
        try
        {
            if (phonographImage != null) {

                if (rotateAnimation != null) {
                    phonographImage.clearAnimation();
                    rotateAnimation.cancel();
                    rotateAnimation = null;
                }

                // 2160 degrees is six turns around the image centre. Over 180000 ms that is one
                // turn every 30 seconds, repeated 1000 more times.
                rotateAnimation = new RotateAnimation(0f, 2160f,
                        Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f) {
                    private boolean hasStarted;

                    @Override
                    public boolean getTransformation(long currentTime, Transformation outTransformation) {
                        // The start time is pinned to the first frame on which the animation is
                        // asked for a transformation, so the spin begins from 0 degrees when
                        // drawing starts.
                        if (!hasStarted) {
                            hasStarted = true;
                            setStartTime(currentTime);
                        }
                        return super.getTransformation(currentTime, outTransformation);
                    }
                };
                rotateAnimation.setDuration(180000);
                rotateAnimation.setRepeatCount(1000);
                phonographImage.startAnimation(rotateAnimation);

            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void stopArtworkRotation() {
        try
        {
            if (phonographImage != null && rotateAnimation != null) {
                phonographImage.clearAnimation();
                rotateAnimation.cancel();
                rotateAnimation = null;

            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    protected void setPlayingState(boolean playing) {
        playbackButton.setImageResource(playing ?
                R.drawable.ic_pause : R.drawable.ic_play);

        // When stopped, the artist label goes back to the website host text, replacing the last
        // track's artist.
        if (!playing){artistName.setText(R.string.website_host);}
        if(playing) {
            startArtworkRotation();
        }else{
            stopArtworkRotation();
        }
    }

    protected void updateStatus(String status,PlaybackState playbackState){
        // The raw values are parsed for every call, but only the PLAY case below writes them to
        // the views.
        String songTitle= "",artistName="",artworkUrlLarge= "";

        Log.d("updateStatus",playbackState.toString());

        // Example: "Song ~ Artist<br>url" gives title "Song ~ Artist" and artwork "url". Without
        // "<br>", a default "full app name ~ website host" title and the configured logo are used
        // instead.
        if(status.contains("<br>")){
            String parts[] = status.split("<br>");
            songTitle = parts[0];
            artworkUrlLarge = parts[1];
        }
        else{
            songTitle = String.format("%s ~ %s",getString(R.string.app_name_full),getString(R.string.website_host));
            artworkUrlLarge = appConfig.getLogoUrl();
        }

        // Splitting on "~" leaves the spaces around the separator, so "Song ~ Artist" gives "Song
        // " and " Artist". A title with no "~" falls back to the app name and website host.
        if(songTitle.contains("~")) {
            String title[] = songTitle.split("~");
            songTitle = title[0];
            artistName = title[1];
        }else{
            songTitle = getString(R.string.app_name);
            artistName = getString(R.string.website_host);
        }

        // Connecting and resuming run the loading animation on the title label. Every other state
        // stops it first. Only DEFAULT, STOP, PAUSE and PLAY change the views, and any other state
        // leaves them as they are.
        if(!playbackState.matches(PlaybackState.CONNECTING) && !playbackState.matches(PlaybackState.RESUMING)){
            statusAnimator.stop();

            switch (playbackState) {
                case DEFAULT:
                    this.songTitle.setText(getString(R.string.welcome));
                    loadCoverImage(appConfig.getLogoUrl());

                    break;
                case STOP:
                    this.songTitle.setText(getString(R.string.app_tag));
                    loadCoverImage(appConfig.getLogoUrl());
                    break;
                case PAUSE:
                    this.songTitle.setText(getString(R.string.app_tag));
                    break;
                case PLAY:
                    // Track text is passed through Html.fromHtml, so HTML entities and tags in the
                    // stream data are rendered, not shown raw.
                    this.songTitle.setText(Html.fromHtml(songTitle));
                    this.artistName.setText(Html.fromHtml(artistName));
                    loadCoverImage(artworkUrlLarge);
                    break;
            }
        }else{
            statusAnimator.start(this.songTitle ,getString(R.string.connecting),null );
        }
    }

    public void updateVisualizer() {
        // Reads the audio session id from the service's current player and starts the visualizer
        // on it. Nothing happens if there is no player yet.
        if(radioService.getPlayer()!= null){
            int audioSessionId = radioService.getPlayer().getAudioSessionId();
            if(visualizerView !=null){
               visualizerHelper.start(audioSessionId);
            }
        }
    }

    private  void setupOptionMenu(){
        optionMenuView = (RecyclerView) findViewById(R.id.rvOptionMenu);
        menuItems =  new ArrayList<>();

        // The three fixed entries always come first. Each configured link then adds one entry, in
        // the order written here, and only when its configured value is not an empty string.
        menuItems.add(new OptionItem("Recent Tracks", "recent_tracks","" ,"",R.drawable.ic_playlist));
        menuItems.add(new OptionItem("Sleep Timer", "sleep_timer","" ,"",R.drawable.ic_time_span));
        menuItems.add(new OptionItem("About Us", "about","" ,"",R.drawable.ic_info_squared));

        if (!appConfig.getWebsiteUrl().equals(""))
            menuItems.add(new OptionItem("Website", "website", appConfig.getWebsiteUrl(), "", R.drawable.ic_website));
        if (!appConfig.getFacebookUrl().equals(""))
            menuItems.add(new OptionItem("Facebook Page", "facebook", appConfig.getFacebookUrl(), "", R.drawable.ic_facebook_squared));
        if (!appConfig.getFacebookGroupUrl().equals(""))
            menuItems.add(new OptionItem("Facebook Group", "facebook_group", appConfig.getFacebookGroupUrl(), "", R.drawable.ic_facebook_squared));
        if (!appConfig.getTwitterUrl().equals(""))
            menuItems.add(new OptionItem("Twitter", "twitter", appConfig.getTwitterUrl(), "", R.drawable.ic_twitter_squared));
        if (!appConfig.getInstagramUrl().equals(""))
            menuItems.add(new OptionItem("Instagram", "instgram", appConfig.getInstagramUrl(), "", R.drawable.ic_instagram));
        if (!appConfig.getGooglePlusUrl().equals(""))
            menuItems.add(new OptionItem("Google Plus", "google_plus", appConfig.getGooglePlusUrl(), "", R.drawable.ic_google_plus_squared));
        if (!appConfig.getPinterestUrl().equals(""))
            menuItems.add(new OptionItem("Pinterest", "pinterest", appConfig.getPinterestUrl(), "", R.drawable.ic_pinterest));
        if (!appConfig.getWhatsappNo().equals(""))
            menuItems.add(new OptionItem("WhatsApp", "whatsapp", appConfig.getWhatsappNo(), "", R.drawable.ic_whatsapp));
        if (!appConfig.getPeriscopeUrl().equals(""))
            menuItems.add(new OptionItem("Periscope", "periscope", appConfig.getPeriscopeUrl(), "", R.drawable.ic_periscope));
        if (!appConfig.getLinkedinUrl().equals(""))
            menuItems.add(new OptionItem("Linkedin", "linkedin", appConfig.getLinkedinUrl(), "", R.drawable.ic_linkedin));
        if (!appConfig.getYoutubeUrl().equals(""))
            menuItems.add(new OptionItem("Youtube", "youtube", appConfig.getYoutubeUrl(), "", R.drawable.ic_youtube));
        if (!appConfig.getMixcloudUrl().equals(""))
            menuItems.add(new OptionItem("Mixcloud", "mixcloud", appConfig.getMixcloudUrl(), "", R.drawable.ic_mixcloud));

        optionMenuView.setHasFixedSize(true);
        // The column count is derived from a 100 dp minimum item width, so wider screens get more
        // columns.
        float gridItemMinWidth = 100.0F; // dp
        int columns = DisplayUtils.getColumnCount(appContext, gridItemMinWidth);
        optionMenuView.setLayoutManager(new GridLayoutManager(appContext, columns));
        // The adapter gets the activity, not the application context, so items can start
        // activities and show dialogs.
        optionMenuAdapter = new OptionsAdapter(activity, menuItems);
        optionMenuView.setAdapter(optionMenuAdapter);


    }

    private void showMoreMenu(View v) {
        PopupMenu popup = new PopupMenu(MainActivity.this, v);
        popup.inflate(R.menu.option_menu);

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {

                String songTitle = "" ;
                String artistName = "";
                String shareText = "";

                int id = item.getItemId();
                if (id == R.id.share) {

                    // The share text stays empty unless the service is active in the PLAY state
                    // and the title is not connecting text, the full app name or the app tag. In
                    // those cases share is still called, with an empty string.
                    if (MainActivity.this.songTitle.getText() != null)
                        songTitle = MainActivity.this.songTitle.getText().toString();
                    if (MainActivity.this.artistName.getText() != null)
                        artistName = MainActivity.this.artistName.getText().toString();
                    final boolean isPlaying = radioService != null && radioService.isActive()
                            && radioService.getState().matches(PlaybackState.PLAY);

                    if (isPlaying) {

                        if (!songTitle.contains(getString(R.string.connecting)) && !songTitle.equals(getString(R.string.app_name_full)) && !songTitle.contains(getString(R.string.app_tag))) {

                            shareText = "I'm listening, \"" + songTitle.trim() + " - " + artistName.trim() + "\" On " + getString(R.string.app_name_full) + ".";
                        }
                    }
                    AppInfo.share(activity, shareText);

                    return true;
                }
                else if (id == R.id.exit) {
                    ShowInfo showInfo = new ShowInfo("dialog_type_exit",getString(R.string.confirm),getString(R.string.exit_msg), R.drawable.ic_exit_confirmation,true);
                    // With active playback the exit confirmation gets the service so it can act on
                    // it. Otherwise the task is finished at once with a slide transition. Before
                    // the service is bound, exit does nothing, but the click still counts as
                    // handled.
                    if(radioService != null ) {
                        if (radioService.isActive()) {
                            DialogHelper.show(activity, showInfo, radioService);
                        } else {
                            MainActivity.this.finishAffinity();
                            MainActivity.this.overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right);
                        }
                    }
                    return true;
                }

                return false;
            }
        });

        popup.show();

    }

    private int dpToPx(int dp) {
      // Converts using the display density and truncates. Example: 72 dp at density 3.0 is 216 px,
      // and at density 1.5 it is 108 px.
      return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, activity.getResources().getDisplayMetrics());
    }

    private void requestMissingPermissions(AppCompatActivity context, String[] permissions) {
        boolean requestPermissions = false;

        // Below Android 6.0 no permission is counted as missing, so nothing is requested. From 6.0
        // on, one missing permission is enough to request the whole array.
        for (String permission : permissions) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                    ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions = true;
            }
        }

        if (!requestPermissions) {
            return;
        }

        PermissionRequester.request(activity, permissions, true);
    }

    private void checkFirstLaunchOfDay() {
        // Runs the permission request whenever the stored last-launch date does not contain
        // today's date. This method does not write that preference, so the check repeats on every
        // start until it is written elsewhere.
        if(!preferences.getString("LAST_LAUNCH_DATE","nodate").contains(DateUtils.getCurrentDate())) {

            requestMissingPermissions(this,Permissions.requiredPermissions );

        }
    }

    private void setupSheetPlayer() {

        playerSheet = findViewById(R.id.player_sheet);
        sheetBehavior = BottomSheetBehavior.from(playerSheet);
        // Collapsing right after the behaviour is attached starts the sheet in its peek state with
        // no minimize description.
        collapsePlayerSheet();
    }

    protected void updateSleepTimerVisibility() {
        // A positive value from the service shows the timer card with the enlarged peek height
        // from onTick. Zero or a negative value hides the card and restores the base 72 dp peek.
        long count = radioService.getPlaybackPosition();
        if (count > 0) {
            sleepTimerCard.setVisibility(View.VISIBLE);


            sheetBehavior.setPeekHeight(sleepTimerCard.getHeight()-10 + dpToPx(72));
        } else {
            sleepTimerCard.setVisibility(View.GONE);
            sheetBehavior.setPeekHeight(dpToPx(72));

        }
    }

}
