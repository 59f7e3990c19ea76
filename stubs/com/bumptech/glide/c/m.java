package com.bumptech.glide.c;

/**
 * Stand-in for Glide's request tracker under an obfuscated name; only passed to the request manager,
 * nothing calls it.
 */
public class m {}
