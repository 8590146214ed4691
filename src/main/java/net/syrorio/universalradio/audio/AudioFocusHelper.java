package net.syrorio.universalradio.audio;

import android.content.Context;
import android.media.AudioManager;

import androidx.media.AudioManagerCompat;

/**
 * Turns audio focus changes into calls on an AudioPlayer.
 */
public class AudioFocusHelper {

    private static final float VOLUME_DUCK = 0.2f;
    private static final float VOLUME_FULL = 1.0f;

    private final AudioManager audioManager;

    public AudioFocusHelper(Context context) {
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public void requestFocus(FocusRequest request) {
        AudioManagerCompat.requestAudioFocus(audioManager, request.compatRequest);
    }

    public void abandonFocus(FocusRequest request) {
        AudioManagerCompat.abandonAudioFocusRequest(audioManager, request.compatRequest);
    }

    /**
     * A listener for the given player: a loss pauses, a gain plays at full volume, and a loss that
     * allows ducking lowers the volume.
     */
    public AudioManager.OnAudioFocusChangeListener getListener(final AudioPlayer player) {
        return new AudioManager.OnAudioFocusChangeListener() {
            @Override
            public void onAudioFocusChange(int focusChange) {
                switch (focusChange) {
                    case AudioManager.AUDIOFOCUS_GAIN:
                        player.setVolume(VOLUME_FULL);
                        player.onPlayRequested();
                        break;
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                        player.setVolume(VOLUME_DUCK);
                        break;
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                        player.onPauseRequested();
                        break;
                    case AudioManager.AUDIOFOCUS_LOSS:
                        // A lasting loss also gives the focus back, so no later gain arrives.
                        player.onPauseRequested();
                        if (audioManager != null) {
                            audioManager.abandonAudioFocus(this);
                        }
                        break;
                    default:
                        break;
                }
            }
        };
    }
}
