package com.fendanix.videodownloader;

import android.content.Context;

import com.bumptech.glide.e_2;
import com.bumptech.glide.f.e;
import com.bumptech.glide.k;
import com.bumptech.glide.l;
import com.bumptech.glide.load.b.h;

/**
 * Request created by {@link GlideRequests} whose chained calls return GlideRequest
 * 
 * @param <TranscodeType>
 *            The type of resource that the request delivers.
 */
public class GlideRequest<TranscodeType> extends k<TranscodeType> implements Cloneable{

	/**
	 * Overrides forward to typed methods that call super. Routing a typed method back through
	 * this.a would recurse.
	 */
	@Override
	public k a(e other) {
		return apply(other);
	}

	@Override
	public k a(Object o) {
		return load(o);
	}

	@Override
	public k b() {
		return copy();
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return copy();
	}

	GlideRequest(e_2 glide, l requestManager, Class<TranscodeType> transcodeClass, Context context) {
		super(glide, requestManager, transcodeClass, context);
	}

	/**
	 * Options that are not GlideRequestOptions are first merged into a fresh GlideRequestOptions,
	 * so earlier settings survive and later calls skip the wrap.
	 */
	public GlideRequest<TranscodeType> diskCacheStrategy(h h) {
		if (a() instanceof GlideRequestOptions)
			b = ((GlideRequestOptions) a()).diskCacheStrategyOptions(h);
		else
			b = new GlideRequestOptions().applyOptions(b).diskCacheStrategyOptions(h);
		return this;
	}

	/**
	 * The parameter b shadows the field b, so this.b is required to reach the field.
	 */
	public GlideRequest<TranscodeType> dontAnimate(boolean b) {
		if (a() instanceof GlideRequestOptions)
			this.b = ((GlideRequestOptions) a()).dontAnimateOptions(b);
		else 
			this.b = new GlideRequestOptions().applyOptions(this.b).dontAnimateOptions(b);
		return this;
	}

	public GlideRequest<TranscodeType> apply(e other) {
		return (GlideRequest<TranscodeType>) super.a(other);
	}

	public GlideRequest<TranscodeType> load(Object o) {
		return (GlideRequest<TranscodeType>) super.a(o);
	}

	public GlideRequest<TranscodeType> copy() {
		return (GlideRequest<TranscodeType>) super.b();
	}
}
