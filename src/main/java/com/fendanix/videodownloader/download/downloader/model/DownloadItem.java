/*
 * Holds one stored download as fixed values that the getters hand back unchanged. getType is the
 * only derived value: it picks the fetch mode from the URL.
 */
package com.fendanix.videodownloader.download.downloader.model;

import java.util.List;

/**
 * A download as stored, read back by DownloadUtils.readItemRow.
 */
public class DownloadItem {
    private final long id;
    private final int state;
    private final String url;
    private final String filePath;
    private final int statusDetail;
    private final long downloadedBytes;
    private final long totalSize;

    /**
     * state is one of the store's codes; enqueue writes 900 for a new download.
     */
    public DownloadItem(long id, int state, String url, String filePath, int percentage, long downloadedBytes, long totalSize,
                        int connections, List<HeaderEntry> headers, int priority, long queuedTime, boolean allowRoaming,
                        String mimeType, int reason) {
        this.id = id;
        this.state = state;
        this.url = url;
        this.filePath = filePath;
        // The percentage argument is kept as statusDetail, which getStatusDetail returns.
        this.statusDetail = percentage;
        this.downloadedBytes = downloadedBytes;
        this.totalSize = totalSize;
    }

    public long getId() {
        return id;
    }

    public int getState() {
        return state;
    }

    public String getUrl() {
        return url;
    }

    public String getFilePath() {
        return filePath;
    }

    /**
     * The percentage downloaded.
     */
    public int getStatusDetail() {
        return statusDetail;
    }

    public long getDownloadedBytes() {
        return downloadedBytes;
    }

    public long getTotalSize() {
        return totalSize;
    }

    /**
     * Returns the same field as getTotalSize.
     */
    public long getTotalBytes() {
        return totalSize;
    }

    /**
     * An HLS playlist link (".m3u8") is fetched segment by segment; anything else is one file.
     */
    public int getType() {
        return (url != null && url.contains(".m3u8") ? DownloadType.M3U8 : DownloadType.FILE).ordinal();
    }
}
