package com.bumptech.glide;

import android.content.Context;

/**
 * Stand-in for the Glide singleton: hands out request managers made by the generated app module.
 */
public class Glide {
    private static Glide glide;
    private final GeneratedAppGlideModule module;

    private Glide(GeneratedAppGlideModule module) {
        this.module = module;
    }

    /**
     * A new request manager for the context, made by the generated app module.
     */
    public static RequestManager with(Context context) {
        Glide glide = get();
        return glide.module.build(glide, context);
    }

    // The generated module is found by name, as it is only written into the app at build time
    private static synchronized Glide get() {
        if (glide == null) {
            try {
                glide = new Glide((GeneratedAppGlideModule) Class.forName(
                        "com.bumptech.glide.GeneratedAppGlideModuleImpl").getDeclaredConstructor()
                        .newInstance());
            } catch (ReflectiveOperationException ex) {
                throw new IllegalStateException("GeneratedAppGlideModuleImpl missing", ex);
            }
        }
        return glide;
    }
}
