package com.bumptech.glide.manager;

/**
 * Stand-in for Glide's request tracker; only passed to the request manager, nothing calls it.
 */
public class RequestTracker {}
