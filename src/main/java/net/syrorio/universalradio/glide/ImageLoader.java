/*
 * Loads an image from a URL string into a Bitmap with Glide and hands the bitmap to a callback;
 * the ImageView only receives the placeholder when the load is cleared.
 */
package net.syrorio.universalradio.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.transition.Transition;

import net.syrorio.universalradio.util.BitmapCallback;

public class ImageLoader {

    public static void loadImage(Context context, String imageUrl, final ImageView imageView, int errorImage,
                                 int placeholder, final BitmapCallback callback) {
        // Removes every space, not only leading and trailing ones: " a b.png " becomes "ab.png". A
        // null imageUrl throws NullPointerException here.
        imageUrl = imageUrl.trim().replaceAll(" ", "");
        Uri uri = Uri.parse(imageUrl);

        // The timeout is in milliseconds, so 3600 allows 3.6 seconds.
        RequestOptions options = new RequestOptions()
                .priority(Priority.HIGH)
                .timeout(3600)
                .placeholder(placeholder)
                .error(errorImage);

        GlideHelper.getRequests(context).asBitmap()
                .loadUri(uri)
                .apply(options)
                .into(new com.bumptech.glide.request.target.CustomTarget<Bitmap>() {

                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        // The bitmap goes only to the callback, which must not be null; it is not
                        // set on imageView here.
                        callback.onBitmapLoaded(resource);
                    }

                    @Override
                    public void onLoadCleared(Drawable placeholder) {
                        imageView.setImageDrawable(placeholder);
                    }
                });
    }
}
