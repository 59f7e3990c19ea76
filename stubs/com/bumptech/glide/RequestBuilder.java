package com.bumptech.glide;

import android.content.Context;

import com.bumptech.glide.request.RequestOptions;

/**
 * Stand-in for Glide's request builder: keeps the model and the options of a request, loads
 * nothing. apply, load and clone keep their obfuscated names a(RequestOptions), a(Object) and b(),
 * because the app's GlideRequest declares typed methods of its own under the real names.
 */
public class RequestBuilder<T> implements Cloneable {
    // The options; subclasses replace them directly
    protected RequestOptions requestOptions;
    private Object model;

    /**
     * Starts with a copy of the request manager's default options.
     */
    public RequestBuilder(Glide glide, RequestManager requestManager, Class<T> transcodeClass, Context context) {
        requestOptions = requestManager.defaultOptions.a();
    }

    public RequestOptions getMutableRequestOptions() {
        return requestOptions;
    }

    // apply
    public RequestBuilder<T> a(RequestOptions options) {
        requestOptions.apply(options);
        return this;
    }

    // load
    public RequestBuilder<T> a(Object model) {
        this.model = model;
        return this;
    }

    /**
     * clone: a copy with its own options. Object.clone keeps the runtime class, and it is called as
     * super.clone so a subclass's clone() that copies through here does not recurse.
     */
    @SuppressWarnings("unchecked")
    public RequestBuilder<T> b() {
        try {
            RequestBuilder<T> copy = (RequestBuilder<T>) super.clone();
            copy.requestOptions = requestOptions.a();
            return copy;
        } catch (CloneNotSupportedException ex) {
            throw new AssertionError(ex);
        }
    }
}
