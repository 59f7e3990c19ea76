package com.fendanix.videodownloader;

import com.bumptech.glide.module.AppGlideModule;

/**
 * Application Glide module
 */

public final class MAppGlideModule extends AppGlideModule {}
