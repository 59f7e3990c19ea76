package com.bumptech.glide.manager;

/**
 * Stand-in for Glide's connectivity monitor; only passed to the request manager, nothing calls it.
 */
public class ConnectivityMonitor {}
