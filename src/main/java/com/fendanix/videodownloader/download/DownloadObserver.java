package com.fendanix.videodownloader.download;

/**
 * Actions a download row asks of the screen that shows it. Both download tabs implement it.
 */
public interface DownloadObserver {
    void deleteDownload(long id);

    void completeDownload(long id, boolean showNotification);

    /**
     * Starts the download again (the row's Retry button).
     */
    void retryDownload(long id);
}
