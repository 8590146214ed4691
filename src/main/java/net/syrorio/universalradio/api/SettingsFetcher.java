package net.syrorio.universalradio.api;

import android.app.Activity;
import android.content.Context;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Fetches the remote settings once per fetchSettings() and reports the outcome to the listener
 * on the main thread (through the Retrofit instance's callback executor).
 */
public class SettingsFetcher {

    /**
     * Error code for a successful answer that carries no config entry. It does not start with
     * "Error", so the splash screen goes on with the settings stored earlier.
     */
    public static final String NO_CONFIG = "NoConfig";

    /**
     * Receives the result of one fetch.
     */
    public interface Listener {
        void onSettingsLoaded(Settings settings);

        /**
         * "Error: message" for a network failure, "Error <status>" for an HTTP error status,
         * NO_CONFIG for an answer without config entries.
         */
        void onError(String code);
    }

    private final ConfigService service;
    private final Activity caller;
    private Listener listener;

    /**
     * Results are dropped once {@code caller} is finishing. The context is not needed: the
     * service already holds all the request needs.
     */
    public SettingsFetcher(ConfigService service, Activity caller, Context context) {
        this.service = service;
        this.caller = caller;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Enqueues the request; with no listener set the outcome is dropped.
     */
    public void fetchSettings() {
        service.getSettings().enqueue(new Callback<Settings>() {
            @Override
            public void onResponse(Call<Settings> call, Response<Settings> response) {
                if (!response.isSuccessful()) {
                    deliverError("Error " + response.code());
                    return;
                }
                Settings settings = response.body();
                if (settings == null || settings.getConfig() == null
                        || settings.getConfig().isEmpty()) {
                    deliverError(NO_CONFIG);
                    return;
                }
                if (isActive()) {
                    listener.onSettingsLoaded(settings);
                }
            }

            @Override
            public void onFailure(Call<Settings> call, Throwable t) {
                deliverError("Error: " + t.getMessage());
            }
        });
    }

    private void deliverError(String code) {
        if (isActive()) {
            listener.onError(code);
        }
    }

    private boolean isActive() {
        return listener != null && (caller == null || !caller.isFinishing());
    }
}
