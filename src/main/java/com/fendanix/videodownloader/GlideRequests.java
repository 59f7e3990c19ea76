package com.fendanix.videodownloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.c.h;
import com.bumptech.glide.c.m;
import com.bumptech.glide.e_2;
import com.bumptech.glide.f.e;
import com.bumptech.glide.k;
import com.bumptech.glide.l;

/**
 * Request manager that creates {@link GlideRequest} instances and keeps its default options as
 * {@link GlideRequestOptions}.
 */

public class GlideRequests extends l {

	/**
	 * Each override forwards to a typed method that calls super. Keep it that way to avoid
	 * recursion.
	 */
	@Override
	public k a(Class aClass) {
		return asType(aClass);
	}

	@Override
	public k a(Object o) {
		return loadDrawable(o);
	}

	@Override
	public k f() {
		return asBitmapRequest();
	}

	@Override
	public k g() {
		return asDrawableRequest();
	}

	public GlideRequests(e_2 glide, h connectivityMonitor, m requestTracker, Context context) {
		super(glide, connectivityMonitor, requestTracker, context);
	}

	@SuppressWarnings("unchecked")
	public <ResourceType> GlideRequest<ResourceType> asType(Class<ResourceType> aClass) {
		// The inherited fields a and b go to the glide and context parameters of the GlideRequest
		// constructor.
		return new GlideRequest<>(a, this, aClass, b);
	}

	public GlideRequest<Bitmap> asBitmapRequest() {
		return (GlideRequest<Bitmap>) super.f();
	}

	public GlideRequest<Drawable> asDrawableRequest() {
		return (GlideRequest<Drawable>) super.g();
	}

	public GlideRequest<Drawable> loadDrawable(Object o) {
		return (GlideRequest<Drawable>) super.a(o);
	}

	// Wraps foreign options so the stored options are always GlideRequestOptions
	@Override
	protected void a(e other) {
            // applyOptions copies the foreign settings into the new instance, so none are lost by
            // the wrap.
            if (other instanceof GlideRequestOptions)
                super.a(other);
            else
                super.a(new GlideRequestOptions().applyOptions(other));
	}
}
