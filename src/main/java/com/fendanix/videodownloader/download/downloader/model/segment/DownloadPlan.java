package com.fendanix.videodownloader.download.downloader.model.segment;

import java.util.List;

/**
 * A media playlist's URL and its segments in playlist order.
 */
public class DownloadPlan {
    private final String link;
    private final List<FileRange> ranges;

    public DownloadPlan(String link, List<FileRange> ranges) {
        this.link = link;
        this.ranges = ranges;
    }

    public String getLink() {
        return link;
    }

    public List<FileRange> getRanges() {
        return ranges;
    }
}
