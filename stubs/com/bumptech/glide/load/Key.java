package com.bumptech.glide.load;

/**
 * Stand-in for Glide's signature key; a plain value kept by the options.
 */
public class Key {}
