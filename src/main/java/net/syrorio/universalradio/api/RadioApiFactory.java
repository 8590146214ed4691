package net.syrorio.universalradio.api;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit instance that talks to the station's settings server.
 */
public class RadioApiFactory {

    /**
     * Base address of the station's servers (the stand-in on this machine).
     */
    public static final String BASE_URL = "http://localhost:18765/";

    private RadioApiFactory() {
    }

    /**
     * Each call builds a new instance. Bodies are read with Retrofit's Gson converter, and
     * callbacks are posted to the main thread, as Retrofit's Android platform does; the explicit
     * executor keeps that true where Retrofit does not detect Android (a JVM host).
     */
    public static Retrofit createRetrofit() {
        return new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(new MainThreadExecutor())
                .build();
    }

    /**
     * Runs each task on the main looper.
     */
    private static final class MainThreadExecutor implements Executor {
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable task) {
            handler.post(task);
        }
    }
}
