package net.syrorio.universalradio;

/**
 * Player states shared by RadioService and the screens that show them.
 */
public enum PlaybackState {
    DEFAULT, CONNECTING, PLAY, PAUSE, STOP, RESUMING;

    public boolean matches(PlaybackState other) {
        return this == other;
    }
}
