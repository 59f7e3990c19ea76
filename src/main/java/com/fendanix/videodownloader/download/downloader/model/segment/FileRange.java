package com.fendanix.videodownloader.download.downloader.model.segment;

import android.net.Uri;

/**
 * One segment of a plan, its URI as the playlist writes it (often relative to the playlist).
 */
public class FileRange {
    private final Uri uri;

    public FileRange(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }
}
