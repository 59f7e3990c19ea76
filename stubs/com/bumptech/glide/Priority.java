package com.bumptech.glide;

/**
 * Stand-in for Glide's request priority; a plain value, nothing reads it.
 */
public class Priority {}
