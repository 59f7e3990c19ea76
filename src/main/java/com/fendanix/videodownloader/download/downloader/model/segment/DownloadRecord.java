package com.fendanix.videodownloader.download.downloader.model.segment;

/**
 * The stored progress of a segmented download: the media playlist it follows, how many parts it
 * has and how many of them, counted in plan order, are finished.
 */
public class DownloadRecord {
    private final long id;
    private final String link;
    private final int totalCount;
    private final int downloadedCount;

    public DownloadRecord(long id, String link, int totalCount, int downloadedCount) {
        this.id = id;
        this.link = link;
        this.totalCount = totalCount;
        this.downloadedCount = downloadedCount;
    }

    public long getId() {
        return id;
    }

    public String getLink() {
        return link;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public int getDownloadedCount() {
        return downloadedCount;
    }
}
