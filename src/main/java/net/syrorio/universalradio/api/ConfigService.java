package net.syrorio.universalradio.api;

import retrofit2.Call;
import retrofit2.http.GET;

/**
 * Retrofit interface for the station's remote settings, relative to RadioApiFactory.BASE_URL.
 */
public interface ConfigService {

    /**
     * The settings document; its "config" list holds the station entries.
     */
    @GET("settings.json")
    Call<Settings> getSettings();
}
