package com.bumptech.glide.load;

/**
 * Stand-in for Glide's option key under an obfuscated name; T is the type of the value set for it.
 */
public class h<T> {}
