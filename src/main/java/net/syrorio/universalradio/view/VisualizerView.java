package net.syrorio.universalradio.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws FFT magnitudes as vertical bars, one per value, standing on the bottom edge.
 */
public class VisualizerView extends View {

    /**
     * Largest magnitude expected: the hypotenuse of two full bytes is about 181.
     */
    private static final float MAX_MAGNITUDE = 181f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private byte[] magnitudes;
    private int rectWidth = 8;

    public VisualizerView(Context context) {
        this(context, null);
    }

    public VisualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
    }

    public void setRectWidth(int rectWidth) {
        this.rectWidth = rectWidth;
        invalidate();
    }

    /**
     * Stores the magnitudes (null clears the bars) and redraws.
     */
    public void setFftData(byte[] magnitudes) {
        this.magnitudes = magnitudes;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        byte[] data = magnitudes;
        if (data == null || data.length == 0) {
            return;
        }
        int width = getWidth();
        int height = getHeight();
        float step = (float) width / data.length;
        float barWidth = Math.min(rectWidth, step);
        for (int i = 0; i < data.length; i++) {
            // The magnitudes were cast to bytes, so read them back unsigned.
            float level = Math.min(1f, (data[i] & 0xFF) / MAX_MAGNITUDE);
            float left = i * step + (step - barWidth) / 2f;
            canvas.drawRect(left, height - level * height, left + barWidth, height, paint);
        }
    }
}
