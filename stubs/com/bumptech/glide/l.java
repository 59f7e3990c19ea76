package com.bumptech.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.c.h;
import com.bumptech.glide.c.m;
import com.bumptech.glide.f.e;

/**
 * Stand-in for Glide's request manager under an obfuscated name: makes requests, all through
 * a(Class) so a subclass decides their type, and keeps the default options they start with.
 */
public class l {
    protected final e_2 a;
    protected final Context b;
    // Read by each new request (k)
    e defaultOptions;

    public l(e_2 glide, h connectivityMonitor, m requestTracker, Context context) {
        a = glide;
        b = context;
        a(new e());
    }

    public <T> k<T> a(Class<T> resourceClass) {
        return new k<>(a, this, resourceClass, b);
    }

    public k<Drawable> a(Object model) {
        return g().a(model);
    }

    public k<Bitmap> f() {
        return a(Bitmap.class);
    }

    public k<Drawable> g() {
        return a(Drawable.class);
    }

    protected void a(e options) {
        defaultOptions = options;
    }
}
