package com.fendanix.videodownloader.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Counts the live activities (created and not yet destroyed), so the download service can tell
 * whether the app still shows anything. App registers the single instance.
 */
public class DownloadCounter implements Application.ActivityLifecycleCallbacks {
    private static final DownloadCounter instance = new DownloadCounter();
    /**
     * Changed on the main thread, read on the service's handler thread.
     */
    private volatile int activeCount = 0;

    private DownloadCounter() {
    }

    public static DownloadCounter getInstance() {
        return instance;
    }

    public int getActiveCount() {
        return activeCount;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activeCount++;
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        activeCount--;
    }
}
