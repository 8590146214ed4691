/*
 * Gets Glide's request manager for a context as GlideRequests; any other manager type fails the
 * cast with ClassCastException.
 */
package net.syrorio.universalradio.glide;

import android.content.Context;

import com.bumptech.glide.Glide;

public final class GlideHelper {

    public static GlideRequests getRequests(Context context) {
        return (GlideRequests) Glide.with(context);
    }
}
