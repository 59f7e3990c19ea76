package com.fendanix.videodownloader.download.downloader.executor;

import android.content.Context;
import android.util.Log;

import com.fendanix.videodownloader.download.downloader.core.DownloadWorker;
import com.fendanix.videodownloader.download.downloader.core.SegmentedDownloader;
import com.fendanix.videodownloader.download.downloader.model.DownloadItem;
import com.fendanix.videodownloader.download.downloader.model.DownloadType;

import java.lang.ref.WeakReference;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * This class represents each download, handling events
 * related to the actual download as well as propagating
 * download progress notifications to a registered listener.
 */
public class DownloadTask implements CancellableCallable {

    private DownloadWorker worker;
    private DownloadItem config;
    private AtomicBoolean started;
    /**
     * Weak reference: once the executor is collected, events are dropped rather than keeping it
     * alive.
     */
    private WeakReference<BackgroundExecutor> listener;

    public DownloadTask(Context context, DownloadItem config, BackgroundExecutor listener) {
        this.started = new AtomicBoolean();
        this.config = config;

        // M3U8 items get the segmented worker; every other type uses the plain one.
        if(DownloadType.M3U8.ordinal() == config.getType()) {
            this.worker = new SegmentedDownloader(config, context, this);
        } else {
            this.worker = new DownloadWorker(config, context, this);
        }

        this.listener = new WeakReference<BackgroundExecutor>(listener);
    }

    @Override
    public Object call() throws Exception {
        try {
            // Set before run so cancelDownload can tell whether the worker ever started.
            this.started.set(true);
            worker.run();
        } catch (Exception e) {
            Log.d("exception", String.valueOf(e.getMessage()));
        }
        return null;
    }

    public void dispatchEvent(long downloadId, int event, int progressPercentage, long bytesDownloaded, long total, int error, String filePath) {
        if (listener.get() != null) {
            listener.get().dispatchEvent(downloadId, event, progressPercentage, bytesDownloaded, total, error, filePath);
        }
    }


    /**
     * Pause the not yet started or already running download
     */
    public void pause() {
        // The state must be set before cancel, because handleError reads it when the cancellation
        // exception arrives and picks the pause event from it.
        worker.setState(1);
        worker.cancel();
    }

    /**
     * Stops the not yet started or already running download
     */
    public void stop() {
        // Same order as pause; state 2 makes handleError delete the file.
        worker.setState(2);
        worker.cancel();
    }

    /**
     * Cancel the already running download
     */
    public void cancelDownload() {
        worker.cancel();

        // cleanly notify if the download
        // has not started (yet)
        if (!started.get()) {
            worker.notifyStopped();
        }
    }

    /**
     * @return A special future that will allow us to pause and stop downloads
     */
    @Override
    public RunnableFuture newFutureTask() {
        return new ControllableFuture(this) {

            @Override
            public boolean cancel(boolean mayInterruptIfRunning) {
                cancelDownload();
                return super.cancel(mayInterruptIfRunning);
            }

            @Override
            public void pause() {
                // super.cancel bypasses the overridden cancel, so cancelDownload is not called;
                // the worker state carries the pause instead.
                DownloadTask.this.pause();
                super.cancel(true);
            }

            @Override
            public boolean stop() {
                DownloadTask.this.stop();
                super.cancel(true);
                // True only if call() had begun before the stop.
                return DownloadTask.this.started.get();
            }
        };
    }
}
