package com.bumptech.glide.load;

/**
 * Stand-in for Glide's signature key under an obfuscated name; a plain value kept by the options.
 */
public class g {}
