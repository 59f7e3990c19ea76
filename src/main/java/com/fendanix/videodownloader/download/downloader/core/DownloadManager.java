/*
 * Holds the single, lazily created DownloadManager, which gives callers the shared download store
 * and the shared BackgroundExecutor. The store is built from the application context, so the
 * instance does not keep a reference to a caller's activity or service.
 */
package com.fendanix.videodownloader.download.downloader.core;

import android.content.Context;

import com.fendanix.videodownloader.download.downloader.executor.BackgroundExecutor;
import com.fendanix.videodownloader.download.downloader.provider.DownloadManagerProvider;

public class DownloadManager {
    private static volatile DownloadManager instance;
    private BackgroundExecutor executor;
    private DownloadManagerProvider store;

    private DownloadManager(Context context) {
        this.store = DownloadManagerProvider.getInstance(context.getApplicationContext());
        this.executor = BackgroundExecutor.getInstance();
    }

    /**
     * Uses double-checked locking on the volatile field. Only the first call's context is used;
     * the context passed on later calls is ignored.
     */
    public static DownloadManager getInstance(Context context) {
        if (instance != null) {
            return instance;
        }

        synchronized (DownloadManager.class) {
            if (instance == null) {
                instance = new DownloadManager(context);
            }
        }

        return instance;
    }

    public DownloadManagerProvider getStore() {
        return store;
    }

    public BackgroundExecutor getExecutor() {
        return executor;
    }
}
