package com.bumptech.glide.load;

/**
 * Stand-in for Glide's transformation under an obfuscated name; a plain value kept by the options,
 * it transforms nothing.
 */
public class l<T> {}
