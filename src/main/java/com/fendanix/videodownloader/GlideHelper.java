package com.fendanix.videodownloader;

import android.content.Context;

import com.bumptech.glide.Glide;

/**
 * Helper returning the Glide requests factory for a context
 */
public final class GlideHelper {
    /**
     * The cast throws ClassCastException if Glide.with returns a different request manager type.
     */
    public static GlideRequests getRequests(final Context context) {
        return (GlideRequests) Glide.with(context);
    }
}
