/*
 * Extends Glide's RequestOptions so that option calls yield a GlideRequestOptions. Each public
 * override of a RequestOptions method forwards to a final typed method named with an Options
 * suffix. The typed method calls the superclass version and casts its result, so chains started
 * from either name keep the subtype. GlideRequest and GlideRequests build instances of this class
 * to hold or change options, wrapping foreign options with applyOptions.
 */
package com.fendanix.videodownloader;

import android.graphics.Bitmap;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.RequestOptions;

/**
 * Glide request options whose chained calls return GlideRequestOptions
 */

public final class GlideRequestOptions extends RequestOptions implements Cloneable {

	/**
	 * Each override forwards to a typed method below, and each typed method calls super, never
	 * this. If a typed method called the override through this, the pair would recurse without end.
	 */
	@Override
	public RequestOptions a() {
		// a() forwards to copyOptions, which casts the superclass's a() result; clone below takes
		// the same route.
		return this.copyOptions();
	}

	@Override
	public RequestOptions sizeMultiplier(float sizeMultiplier) {
		return this.sizeMultiplierOptions(sizeMultiplier);
	}

	@Override
	public RequestOptions override(int width, int height) {
		// This and the other overrides keep the RequestOptions return type that the superclass
		// signature requires, yet the object they return is the one produced by the typed method.
		return this.overrideOptions(width, height);
	}

	@Override
	public RequestOptions apply(RequestOptions other) {
		return this.applyOptions(other);
	}

	@Override
	public RequestOptions priority(Priority priority) {
		return this.priorityOptions(priority);
	}

	@Override
	public RequestOptions downsample(DownsampleStrategy strategy) {
		return this.downsampleOptions(strategy);
	}

	@Override
	public RequestOptions set(Option option, Object value) {
		return this.setOptions(option, value);
	}

	@Override
	public RequestOptions transform(Transformation transformation) {
		return this.transformOptions(transformation);
	}

	@Override
	public RequestOptions skipMemoryCache(boolean skip) {
		return this.skipMemoryCacheOptions(skip);
	}

	@Override
	public RequestOptions diskCacheStrategy(DiskCacheStrategy strategy) {
		return this.diskCacheStrategyOptions(strategy);
	}

	@Override
	public RequestOptions signature(Key signature) {
		return this.signatureOptions(signature);
	}

	@Override
	public RequestOptions decode(Class resourceClass) {
		return this.decodeTypeOptions(resourceClass);
	}

	@Override
	public RequestOptions dontAnimate(boolean dontAnimate) {
		return this.dontAnimateOptions(dontAnimate);
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// The result comes from copyOptions rather than Object.clone, and that path declares no
		// checked exception, so CloneNotSupportedException is declared here but never thrown.
		return this.copyOptions();
	}

	@Override
	public RequestOptions centerCrop() {
		return this.centerCropOptions();
	}

	@Override
	public RequestOptions fitCenter() {
		return this.fitCenterOptions();
	}

	@Override
	public RequestOptions centerInside() {
		return this.centerInsideOptions();
	}

	@Override
	public RequestOptions circleCrop() {
		return this.circleCropOptions();
	}

	@Override
	public RequestOptions optionalCenterCrop() {
		return this.optionalCenterCropOptions();
	}

	// Typed variants of the option methods
	// ------------------------------------
	public final GlideRequestOptions sizeMultiplierOptions(float sizeMultiplier) {
		// Every typed method has this shape: call super, then cast. The cast throws
		// ClassCastException if the superclass returns an object that is not a
		// GlideRequestOptions.
		return (GlideRequestOptions) super.sizeMultiplier(sizeMultiplier);
	}

	public final GlideRequestOptions skipMemoryCacheOptions(boolean skip) {
		return (GlideRequestOptions) super.skipMemoryCache(skip);
	}

	public final GlideRequestOptions diskCacheStrategyOptions(DiskCacheStrategy strategy) {
		// GlideRequest.diskCacheStrategy calls this directly on its options, after wrapping them
		// if needed.
		return (GlideRequestOptions) super.diskCacheStrategy(strategy);
	}

	public final GlideRequestOptions priorityOptions(Priority priority) {
		return (GlideRequestOptions) super.priority(priority);
	}

	/**
	 * GlideRequest.dontAnimate reaches this method the same way.
	 */
	public final GlideRequestOptions dontAnimateOptions(boolean dontAnimate) {
		return (GlideRequestOptions) super.dontAnimate(dontAnimate);
	}

	public final GlideRequestOptions overrideOptions(int width, int height) {
		return (GlideRequestOptions) super.override(width, height);
	}

	public final GlideRequestOptions signatureOptions(Key signature) {
		return (GlideRequestOptions) super.signature(signature);
	}

	public final GlideRequestOptions copyOptions() {
		return (GlideRequestOptions) super.a();
	}

	/**
	 * The type parameter ties the value to the key's type. The raw override set(Option, Object)
	 * skips that check.
	 */
	public final <T> GlideRequestOptions setOptions(Option<T> option, T value) {
		return (GlideRequestOptions) super.set(option, value);
	}

	public final GlideRequestOptions decodeTypeOptions(Class<?> resourceClass) {
		return (GlideRequestOptions) super.decode(resourceClass);
	}

	public final GlideRequestOptions downsampleOptions(DownsampleStrategy strategy) {
		return (GlideRequestOptions) super.downsample(strategy);
	}

	public final GlideRequestOptions centerCropOptions() {
		return (GlideRequestOptions) super.centerCrop();
	}

	public final GlideRequestOptions fitCenterOptions() {
		return (GlideRequestOptions) super.fitCenter();
	}

	public final GlideRequestOptions centerInsideOptions() {
		return (GlideRequestOptions) super.centerInside();
	}

	/**
	 * The parameter is typed as Transformation<Bitmap>, but the raw override transform(Transformation)
	 * lets any transformation through.
	 */
	public final GlideRequestOptions transformOptions(Transformation<Bitmap> allegedTransformation) {
		return (GlideRequestOptions) super.transform(allegedTransformation);
	}

	public final GlideRequestOptions applyOptions(RequestOptions other) {
		// GlideRequest and GlideRequests call this on a new instance to turn any RequestOptions
		// into a GlideRequestOptions.
		return (GlideRequestOptions) super.apply(other);
	}

	public final GlideRequestOptions circleCropOptions() {
		return (GlideRequestOptions) super.circleCrop();
	}

	/**
	 * A RequestOptions method that lacks both an override above and a typed variant here returns
	 * the plain RequestOptions type, so chains through it lose the subtype.
	 */
	public final GlideRequestOptions optionalCenterCropOptions() {
		return (GlideRequestOptions) super.optionalCenterCrop();
	}

}
