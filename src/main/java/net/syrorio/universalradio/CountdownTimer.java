package net.syrorio.universalradio;

import android.os.Handler;
import android.os.Looper;

/**
 * The sleep timer: one shared countdown on the main looper that ticks once a second. Listeners get
 * the time left in seconds; at zero the countdown stops and the finish listener runs.
 */
public class CountdownTimer {

    private static final long TICK_MILLIS = 1000L;

    private static CountdownTimer instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private TickListener tickListener;
    private OnFinishListener finishListener;
    private long remainingMillis;
    private boolean running;

    /**
     * Called once when the countdown reaches zero.
     */
    public interface OnFinishListener {
        void onFinish();
    }

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            remainingMillis = Math.max(0L, remainingMillis - TICK_MILLIS);
            if (remainingMillis == 0L) {
                stop();
                if (finishListener != null) {
                    finishListener.onFinish();
                }
                return;
            }
            if (tickListener != null) {
                tickListener.onTick(toSeconds(remainingMillis));
            }
            handler.postDelayed(this, TICK_MILLIS);
        }
    };

    private CountdownTimer() {
    }

    public static CountdownTimer getInstance() {
        if (instance == null) {
            instance = new CountdownTimer();
        }
        return instance;
    }

    public void setTickListener(TickListener listener) {
        this.tickListener = listener;
    }

    public void setOnFinishListener(OnFinishListener listener) {
        this.finishListener = listener;
    }

    /**
     * Sets the time left; takes effect from the next start (or the next tick while running).
     */
    public void setRemaining(long millis) {
        this.remainingMillis = Math.max(0L, millis);
    }

    /**
     * Starts, or restarts, the countdown from the time set with setRemaining.
     */
    public void start() {
        handler.removeCallbacks(tick);
        running = true;
        if (tickListener != null) {
            tickListener.onTimerStart(toSeconds(remainingMillis));
        }
        handler.postDelayed(tick, TICK_MILLIS);
    }

    public void stop() {
        handler.removeCallbacks(tick);
        running = false;
        if (tickListener != null) {
            tickListener.onTimerStop(toSeconds(remainingMillis));
        }
    }

    /**
     * Seconds left, or 0 when the countdown is not running.
     */
    public long getRemaining() {
        return running ? toSeconds(remainingMillis) : 0L;
    }

    public boolean isRunning() {
        return running;
    }

    // Rounds up, so 1500 ms left reads as 2 s and only a finished countdown reads as 0.
    private static long toSeconds(long millis) {
        return (millis + TICK_MILLIS - 1) / TICK_MILLIS;
    }
}
