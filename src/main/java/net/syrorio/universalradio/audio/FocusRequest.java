/*
 * Holds the settings for one audio focus request, set through Builder and fixed in the private
 * constructor. That constructor also builds the AudioFocusRequestCompat which AudioFocusHelper
 * passes to both requestFocus and abandonFocus. Keeping one FocusRequest for both calls therefore
 * pairs the abandon with the same compat request.
 */
package net.syrorio.universalradio.audio;

import android.media.AudioManager;

import androidx.media.AudioAttributesCompat;
import androidx.media.AudioFocusRequestCompat;

/**
 * The settings of one audio focus request, made with Builder.
 */
public class FocusRequest {

    /**
     * An AudioManager AUDIOFOCUS_GAIN constant, passed as-is to AudioFocusRequestCompat.Builder.
     */
    private final int focusGain;
    private final AudioManager.OnAudioFocusChangeListener listener;
    private final AudioAttributesCompat audioAttributes;
    private final int streamType;
    private final boolean pauseWhenDucked;
    private final boolean acceptsDelayedGain;
    /**
     * The same request as androidx.media hands it to the system, which takes the stream type from
     * the attributes.
     */
    final AudioFocusRequestCompat compatRequest;

    private FocusRequest(Builder builder) {
        this.focusGain = builder.focusGain;
        this.listener = builder.listener;
        this.audioAttributes = builder.audioAttributes;
        this.streamType = builder.streamType;
        this.pauseWhenDucked = builder.pauseWhenDucked;
        this.acceptsDelayedGain = builder.acceptsDelayedGain;
        // Built once here, so later changes to the Builder do not reach this request.
        // AudioFocusRequestCompat's build refuses a null listener, so setListener must be called
        // before build().
        this.compatRequest = new AudioFocusRequestCompat.Builder(focusGain)
                .setOnAudioFocusChangeListener(listener)
                .setAudioAttributes(audioAttributes)
                .setWillPauseWhenDucked(pauseWhenDucked)
                .build();
    }

    public static class Builder {

        /**
         * Fixed by the constructor; every other setting is optional and can be set in any order,
         * because each setter returns this.
         */
        private final int focusGain;
        private AudioManager.OnAudioFocusChangeListener listener;
        private AudioAttributesCompat audioAttributes;
        /**
         * Defaults to STREAM_MUSIC; both boolean flags below default to false.
         */
        private int streamType = AudioManager.STREAM_MUSIC;
        private boolean pauseWhenDucked;
        private boolean acceptsDelayedGain;

        public Builder(int focusGain) {
            this.focusGain = focusGain;
        }

        public Builder setListener(AudioManager.OnAudioFocusChangeListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setAudioAttributes(AudioAttributesCompat audioAttributes) {
            this.audioAttributes = audioAttributes;
            return this;
        }

        public Builder setStreamType(int streamType) {
            this.streamType = streamType;
            return this;
        }

        public Builder setPauseWhenDucked(boolean pauseWhenDucked) {
            this.pauseWhenDucked = pauseWhenDucked;
            return this;
        }

        public Builder setAcceptsDelayedGain(boolean acceptsDelayedGain) {
            this.acceptsDelayedGain = acceptsDelayedGain;
            return this;
        }

        public FocusRequest build() {
            // Each call makes a new FocusRequest with its own compat request, so one Builder can
            // produce several requests.
            return new FocusRequest(this);
        }
    }
}
