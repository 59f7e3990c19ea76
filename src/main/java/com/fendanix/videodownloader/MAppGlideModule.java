package com.fendanix.videodownloader;

import com.bumptech.glide.d.a;

/**
 * Application Glide module
 */

public final class MAppGlideModule extends a {}
