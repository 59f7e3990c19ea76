/*
 * Builds Glide requests whose chained calls keep the GlideRequest type, so typed option setters
 * stay usable mid-chain. GlideRequests creates instances through the package-private constructor.
 * apply, load and copy call the superclass methods and cast back, and the inherited overrides
 * route callers of the superclass names to them. diskCacheStrategy and dontAnimate replace the
 * inherited requestOptions field with a GlideRequestOptions, wrapping foreign options first.
 */
package com.fendanix.videodownloader;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

/**
 * Request created by {@link GlideRequests} whose chained calls return GlideRequest
 * 
 * @param <TranscodeType>
 *            The type of resource that the request delivers.
 */
public class GlideRequest<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable{

	/**
	 * Overrides forward to typed methods that call super. Routing a typed method back through
	 * an override would recurse.
	 */
	@Override
	public RequestBuilder a(RequestOptions other) {
		return apply(other);
	}

	@Override
	public RequestBuilder a(Object model) {
		return load(model);
	}

	@Override
	public RequestBuilder b() {
		return copy();
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// Returns copy(), the cast result of the superclass's b, rather than calling Object.clone.
		return copy();
	}

	GlideRequest(Glide glide, RequestManager requestManager, Class<TranscodeType> transcodeClass, Context context) {
		super(glide, requestManager, transcodeClass, context);
	}

	public GlideRequest<TranscodeType> diskCacheStrategy(DiskCacheStrategy strategy) {
		// Options that are not yet GlideRequestOptions are first copied into a fresh instance
		// through applyOptions and then given the strategy; either way the result replaces
		// requestOptions and this builder is returned for chaining.
		if (getMutableRequestOptions() instanceof GlideRequestOptions)
			requestOptions = ((GlideRequestOptions) getMutableRequestOptions()).diskCacheStrategyOptions(strategy);
		else
			requestOptions = new GlideRequestOptions().applyOptions(requestOptions).diskCacheStrategyOptions(strategy);
		return this;
	}

	public GlideRequest<TranscodeType> dontAnimate(boolean dontAnimate) {
		if (getMutableRequestOptions() instanceof GlideRequestOptions)
			requestOptions = ((GlideRequestOptions) getMutableRequestOptions()).dontAnimateOptions(dontAnimate);
		else 
			requestOptions = new GlideRequestOptions().applyOptions(requestOptions).dontAnimateOptions(dontAnimate);
		return this;
	}

	public GlideRequest<TranscodeType> apply(RequestOptions other) {
		return (GlideRequest<TranscodeType>) super.a(other);
	}

	public GlideRequest<TranscodeType> load(Object model) {
		return (GlideRequest<TranscodeType>) super.a(model);
	}

	public GlideRequest<TranscodeType> copy() {
		return (GlideRequest<TranscodeType>) super.b();
	}
}
