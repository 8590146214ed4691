package com.google.android.gms.ads;

/**
 * Plain stand-in for the Mobile Ads SDK's AdRequest (not the SDK): an empty request.
 */
public class AdRequest {

    /**
     * The SDK's code for "no ad to show"; the stand-in AdView always reports it.
     */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
