/*
 * Mutable holder for radio configuration values: name, logo and stream URLs, social links, a
 * WhatsApp number and an app version. A caller fills it through setters and passes it to
 * RemoteConfigPrefs.saveConfig, which reads every getter and writes each value to preferences.
 */
package net.syrorio.universalradio.model;

public class RadioConfig {

    /**
     * Stays 0 when setNoOfConfig is never called, and saveConfig then stores that 0.
     */
    private int noOfConfig;
    /**
     * String fields stay null until set. saveConfig passes null to SharedPreferences, which
     * removes the key, so the matching RemoteConfigPrefs getter then returns its default.
     */
    private String radioName, logoUrl, streamUrl, websiteUrl, facebookUrl;
    private String facebookGroupUrl, twitterUrl, instagramUrl;
    private String googlePlusUrl, pinterestUrl, periscopeUrl;
    private String whatsappNo, linkedinUrl, youtubeUrl, mixcloudUrl;
    private String appVersion;

    /**
     * Null unless setAppVersion is called; RemoteConfigPrefs.getAppVersion then falls back to its
     * fixed default.
     */
    public String getAppVersion() {
        return appVersion;
    }

    public void setNoOfConfig(int noOfConfig) {
        this.noOfConfig = noOfConfig;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getFacebookUrl() {
        return facebookUrl;
    }

    public void setFacebookUrl(String facebookUrl) {
        this.facebookUrl = facebookUrl;
    }

    public String getFacebookGroupUrl() {
        return facebookGroupUrl;
    }

    public void setFacebookGroupUrl(String facebookGroupUrl) {
        this.facebookGroupUrl = facebookGroupUrl;
    }

    public String getGooglePlusUrl() {
        return googlePlusUrl;
    }

    public void setGooglePlusUrl(String googlePlusUrl) {
        this.googlePlusUrl = googlePlusUrl;
    }

    public String getInstagramUrl() {
        return instagramUrl;
    }

    public void setInstagramUrl(String instagramUrl) {
        this.instagramUrl = instagramUrl;
    }

    public String getLinkedinUrl() {
        return linkedinUrl;
    }

    public void setLinkedinUrl(String linkedinUrl) {
        this.linkedinUrl = linkedinUrl;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public String getMixcloudUrl() {
        return mixcloudUrl;
    }

    public void setMixcloudUrl(String mixcloudUrl) {
        this.mixcloudUrl = mixcloudUrl;
    }

    public String getPeriscopeUrl() {
        return periscopeUrl;
    }

    public void setPeriscopeUrl(String periscopeUrl) {
        this.periscopeUrl = periscopeUrl;
    }

    public String getPinterestUrl() {
        return pinterestUrl;
    }

    public void setPinterestUrl(String pinterestUrl) {
        this.pinterestUrl = pinterestUrl;
    }

    public String getRadioName() {
        return radioName;
    }

    public void setRadioName(String radioName) {
        this.radioName = radioName;
    }

    /**
     * The stream URL saved from here is what AppSettingsPrefs.getStreamUrl falls back to, through
     * RemoteConfigPrefs, when it has no stream URL of its own.
     */
    public String getStreamUrl() {
        return streamUrl;
    }

    public void setStreamUrl(String streamUrl) {
        this.streamUrl = streamUrl;
    }

    /**
     * saveConfig writes this with putInt, so the stored value is never null.
     */
    public int getNoOfConfig() {
        return noOfConfig;
    }

    public void setTwitterUrl(String twitterUrl) {
        this.twitterUrl = twitterUrl;
    }

    public String getTwitterUrl() {
        return twitterUrl;
    }

    public void setWebsiteUrl(String websiteUrl) {
        this.websiteUrl = websiteUrl;
    }

    public String getWebsiteUrl() {
        return websiteUrl;
    }

    public void setWhatsappNo(String whatsappNo) {
        this.whatsappNo = whatsappNo;
    }

    /**
     * setWhatsappNo accepts any string; no format is enforced.
     */
    public String getWhatsappNo() {
        return whatsappNo;
    }

    public void setYoutubeUrl(String youtubeUrl) {
        this.youtubeUrl = youtubeUrl;
    }

    public String getYoutubeUrl() {
        return youtubeUrl;
    }


}
