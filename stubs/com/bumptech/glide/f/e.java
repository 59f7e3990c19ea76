package com.bumptech.glide.f;

import android.graphics.Bitmap;

import com.bumptech.glide.i;
import com.bumptech.glide.load.d.a.j;
import com.bumptech.glide.load.g;
import com.bumptech.glide.load.h;
import com.bumptech.glide.load.l;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Glide's request options under an obfuscated name. Each setter records its option
 * and returns this; a(e) merges the options another instance set. Nothing is loaded.
 */
public class e implements Cloneable {
    // null means not set, so a merge only takes over what the other options set
    private Float sizeMultiplier;
    private Integer overrideWidth;
    private Integer overrideHeight;
    private i priority;
    private j downsampleStrategy;
    private Map<h<?>, Object> options = new HashMap<>();
    private l<Bitmap> transformation;
    private Boolean skipMemoryCache;
    private com.bumptech.glide.load.b.h diskCacheStrategy;
    private g signature;
    private Class<?> decodeType;
    private Boolean dontAnimate;
    // centerCrop, fitCenter, centerInside, circleCrop or optionalCenterCrop
    private String crop;

    /**
     * Copy with its own option map. Object.clone keeps the runtime class, and it is called as
     * super.clone so a subclass's clone() that copies through here does not recurse.
     */
    public e a() {
        try {
            e copy = (e) super.clone();
            copy.options = new HashMap<>(options);
            return copy;
        } catch (CloneNotSupportedException ex) {
            throw new AssertionError(ex);
        }
    }

    public e a(float sizeMultiplier) {
        this.sizeMultiplier = sizeMultiplier;
        return this;
    }

    public e a(int width, int height) {
        overrideWidth = width;
        overrideHeight = height;
        return this;
    }

    /**
     * Takes over every option the other instance set. Fields are written directly, so an
     * overriding setter in a subclass is not called back.
     */
    public e a(e other) {
        if (other.sizeMultiplier != null)
            sizeMultiplier = other.sizeMultiplier;
        if (other.overrideWidth != null) {
            overrideWidth = other.overrideWidth;
            overrideHeight = other.overrideHeight;
        }
        if (other.priority != null)
            priority = other.priority;
        if (other.downsampleStrategy != null)
            downsampleStrategy = other.downsampleStrategy;
        options.putAll(other.options);
        if (other.transformation != null)
            transformation = other.transformation;
        if (other.skipMemoryCache != null)
            skipMemoryCache = other.skipMemoryCache;
        if (other.diskCacheStrategy != null)
            diskCacheStrategy = other.diskCacheStrategy;
        if (other.signature != null)
            signature = other.signature;
        if (other.decodeType != null)
            decodeType = other.decodeType;
        if (other.dontAnimate != null)
            dontAnimate = other.dontAnimate;
        if (other.crop != null)
            crop = other.crop;
        return this;
    }

    public e a(i priority) {
        this.priority = priority;
        return this;
    }

    public e a(j downsampleStrategy) {
        this.downsampleStrategy = downsampleStrategy;
        return this;
    }

    public <T> e a(h<T> option, T value) {
        options.put(option, value);
        return this;
    }

    public e a(l<Bitmap> transformation) {
        this.transformation = transformation;
        return this;
    }

    public e a(boolean skipMemoryCache) {
        this.skipMemoryCache = skipMemoryCache;
        return this;
    }

    public e b(com.bumptech.glide.load.b.h diskCacheStrategy) {
        this.diskCacheStrategy = diskCacheStrategy;
        return this;
    }

    public e b(g signature) {
        this.signature = signature;
        return this;
    }

    public e b(Class<?> decodeType) {
        this.decodeType = decodeType;
        return this;
    }

    public e b(boolean dontAnimate) {
        this.dontAnimate = dontAnimate;
        return this;
    }

    public e d() {
        crop = "centerCrop";
        return this;
    }

    public e e() {
        crop = "fitCenter";
        return this;
    }

    public e f() {
        crop = "centerInside";
        return this;
    }

    public e g() {
        crop = "circleCrop";
        return this;
    }

    public e h() {
        crop = "optionalCenterCrop";
        return this;
    }
}
