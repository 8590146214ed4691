/*
 * Stores a RadioConfig in the private prefRemoteConfig preferences file and reads each value back
 * with a fallback. saveConfig writes all fields in one editor and sets settings_saved, which
 * isSettingsSaved reports. Until then every getter returns its default: an empty string for most
 * links, a string resource for the logo URL, the StreamUrl main URL for the stream and a fixed
 * version string for the app version.
 */
package net.syrorio.universalradio.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.selrino.R;

import app.stream.StreamUrl;
import net.syrorio.universalradio.common.AppComponent;
import net.syrorio.universalradio.model.RadioConfig;

public class RemoteConfigPrefs implements AppComponent {

    /**
     * getInstance keeps the first instance, and with it the first context it was given, for the
     * life of the process.
     */
    private static RemoteConfigPrefs instance;
    private Context context;
    private SharedPreferences prefs;

    /**
     * The constructor is public, so extra instances can be made; they all read and write the same
     * preferences file.
     */
    public RemoteConfigPrefs(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("prefRemoteConfig", Context.MODE_PRIVATE);
    }

    public static RemoteConfigPrefs getInstance(Context context) {
        if (instance == null) {
            instance = new RemoteConfigPrefs(context);
        }

        return instance;
    }

    public String getAppVersion() {
        return prefs.getString("app_version", "1.0.2");
    }

    public void saveConfig(Context context, RadioConfig config) {
        // All puts share one editor and one apply(), so the new values, including settings_saved,
        // become visible together in memory while the disk write happens in the background.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("no_of_config", config.getNoOfConfig());
        // A null string removes its key, so the getter falls back to its default: a config with no
        // twitter URL makes getTwitterUrl return an empty string.
        editor.putString("_radio_name", config.getRadioName());
        editor.putString("_logo_url", config.getLogoUrl());
        editor.putString("_stream_url", config.getStreamUrl());
        editor.putString("_website_url", config.getWebsiteUrl());
        editor.putString("_facebook_url", config.getFacebookUrl());
        editor.putString("_facebook_group_url", config.getFacebookGroupUrl());
        editor.putString("_twitter_url", config.getTwitterUrl());
        editor.putString("_instagram_url", config.getInstagramUrl());
        editor.putString("_google_plus_url", config.getGooglePlusUrl());
        editor.putString("_pinterest_url", config.getPinterestUrl());
        editor.putString("_periscope_url", config.getPeriscopeUrl());
        editor.putString("_linkedin_url", config.getLinkedinUrl());
        editor.putString("_youtube_url", config.getYoutubeUrl());
        editor.putString("_whatsapp_no", config.getWhatsappNo());
        editor.putString("_mixcloud_url", config.getMixcloudUrl());
        editor.putString("app_version", config.getAppVersion());
        editor.putBoolean("settings_saved", true);
        editor.apply();
    }

    public String getFacebookGroupUrl() {
        return prefs.getString("_facebook_group_url", "");
    }

    public String getFacebookUrl() {
        return prefs.getString("_facebook_url", "");
    }

    public String getGooglePlusUrl() {
        return prefs.getString("_google_plus_url", "");
    }

    public String getInstagramUrl() {
        return prefs.getString("_instagram_url", "");
    }

    public boolean isSettingsSaved() {
        return prefs.getBoolean("settings_saved", false);
    }

    public String getLinkedinUrl() {
        return prefs.getString("_linkedin_url", "");
    }

    public String getLogoUrl() {
        // The logo fallback is read from resources through the stored context each time the key is
        // absent.
        return prefs.getString("_logo_url", context.getString(R.string.logo_url));
    }

    public String getMixcloudUrl() {
        return prefs.getString("_mixcloud_url", "");
    }

    public String getPeriscopeUrl() {
        return prefs.getString("_periscope_url", "");
    }

    public String getPinterestUrl() {
        return prefs.getString("_pinterest_url", "");
    }

    public String getStreamUrl() {
        return prefs.getString("_stream_url", StreamUrl.STREAM_URL_MAIN.getUrl());
    }

    public String getTwitterUrl() {
        return prefs.getString("_twitter_url", "");
    }

    public String getWebsiteUrl() {
        return prefs.getString("_website_url", "");
    }

    public String getWhatsappNo() {
        return prefs.getString("_whatsapp_no", "");
    }

    public String getYoutubeUrl() {
        return prefs.getString("_youtube_url", "");
    }
}
