package com.bumptech.glide.load.b;

/**
 * Stand-in for Glide's disk cache strategy under an obfuscated name; a plain value kept by the
 * options.
 */
public class h {}
