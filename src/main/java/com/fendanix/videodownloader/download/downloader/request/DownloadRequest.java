package com.fendanix.videodownloader.download.downloader.request;

import java.io.File;

/**
 * A download to store: the link to fetch and the file it is saved to.
 */
public class DownloadRequest {
    private final String url;
    private final String directory;
    private final String uniqueName;
    private final String fileName;

    /**
     * url is the link to download; callers pass it where a title would go, since items carry none.
     * uniqueName is the name in directory the file is saved under, fileName the name it came from.
     */
    public DownloadRequest(String url, String directory, String uniqueName, String fileName) {
        this.url = url;
        this.directory = directory;
        this.uniqueName = uniqueName;
        this.fileName = fileName;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Example: directory "/sdcard/Download" and unique name "v_1.mp4" give
     * "/sdcard/Download/v_1.mp4".
     */
    public String getFilePath() {
        return new File(directory, uniqueName).getPath();
    }
}
