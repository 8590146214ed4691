package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

/**
 * Plain stand-in for the Mobile Ads SDK's banner view (not the SDK): loads no ad. Each call is
 * logged under the tag "AdView", and every load reports ERROR_CODE_NO_FILL to the listener,
 * posted on the main looper so a listener set right after loadAd still hears it.
 */
public class AdView extends FrameLayout {

    private static final String TAG = "AdView";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener listener) {
        this.adListener = listener;
    }

    public void loadAd(AdRequest request) {
        Log.i(TAG, "loadAd: no ad in this stand-in");
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    public void pause() {
        Log.i(TAG, "pause");
    }

    public void resume() {
        Log.i(TAG, "resume");
    }

    public void destroy() {
        Log.i(TAG, "destroy");
        handler.removeCallbacksAndMessages(null);
    }
}
