package com.bumptech.glide;

import android.content.Context;

import com.bumptech.glide.c.h;
import com.bumptech.glide.c.m;
import com.fendanix.videodownloader.GlideRequests;
import com.fendanix.videodownloader.MAppGlideModule;

/**
 * The module Glide's annotation processor generates for {@link MAppGlideModule}: it wraps the app
 * module and makes {@link GlideRequests} the app's request manager. e_2 finds it by name.
 */
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
    private final MAppGlideModule appGlideModule = new MAppGlideModule();

    @Override
    l a(e_2 glide, Context context) {
        return new GlideRequests(glide, new h(), new m(), context);
    }
}
