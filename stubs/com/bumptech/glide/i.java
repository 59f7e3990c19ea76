package com.bumptech.glide;

/**
 * Stand-in for Glide's request priority under an obfuscated name; a plain value, nothing reads it.
 */
public class i {}
