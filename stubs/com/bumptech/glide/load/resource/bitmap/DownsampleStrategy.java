package com.bumptech.glide.load.resource.bitmap;

/**
 * Stand-in for Glide's downsample strategy; a plain value kept by the options.
 */
public class DownsampleStrategy {}
