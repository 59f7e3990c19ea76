package com.bumptech.glide.load.engine;

/**
 * Stand-in for Glide's disk cache strategy; a plain value kept by the options.
 */
public class DiskCacheStrategy {}
