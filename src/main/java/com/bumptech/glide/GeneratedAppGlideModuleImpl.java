package com.bumptech.glide;

import android.content.Context;

import com.bumptech.glide.manager.ConnectivityMonitor;
import com.bumptech.glide.manager.RequestTracker;
import com.fendanix.videodownloader.GlideRequests;
import com.fendanix.videodownloader.MAppGlideModule;

/**
 * The module Glide's annotation processor generates for {@link MAppGlideModule}: it wraps the app
 * module and makes {@link GlideRequests} the app's request manager. Glide finds it by name.
 */
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
    private final MAppGlideModule appGlideModule = new MAppGlideModule();

    @Override
    RequestManager build(Glide glide, Context context) {
        return new GlideRequests(glide, new ConnectivityMonitor(), new RequestTracker(), context);
    }
}
