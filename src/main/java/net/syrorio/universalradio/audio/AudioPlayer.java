package net.syrorio.universalradio.audio;

/**
 * The player side of audio focus: what AudioFocusHelper's listener acts on.
 */
public interface AudioPlayer {

    void setVolume(float volume);

    void onPlayRequested();

    boolean isReady();

    void onPauseRequested();

    void stop();
}
