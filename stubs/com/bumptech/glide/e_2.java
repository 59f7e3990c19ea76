package com.bumptech.glide;

import android.content.Context;

/**
 * Stand-in for the Glide singleton under an obfuscated name: hands out request managers made by
 * the generated app module.
 */
public class e_2 {
    private static e_2 glide;
    private final GeneratedAppGlideModule module;

    private e_2(GeneratedAppGlideModule module) {
        this.module = module;
    }

    /**
     * A new request manager for the context, made by the generated app module.
     */
    public static l b(Context context) {
        e_2 glide = get();
        return glide.module.a(glide, context);
    }

    // The generated module is found by name, as it is only written into the app at build time
    private static synchronized e_2 get() {
        if (glide == null) {
            try {
                glide = new e_2((GeneratedAppGlideModule) Class.forName(
                        "com.bumptech.glide.GeneratedAppGlideModuleImpl").getDeclaredConstructor()
                        .newInstance());
            } catch (ReflectiveOperationException ex) {
                throw new IllegalStateException("GeneratedAppGlideModuleImpl missing", ex);
            }
        }
        return glide;
    }
}
