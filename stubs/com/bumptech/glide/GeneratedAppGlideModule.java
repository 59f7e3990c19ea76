package com.bumptech.glide;

import android.content.Context;

import com.bumptech.glide.d.a;

/**
 * Stand-in for the base of the module Glide's annotation processor generates into the app; the
 * generated module makes the app's request manager.
 */
abstract class GeneratedAppGlideModule extends a {
    abstract l a(e_2 glide, Context context);
}
