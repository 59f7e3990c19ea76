package com.bumptech.glide.d;

/**
 * Stand-in for Glide's app module base under an obfuscated name; the app module extends it and adds
 * nothing.
 */
public abstract class a {}
