package com.bumptech.glide;

import android.content.Context;

import com.bumptech.glide.module.AppGlideModule;

/**
 * Stand-in for the base of the module Glide's annotation processor generates into the app; the
 * generated module makes the app's request manager.
 */
abstract class GeneratedAppGlideModule extends AppGlideModule {
    abstract RequestManager build(Glide glide, Context context);
}
