package com.bumptech.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.manager.ConnectivityMonitor;
import com.bumptech.glide.manager.RequestTracker;
import com.bumptech.glide.request.RequestOptions;

/**
 * Stand-in for Glide's request manager: makes requests, all through as(Class) so a subclass
 * decides their type, and keeps the default options they start with.
 */
public class RequestManager {
    protected final Glide glide;
    protected final Context context;
    // Read by each new request
    RequestOptions defaultOptions;

    public RequestManager(Glide glide, ConnectivityMonitor connectivityMonitor, RequestTracker requestTracker, Context context) {
        this.glide = glide;
        this.context = context;
        setRequestOptions(new RequestOptions());
    }

    public <T> RequestBuilder<T> as(Class<T> resourceClass) {
        return new RequestBuilder<>(glide, this, resourceClass, context);
    }

    public RequestBuilder<Drawable> load(Object model) {
        return asDrawable().a(model);
    }

    public RequestBuilder<Bitmap> asBitmap() {
        return as(Bitmap.class);
    }

    public RequestBuilder<Drawable> asDrawable() {
        return as(Drawable.class);
    }

    protected void setRequestOptions(RequestOptions options) {
        defaultOptions = options;
    }
}
