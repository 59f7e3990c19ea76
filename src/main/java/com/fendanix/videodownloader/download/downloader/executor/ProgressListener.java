package com.fendanix.videodownloader.download.downloader.executor;

/**
 * Called on whichever thread dispatches the event, often a pool thread, so implementations must
 * not assume the main thread.
 */
public interface ProgressListener {
    /**
     * This method is invoked on three different
     * occasions:
     * <p/>
     * 1. When the download progress updates
     * 2. Periodically to signal that the download is still in progress
     * 3. When the download completes/fails/halts
     *
     * @param downloadId The id of the download
     * @param errorInfo  -1 means no error, any other value is an error code
     */
    void onProgress(long downloadId, int state, int progressPercentage, long bytesDownloaded, long bytesTotal, int errorInfo, String filePath);
}
