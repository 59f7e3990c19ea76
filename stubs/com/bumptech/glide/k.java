package com.bumptech.glide;

import android.content.Context;

import com.bumptech.glide.f.e;

/**
 * Stand-in for Glide's request under an obfuscated name: keeps the model and the options of a
 * request, loads nothing.
 */
public class k<T> implements Cloneable {
    // The options; subclasses replace them directly
    protected e b;
    private Object model;

    /**
     * Starts with a copy of the request manager's default options.
     */
    public k(e_2 glide, l requestManager, Class<T> transcodeClass, Context context) {
        b = requestManager.defaultOptions.a();
    }

    public e a() {
        return b;
    }

    public k<T> a(e options) {
        b.a(options);
        return this;
    }

    public k<T> a(Object model) {
        this.model = model;
        return this;
    }

    /**
     * Copy with its own options. Object.clone keeps the runtime class, and it is called as
     * super.clone so a subclass's clone() that copies through here does not recurse.
     */
    @SuppressWarnings("unchecked")
    public k<T> b() {
        try {
            k<T> copy = (k<T>) super.clone();
            copy.b = b.a();
            return copy;
        } catch (CloneNotSupportedException ex) {
            throw new AssertionError(ex);
        }
    }
}
