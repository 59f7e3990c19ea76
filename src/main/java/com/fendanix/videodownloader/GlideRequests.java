/*
 * Glide request manager that hands out GlideRequest builders. The four overrides route the
 * superclass entry points as, load, asBitmap and asDrawable to typed methods. asType constructs
 * the builder directly, while the other typed methods call the superclass and cast.
 * setRequestOptions keeps the stored defaults as GlideRequestOptions.
 */
package com.fendanix.videodownloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.ConnectivityMonitor;
import com.bumptech.glide.manager.RequestTracker;
import com.bumptech.glide.request.RequestOptions;

/**
 * Request manager that creates {@link GlideRequest} instances and keeps its default options as
 * {@link GlideRequestOptions}.
 */

public class GlideRequests extends RequestManager {

	@Override
	public RequestBuilder as(Class resourceClass) {
		return asType(resourceClass);
	}

	@Override
	public RequestBuilder load(Object model) {
		return loadDrawable(model);
	}

	@Override
	public RequestBuilder asBitmap() {
		return asBitmapRequest();
	}

	@Override
	public RequestBuilder asDrawable() {
		return asDrawableRequest();
	}

	public GlideRequests(Glide glide, ConnectivityMonitor connectivityMonitor, RequestTracker requestTracker, Context context) {
		super(glide, connectivityMonitor, requestTracker, context);
	}

	@SuppressWarnings("unchecked")
	public <ResourceType> GlideRequest<ResourceType> asType(Class<ResourceType> resourceClass) {
		// Passes this manager along with the inherited glide and context fields, so each request
		// built here is tied to this manager.
		return new GlideRequest<>(glide, this, resourceClass, context);
	}

	public GlideRequest<Bitmap> asBitmapRequest() {
		// The cast throws ClassCastException if super.asBitmap returns a builder that is not a
		// GlideRequest; asDrawableRequest and loadDrawable rely on the same cast.
		return (GlideRequest<Bitmap>) super.asBitmap();
	}

	public GlideRequest<Drawable> asDrawableRequest() {
		return (GlideRequest<Drawable>) super.asDrawable();
	}

	public GlideRequest<Drawable> loadDrawable(Object model) {
		return (GlideRequest<Drawable>) super.load(model);
	}

	// Wraps foreign options so the stored options are always GlideRequestOptions
	@Override
	protected void setRequestOptions(RequestOptions other) {
            if (other instanceof GlideRequestOptions)
                super.setRequestOptions(other);
            else
                super.setRequestOptions(new GlideRequestOptions().applyOptions(other));
	}
}
