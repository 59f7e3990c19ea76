package com.fendanix.videodownloader;

import android.content.Context;

import com.bumptech.glide.e_2;

/**
 * Helper returning the Glide requests factory for a context
 */
public final class GlideHelper {
    /**
     * The cast throws ClassCastException if e_2.b returns a different request manager type.
     */
    public static GlideRequests getRequests(final Context context) {
        return (GlideRequests) e_2.b(context);
    }
}
