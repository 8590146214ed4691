/*
 * A Glide RequestManager that hands out GlideRequestBuilder instances and stores its options as
 * DefaultRequestOptions, so requests started through it keep the app's own builder and option
 * types.
 */
package net.syrorio.universalradio.glide;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

/**
 * RequestManager whose requests are GlideRequestBuilders using DefaultRequestOptions.
 */
public class GlideRequests extends RequestManager {

    public GlideRequests(Glide glide, Lifecycle lifecycle,
                         RequestManagerTreeNode treeNode,
                         Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    /**
     * Every typed request starts here; glide and context are the superclass's fields, and this
     * manager is passed as the owner of the new builder.
     */
    @Override
    public <ResourceType> GlideRequestBuilder<ResourceType> as(Class<ResourceType> resourceClass) {
        return new GlideRequestBuilder<>(glide, this, resourceClass, context);
    }

    /**
     * The cast holds because the superclass builds its bitmap request through as(), which this
     * class overrides.
     */
    @Override
    public GlideRequestBuilder<Bitmap> asBitmap() {
        return (GlideRequestBuilder<Bitmap>) super.asBitmap();
    }

    @Override
    protected void setRequestOptions(RequestOptions requestOptions) {
        // Options that are not DefaultRequestOptions yet are wrapped in DefaultRequestOptions.
        super.setRequestOptions(requestOptions instanceof DefaultRequestOptions
                ? requestOptions
                : new DefaultRequestOptions().apply(requestOptions));
    }
}
