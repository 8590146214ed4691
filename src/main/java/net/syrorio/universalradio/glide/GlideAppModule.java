/*
 * Glide app module that, when Glide starts, sets the default request options for every request to
 * prefer RGB_565 decoding and turns off manifest module parsing.
 */
package net.syrorio.universalradio.glide;

import android.app.ActivityManager;
import android.content.Context;

import androidx.core.app.ActivityManagerCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.RequestOptions;

/**
 * App-wide Glide module that sets the default request options.
 */
public class GlideAppModule extends com.bumptech.glide.module.AppGlideModule {
    // No components to register here; default requests decode RGB_565 instead of ARGB_8888.
    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
    }

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        RequestOptions requestOptions = new RequestOptions();
        com.bumptech.glide.request.BaseRequestOptions options = activityManager != null && !ActivityManagerCompat.isLowRamDevice(activityManager) ?
                requestOptions.format(DecodeFormat.PREFER_RGB_565) : requestOptions.format(DecodeFormat.PREFER_RGB_565);

        // The options passed here become the base that each request's own options are applied on
        // top of.
        builder.setDefaultRequestOptions((RequestOptions) options);
    }

    /**
     * Returning false means Glide does not scan AndroidManifest.xml for modules, so modules
     * declared there are not loaded.
     */
    @Override
    public boolean isManifestParsingEnabled() {
        return false;
    }
}
