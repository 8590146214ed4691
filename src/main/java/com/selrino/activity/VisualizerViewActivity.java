/*
 * Full-screen audio visualizer driven by the radio service's player. onStart binds the service and
 * onStop unbinds it. Once onServiceConnected stores the service, the player's audio session id is
 * handed to a VisualizerController built around the VisualizerView and the station-name text. The
 * MetadataFetcher callbacks show the visualizer on DEFAULT, reset the controller on PAUSE or STOP,
 * and restart it from fetchAll. onDestroy also resets the controller.
 */
package com.selrino.activity;

import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.selrino.R;

import net.syrorio.universalradio.MetadataFetcher;
import net.syrorio.universalradio.PlaybackState;
import net.syrorio.universalradio.util.VisualizerController;
import net.syrorio.universalradio.view.VisualizerView;

public class VisualizerViewActivity extends BaseActivity implements MetadataFetcher {

    private Context context;
    private VisualizerView visualizerView;
    private VisualizerController visualizerController;
    private AppCompatActivity activity;

    TextView stationName;
    ImageView closeButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visualizer_view);

        activity = VisualizerViewActivity.this;
        context = getApplicationContext();

        setStatusBarColor();

        setupToolbar();

        setToolbarTitle(getString(R.string.app_name));

        stationName = findViewById(R.id.station_name);
        visualizerView = findViewById(R.id.visualization);
        visualizerView.setRectWidth(10);

        visualizerController = new VisualizerController(context, visualizerView, stationName);

        closeButton = findViewById(R.id.btnClose);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        // super runs first because it assigns radioService, which the next line dereferences.
        super.onServiceConnected(className, service);
        // The player can be null before playback begins; in that case the visualizer waits for a
        // later fetchAll.
        if (visualizerView != null && radioService.getPlayer() != null) {
            updateVisualizer();
        }
    }

    private void updateVisualizer() {
        if (radioService.getPlayer() != null) {
            // The visualizer attaches to the player's audio session id, so it captures only that
            // player's output.
            int sessionId = radioService.getPlayer().getAudioSessionId();
            if (visualizerView != null) {
                visualizerController.start(sessionId);
            }
        }
    }

    @Override
    public void fetchStreamInfo(String streamInfo, PlaybackState state) {
        // The remaining fetch callbacks are empty; only stream info and fetchAll affect the
        // visualizer.
        switch (state) {
            case DEFAULT:
                visualizerView.setVisibility(View.VISIBLE);
                stationName.setVisibility(View.GONE);
                break;
            case PAUSE:
                visualizerController.reset();
                break;
            // STOP falls through into default, which only breaks, so STOP behaves the same as
            // PAUSE.
            case STOP:
                visualizerController.reset();
            default:
                break;
        }
    }

    @Override
    public void fetchDefault(PlaybackState state) {
    }

    @Override
    public void fetchCoverArt(String imageUrl, PlaybackState state) {
    }

    @Override
    public void fetchTrackInfo(String trackInfo, PlaybackState state) {
    }

    @Override
    public void fetchAll(PlaybackState state) {
        // updateVisualizer reads the session id again on each call, so a restart picks up the
        // current player.
        if (visualizerView != null && radioService.getPlayer() != null) {
            updateVisualizer();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with bindRadioService in onStart. The service was also started, so it keeps
        // running after this unbind.
        unbindService(this);
    }

    /**
     * Releases the visualizer's capture session, which would otherwise outlive this screen.
     */
    @Override
    protected void onDestroy() {
        visualizerController.reset();
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        bindRadioService();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
