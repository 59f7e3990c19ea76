/*
 * Runs one chunk of a segmented download on behalf of a parent SegmentedDownloader, reusing the
 * byte-copy loop of DownloadWorker under the parent's download id. It takes its pause or stop
 * state from the parent, so a pause or stop set on the parent decides how this chunk's errors are
 * handled. Byte ranges are not stored, and the file and finish hooks do nothing. When the chunk
 * reaches 100% it stores chunkIndex and chunkCount in the store as the parent's progress. Other
 * progress is sent to the parent only for some states and chunk indices.
 */
package com.fendanix.videodownloader.download.downloader.core;

import com.fendanix.videodownloader.download.downloader.provider.DownloadManagerProvider;

public class ChunkedDownloadWorker extends DownloadWorker {

    private int chunkIndex = 0;
    private int chunkCount = 0;
    private SegmentedDownloader parent;

    /**
     * The id given to the base class is the parent's id, so every store update and event from this
     * chunk is filed under the parent download.
     */
    ChunkedDownloadWorker(int chunkIndex, String url, String filePath, long bytesTotal, long parentDownloadId, int chunkCount, DownloadManagerProvider store, SegmentedDownloader parent) {
        super(parentDownloadId, url, filePath, bytesTotal);
        this.chunkIndex = chunkIndex;
        this.chunkCount = chunkCount;
        // The four-argument base constructor leaves store unset, so it is set here; without it
        // every getStore() call in the inherited code would return null.
        this.store = store;
        this.parent = parent;
    }

    @Override
    protected int getState() {
        // handleError switches on this value, so a pause (1) or stop (2) set on the parent applies
        // to every chunk.
        return parent.getState();
    }

    @Override
    protected boolean recordProgress(long id, int state, int errorInfo) {
        // State 903 is reported as stored without writing it, so run() still calls notifyProgress
        // for it.
        switch (state) {
            case 903:
                return true;
            default:
                return super.recordProgress(id, state, errorInfo);
        }
    }

    @Override
    protected void notifyProgress(long id, int state, int progressPercentage, long bytesDownloaded, long bytesTotal, int errorInfo) {
        // Progress is measured in chunks: the stored range becomes chunkIndex of chunkCount, not a
        // byte count.
        if (progressPercentage == 100) {
            getStore().updateSegmentIndex(id, chunkIndex);
            getStore().updateRange(id, chunkIndex, chunkCount);

            // Only even indices report to the parent, so chunks 0, 2 and 4 send an event and
            // chunks 1, 3 and 5 only update the store.
            if (chunkIndex % 2 == 0) {
                parent.notifyProgress(id, 901,
                        DownloadUtils.percentOf(chunkIndex, chunkCount), chunkIndex, chunkCount, errorInfo);
            }

        } else {
            // States 901 and 903 below 100% are dropped; any other state, such as an error, is
            // passed to the parent with the chunk-based percentage.
            switch (state) {
                case 903:
                case 901:
                    break;
                default:
                    parent.notifyProgress(id, state, DownloadUtils.percentOf(chunkIndex, chunkCount), chunkIndex, chunkCount, errorInfo);
                    break;
            }
        }
    }

    /**
     * Returning true without writing keeps the chunk-based range stored on completion from being
     * overwritten with this chunk's byte counts.
     */
    @Override
    protected boolean recordRange(long id, long bytesDownloaded, long bytesTotal) {
        // not required here
        return true;
    }

    /**
     * A stop therefore removes neither the parent's record nor this chunk's file.
     */
    @Override
    protected void deleteFile() {
        // not required here
    }

    @Override
    protected void onFinish() {
        // not required here
    }
}
