/*
 * A RequestOptions subclass whose overrides only narrow return types. Each one calls the Glide
 * superclass method and casts the result back to DefaultRequestOptions, so a chain of option calls
 * keeps this type. GlideRequests wraps any plain RequestOptions it is given into an instance of
 * this class, so the options a manager holds are of this type.
 */
package net.syrorio.universalradio.glide;

import android.graphics.Bitmap;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

/**
 * The casts in every override rely on the superclass returning either this object or a copy made
 * by clone(). Copies from clone() keep the runtime class, so both cases yield a
 * DefaultRequestOptions.
 */
public final class DefaultRequestOptions extends RequestOptions implements Cloneable {

    /**
     * Glide refuses changes to a locked options object, so callers that need to change it
     * afterwards should work on clone().
     */
    @Override
    public DefaultRequestOptions lock() {
        super.lock();
        return this;
    }

    @Override
    public DefaultRequestOptions sizeMultiplier(float v) {
        return (DefaultRequestOptions) super.sizeMultiplier(v);
    }

    @Override
    public DefaultRequestOptions placeholder(int i) {
        return (DefaultRequestOptions) super.placeholder(i);
    }

    @Override
    public DefaultRequestOptions override(int width, int height) {
        return (DefaultRequestOptions) super.override(width, height);
    }

    @Override
    public DefaultRequestOptions priority(Priority priority) {
        return (DefaultRequestOptions) super.priority(priority);
    }

    @Override
    public DefaultRequestOptions format(DecodeFormat decodeFormat) {
        return (DefaultRequestOptions) super.format(decodeFormat);
    }

    @Override
    public DefaultRequestOptions signature(Key option) {
        return (DefaultRequestOptions) super.signature(option);
    }

    @Override
    public <Y> DefaultRequestOptions set(Option<Y> option, Y value) {
        return (DefaultRequestOptions) super.set(option, value);
    }

    @Override
    public DefaultRequestOptions transform(Transformation<Bitmap> transformation) {
        return (DefaultRequestOptions) super.transform(transformation);
    }

    @Override
    public DefaultRequestOptions diskCacheStrategy(DiskCacheStrategy diskCacheStrategy) {
        return (DefaultRequestOptions) super.diskCacheStrategy(diskCacheStrategy);
    }

    /**
     * apply merges the given options into this object; GlideRequests calls it on a fresh instance
     * to copy plain RequestOptions into this type.
     */
    @Override
    public DefaultRequestOptions apply(BaseRequestOptions<?> options) {
        return (DefaultRequestOptions) super.apply(options);
    }

    @Override
    public DefaultRequestOptions decode(Class<?> resourceClass) {
        return (DefaultRequestOptions) super.decode(resourceClass);
    }

    @Override
    public DefaultRequestOptions useUnlimitedSourceGeneratorsPool(boolean flag) {
        return (DefaultRequestOptions) super.useUnlimitedSourceGeneratorsPool(flag);
    }

    @Override
    public DefaultRequestOptions dontAnimate() {
        return (DefaultRequestOptions) super.dontAnimate();
    }

    @Override
    public DefaultRequestOptions error(int errorId) {
        return (DefaultRequestOptions) super.error(errorId);
    }

    @Override
    public DefaultRequestOptions skipMemoryCache(boolean isCacheable) {
        return (DefaultRequestOptions) super.skipMemoryCache(isCacheable);
    }

    @Override
    public DefaultRequestOptions timeout(int value) {
        return (DefaultRequestOptions) super.timeout(value);
    }

    /**
     * super.clone() keeps the runtime class, which is why this cast holds.
     */
    @Override
    public DefaultRequestOptions clone() {
        return (DefaultRequestOptions) super.clone();
    }
}
