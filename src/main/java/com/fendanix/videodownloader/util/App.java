package com.fendanix.videodownloader.util;

import android.app.Application;

// Initializes the application and registers the activity lifecycle callbacks
public class App extends Application {
    boolean initialized = false;

    @Override
    public void onCreate() {
        super.onCreate();
        // Registered once here, so every activity created afterwards reports its lifecycle events
        // to the counter.
        registerActivityLifecycleCallbacks(DownloadCounter.getInstance());
    }
}
