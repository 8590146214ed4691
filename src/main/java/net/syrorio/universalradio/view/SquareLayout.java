package net.syrorio.universalradio.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

@SuppressLint("AppCompatCustomView")
public class SquareLayout extends FrameLayout {
    public SquareLayout(Context context) {
        super(context);
    }

    public SquareLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent measure must run first so the measured sizes exist. A 300×200 result becomes
        // 200×200, and the children are measured again to that square.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth(), height = getMeasuredHeight(),
                finalDimension = Math.min(width, height);
        int squareSpec = MeasureSpec.makeMeasureSpec(finalDimension, MeasureSpec.EXACTLY);
        super.onMeasure(squareSpec, squareSpec);
    }
}
