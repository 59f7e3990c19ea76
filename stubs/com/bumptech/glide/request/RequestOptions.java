package com.bumptech.glide.request;

import android.graphics.Bitmap;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Glide's request options. Each setter records its option and returns this; apply
 * merges the options another instance set. Nothing is loaded. clone keeps its obfuscated name a(),
 * because the app's GlideRequestOptions declares clone() of its own.
 */
public class RequestOptions implements Cloneable {
    // null means not set, so a merge only takes over what the other options set
    private Float sizeMultiplier;
    private Integer overrideWidth;
    private Integer overrideHeight;
    private Priority priority;
    private DownsampleStrategy downsampleStrategy;
    private Map<Option<?>, Object> options = new HashMap<>();
    private Transformation<Bitmap> transformation;
    private Boolean skipMemoryCache;
    private DiskCacheStrategy diskCacheStrategy;
    private Key signature;
    private Class<?> decodeType;
    private Boolean dontAnimate;
    // centerCrop, fitCenter, centerInside, circleCrop or optionalCenterCrop
    private String crop;

    /**
     * Copy with its own option map. Object.clone keeps the runtime class, and it is called as
     * super.clone so a subclass's clone() that copies through here does not recurse.
     */
    public RequestOptions a() {
        try {
            RequestOptions copy = (RequestOptions) super.clone();
            copy.options = new HashMap<>(options);
            return copy;
        } catch (CloneNotSupportedException ex) {
            throw new AssertionError(ex);
        }
    }

    public RequestOptions sizeMultiplier(float sizeMultiplier) {
        this.sizeMultiplier = sizeMultiplier;
        return this;
    }

    public RequestOptions override(int width, int height) {
        overrideWidth = width;
        overrideHeight = height;
        return this;
    }

    /**
     * Takes over every option the other instance set. Fields are written directly, so an
     * overriding setter in a subclass is not called back.
     */
    public RequestOptions apply(RequestOptions other) {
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

    public RequestOptions priority(Priority priority) {
        this.priority = priority;
        return this;
    }

    public RequestOptions downsample(DownsampleStrategy downsampleStrategy) {
        this.downsampleStrategy = downsampleStrategy;
        return this;
    }

    public <T> RequestOptions set(Option<T> option, T value) {
        options.put(option, value);
        return this;
    }

    public RequestOptions transform(Transformation<Bitmap> transformation) {
        this.transformation = transformation;
        return this;
    }

    public RequestOptions skipMemoryCache(boolean skipMemoryCache) {
        this.skipMemoryCache = skipMemoryCache;
        return this;
    }

    public RequestOptions diskCacheStrategy(DiskCacheStrategy diskCacheStrategy) {
        this.diskCacheStrategy = diskCacheStrategy;
        return this;
    }

    public RequestOptions signature(Key signature) {
        this.signature = signature;
        return this;
    }

    public RequestOptions decode(Class<?> decodeType) {
        this.decodeType = decodeType;
        return this;
    }

    public RequestOptions dontAnimate(boolean dontAnimate) {
        this.dontAnimate = dontAnimate;
        return this;
    }

    public RequestOptions centerCrop() {
        crop = "centerCrop";
        return this;
    }

    public RequestOptions fitCenter() {
        crop = "fitCenter";
        return this;
    }

    public RequestOptions centerInside() {
        crop = "centerInside";
        return this;
    }

    public RequestOptions circleCrop() {
        crop = "circleCrop";
        return this;
    }

    public RequestOptions optionalCenterCrop() {
        crop = "optionalCenterCrop";
        return this;
    }
}
