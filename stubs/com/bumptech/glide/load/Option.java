package com.bumptech.glide.load;

/**
 * Stand-in for Glide's option key; T is the type of the value set for it.
 */
public class Option<T> {}
