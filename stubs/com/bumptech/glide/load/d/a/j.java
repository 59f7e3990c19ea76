package com.bumptech.glide.load.d.a;

/**
 * Stand-in for Glide's downsample strategy under an obfuscated name; a plain value kept by the
 * options.
 */
public class j {}
