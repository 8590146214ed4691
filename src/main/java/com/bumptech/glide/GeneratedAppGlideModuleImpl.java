/*
 * Passes Glide's generated-module hooks on to one GlideAppModule, made in the constructor, and
 * supplies the factory that makes Glide.with() return GlideRequests. applyOptions,
 * registerComponents and isManifestParsingEnabled pass through, and no module classes are
 * excluded.
 */
package com.bumptech.glide;

import android.content.Context;

import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.bumptech.glide.manager.RequestManagerTreeNode;

import java.util.Collections;
import java.util.Set;

import net.syrorio.universalradio.glide.GlideAppModule;
import net.syrorio.universalradio.glide.GlideRequests;

/**
 * Written by hand in place of the class Glide's annotation processor generates. Glide loads it by
 * name through its (Context) constructor; it applies GlideAppModule and makes Glide.with() hand
 * out GlideRequests.
 */
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {

    /**
     * A single instance serves every hook for the life of this object.
     */
    private final GlideAppModule appGlideModule;

    public GeneratedAppGlideModuleImpl(Context context) {
        appGlideModule = new GlideAppModule();
    }

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        appGlideModule.applyOptions(context, builder);
    }

    @Override
    public void registerComponents(Context context, Glide glide,
                                   Registry registry) {
        appGlideModule.registerComponents(context, glide, registry);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return appGlideModule.isManifestParsingEnabled();
    }

    @Override
    public Set<Class<?>> getExcludedModuleClasses() {
        // Empty set: no library module is excluded from registration.
        return Collections.emptySet();
    }

    @Override
    RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
        return new RequestManagerRetriever.RequestManagerFactory() {
            @Override
            public RequestManager build(Glide glide, Lifecycle lifecycle,
                                        RequestManagerTreeNode treeNode,
                                        Context context) {
                // Every call makes a new GlideRequests, bound to the lifecycle and tree node Glide
                // passes in.
                return new GlideRequests(glide, lifecycle, treeNode, context);
            }
        };
    }
}
