package net.syrorio.universalradio.api.streaminfo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.selrino.R;

import net.syrorio.universalradio.data.coverart.model.CoverArtResponse;
import net.syrorio.universalradio.util.HttpUtils;

/**
 * Reads the station's stream-info address (the recent tracks with their artwork) on a background
 * thread and reports the result to the listener on the main thread.
 */
public class CoverArtFetcher {

    /**
     * Receives the result of one fetch on the main thread.
     */
    public interface Listener {
        void onCoverArt(CoverArtResponse response);

        void onError(String error);
    }

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Listener listener;

    public CoverArtFetcher(Context context) {
        this.context = context;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Each call starts its own thread. No body (a network failure or a status other than 200)
     * and an unparsable body both end in onError.
     */
    public void fetchCoverArt() {
        final String url = context.getString(R.string.stream_info_url);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String body = HttpUtils.fetch(url);
                if (body == null) {
                    deliverError("No stream info from " + url);
                    return;
                }
                CoverArtResponse response;
                try {
                    response = new Gson().fromJson(body, CoverArtResponse.class);
                } catch (JsonParseException e) {
                    deliverError("Bad stream info: " + e.getMessage());
                    return;
                }
                if (response == null) {
                    deliverError("Empty stream info from " + url);
                    return;
                }
                deliver(response);
            }
        }, "CoverArtFetcher").start();
    }

    private void deliver(final CoverArtResponse response) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onCoverArt(response);
                }
            }
        });
    }

    private void deliverError(final String error) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError(error);
                }
            }
        });
    }
}
