/*
 * Gson model of the remote settings document. The top object's "config" array becomes a list of
 * Config entries, and each JSON key reaches its field through @SerializedName. Getters return the
 * parsed values unchanged, with no defaults or checks, so callers must handle null for any missing
 * key. SettingsFetcher treats a null or empty config list as NO_CONFIG.
 */
package net.syrorio.universalradio.api;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model of settings.json: {"config": [ {...station entry...} ]}.
 */
public class Settings {

    /**
     * Filled by Gson through reflection; there is no setter. An empty JSON array gives an empty
     * list, which is not null.
     */
    @SerializedName("config")
    private List<Config> config;

    /**
     * Null when the document has no "config" key.
     */
    public List<Config> getConfig() {
        // Returns the list Gson built, not a copy, so changes made by a caller show up here too.
        return config;
    }

    /**
     * One station entry. Fields missing from the JSON stay null.
     */
    public static class Config {

        /**
         * The JSON keys are snake_case and the fields camelCase. Renaming a field leaves parsing
         * unchanged, but editing the string breaks the mapping.
         */
        @SerializedName("radio_name")
        private String radioName;
        @SerializedName("logo_url")
        private String logoUrl;
        @SerializedName("stream_url")
        private String streamUrl;
        @SerializedName("website")
        private String website;
        @SerializedName("facebook")
        private String facebook;
        @SerializedName("facebook_group")
        private String facebookGroup;
        @SerializedName("twitter")
        private String twitter;
        @SerializedName("instagram")
        private String instagram;
        @SerializedName("google_plus")
        private String googlePlus;
        @SerializedName("pinterest")
        private String pinterest;
        @SerializedName("periscope")
        private String periscope;
        @SerializedName("linkedin")
        private String linkedin;
        @SerializedName("youtube")
        private String youtube;
        /**
         * The key "whatsapp" maps to the field whatsApp; the getter keeps that capital A.
         */
        @SerializedName("whatsapp")
        private String whatsApp;
        @SerializedName("mixcloud")
        private String mixcloud;
        @SerializedName("app_version")
        private String appVersion;

        public String getRadioName() {
            return radioName;
        }

        public String getLogoUrl() {
            return logoUrl;
        }

        public String getStreamUrl() {
            return streamUrl;
        }

        public String getWebsite() {
            return website;
        }

        public String getFacebook() {
            return facebook;
        }

        public String getFacebookGroup() {
            return facebookGroup;
        }

        public String getTwitter() {
            return twitter;
        }

        public String getInstagram() {
            return instagram;
        }

        public String getGooglePlus() {
            return googlePlus;
        }

        public String getPinterest() {
            return pinterest;
        }

        public String getPeriscope() {
            return periscope;
        }

        public String getLinkedin() {
            return linkedin;
        }

        public String getYoutube() {
            return youtube;
        }

        public String getWhatsApp() {
            return whatsApp;
        }

        public String getMixcloud() {
            return mixcloud;
        }

        public String getAppVersion() {
            return appVersion;
        }
    }
}
