package com.bumptech.glide.load;

/**
 * Stand-in for Glide's transformation; a plain value kept by the options, it transforms nothing.
 */
public class Transformation<T> {}
