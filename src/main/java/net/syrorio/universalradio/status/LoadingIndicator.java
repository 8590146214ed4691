/*
 * Animates a status TextView by rewriting its text each period with one of three HTML suffix
 * frames appended, cycling them in order. start creates a Timer whose task posts each update to
 * the view's thread, and stop cancels it. The timer field doubles as the running flag, so a second
 * start does nothing until stop. frameIndex survives stop, so a restart resumes from the last
 * frame shown.
 */
package net.syrorio.universalradio.status;

import android.text.Html;
import android.util.Log;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class LoadingIndicator {
    String frames[] = {
            "<sub>&#8226;</sub><font color=#000000><sub>&#8226;&#8226;</sub></font>",
            "<sub>&#8226;&#8226;</sub><font color=#000000><sub>&#8226;</sub></font>",
            "<sub>&#8226;&#8226;&#8226;</sub>",
    };
    int frameIndex = 0;
    Timer animationTimer;
    TimerTask timerTask;

    private void advanceFrame() {
        // Wraps after the last frame: with three frames the index runs 0, 1, 2, 0.
        frameIndex = (frameIndex == frames.length - 1) ? 0 : frameIndex + 1;
    }

    public void stop() {
        if (animationTimer != null) {
            animationTimer.cancel();
            // Clearing the field is what lets a later start create a new timer.
            animationTimer = null;
        }
    }

    public void start(final TextView tv, final String text, final Long period) {
        if (tv == null || text == null || animationTimer != null)
            return;

        animationTimer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // The TimerTask runs on the Timer's background thread, so the text change is
                // posted to the view's own thread.
                tv.post(new Runnable() {
                    @Override
                    public void run() {

                        StringBuilder sb = new StringBuilder();
                        sb.append(text);
                        sb.append(frames[frameIndex]);

                        Log.d("updateStatus", sb.toString() + " " + frameIndex);
                        tv.setText(Html.fromHtml(sb.toString()));
                        advanceFrame();
                    }
                });
            }
        };

        // The first frame appears at once, then one frame every period ms (1000 when null).
        animationTimer.schedule(timerTask, 0, period != null ? period : 1000);
    }
}
