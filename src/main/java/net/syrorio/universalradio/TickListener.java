package net.syrorio.universalradio;

/**
 * Receives the sleep timer's countdown, in seconds remaining.
 */
public interface TickListener {

    void onTick(long remaining);

    void onTimerStart(long remaining);

    void onTimerStop(long remaining);
}
