package com.bumptech.glide.module;

/**
 * Stand-in for Glide's app module base; the app module extends it and adds nothing.
 */
public abstract class AppGlideModule {}
