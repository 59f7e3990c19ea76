package com.fendanix.videodownloader;

import android.graphics.Bitmap;

import com.bumptech.glide.f.e;
import com.bumptech.glide.i;
import com.bumptech.glide.load.d.a.j;
import com.bumptech.glide.load.g;
import com.bumptech.glide.load.h;
import com.bumptech.glide.load.l;

/**
 * Glide request options whose chained calls return GlideRequestOptions
 */

public final class GlideRequestOptions extends e implements Cloneable {

	/**
	 * Each override forwards to a typed method below, and each typed method calls super, never
	 * this. If a typed method called this.a, the pair would recurse without end.
	 */
	@Override
	public e a() {
		return (GlideRequestOptions) this.copyOptions();
	}

	@Override
	public e a(float i) {
		return (GlideRequestOptions) this.sizeMultiplierOptions(i);
	}

	@Override
	public e a(int i, int i1) {
		return (GlideRequestOptions) this.overrideOptions(i, i1);
	}

	@Override
	public e a(e other) {
		return (GlideRequestOptions) this.applyOptions(other);
	}

	@Override
	public e a(i priority) {
		return (GlideRequestOptions) this.priorityOptions(priority);
	}

	@Override
	public e a(j aDownsampleStrategy) {
		return (GlideRequestOptions) this.downsampleOptions(aDownsampleStrategy);
	}

	@Override
	public e a(h h, Object o) {
		return (GlideRequestOptions) this.setOptions(h, o);
	}

	@Override
	public e a(l aBitmapTransformation) {
		return (GlideRequestOptions) this.transformOptions(aBitmapTransformation);
	}

	@Override
	public e a(boolean b) {
		return (GlideRequestOptions) this.skipMemoryCacheOptions(b);
	}

	@Override
	public e b(com.bumptech.glide.load.b.h h) {
		return (GlideRequestOptions) this.diskCacheStrategyOptions(h);
	}

	@Override
	public e b(g g) {
		return (GlideRequestOptions) this.signatureOptions(g);
	}

	@Override
	public e b(Class aClass) {
		return (GlideRequestOptions) this.decodeTypeOptions(aClass);
	}

	@Override
	public e b(boolean b) {
		return (GlideRequestOptions) this.dontAnimateOptions(b);
	}

	/**
	 * This goes through copyOptions instead of Object.clone, so the result is a
	 * GlideRequestOptions built by the base copy.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return (GlideRequestOptions) this.copyOptions();
	}

	@Override
	public e d() {
		return (GlideRequestOptions) this.centerCropOptions();
	}

	@Override
	public e e() {
		return (GlideRequestOptions) this.fitCenterOptions();
	}

	@Override
	public e f() {
		return (GlideRequestOptions) this.centerInsideOptions();
	}

	@Override
	public e g() {
		return (GlideRequestOptions) this.circleCropOptions();
	}

	@Override
	public e h() {
		return (GlideRequestOptions) this.optionalCenterCropOptions();
	}

	// Typed variants of the option methods
	// ------------------------------------
	public final GlideRequestOptions sizeMultiplierOptions(float i) {
		// Every cast here needs the base method to return a GlideRequestOptions instance; any
		// other instance type throws ClassCastException.
		return (GlideRequestOptions) super.a(i);
	}

	public final GlideRequestOptions skipMemoryCacheOptions(boolean b) {
		return (GlideRequestOptions) super.a(b);
	}

	public final GlideRequestOptions diskCacheStrategyOptions(com.bumptech.glide.load.b.h h) {
		return (GlideRequestOptions) super.b(h);
	}

	public final GlideRequestOptions priorityOptions(i priority) {
		return (GlideRequestOptions) super.a(priority);
	}

	public final GlideRequestOptions dontAnimateOptions(boolean b) {
		return (GlideRequestOptions) super.b(b);
	}

	public final GlideRequestOptions overrideOptions(int i, int i1) {
		return (GlideRequestOptions) super.a(i, i1);
	}

	public final GlideRequestOptions signatureOptions(g g) {
		return (GlideRequestOptions) super.b(g);
	}

	public final GlideRequestOptions copyOptions() {
		return (GlideRequestOptions) super.a();
	}

	/**
	 * The type parameter ties the value to the key's type. The raw override a(h, Object) skips
	 * that check.
	 */
	public final <T> GlideRequestOptions setOptions(h<T> h, T o) {
		return (GlideRequestOptions) super.a(h, o);
	}

	public final GlideRequestOptions decodeTypeOptions(Class<?> aClass) {
		return (GlideRequestOptions) super.b(aClass);
	}

	public final GlideRequestOptions downsampleOptions(j aDownsampleStrategy) {
		return (GlideRequestOptions) super.a(aDownsampleStrategy);
	}

	public final GlideRequestOptions centerCropOptions() {
		return (GlideRequestOptions) super.d();
	}

	public final GlideRequestOptions fitCenterOptions() {
		return (GlideRequestOptions) super.e();
	}

	public final GlideRequestOptions centerInsideOptions() {
		return (GlideRequestOptions) super.f();
	}

	/**
	 * The parameter is typed as l<Bitmap>, but the raw override a(l) lets any l through.
	 */
	public final GlideRequestOptions transformOptions(l<Bitmap> allegedTransformation) {
		return (GlideRequestOptions) super.a(allegedTransformation);
	}

	public final GlideRequestOptions applyOptions(e other) {
		return (GlideRequestOptions) super.a(other);
	}

	public final GlideRequestOptions circleCropOptions() {
		return (GlideRequestOptions) super.g();
	}

	public final GlideRequestOptions optionalCenterCropOptions() {
		return (GlideRequestOptions) super.h();
	}

}
