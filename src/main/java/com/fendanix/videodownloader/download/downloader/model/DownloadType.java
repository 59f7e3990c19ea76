package com.fendanix.videodownloader.download.downloader.model;

/**
 * How a stored download is fetched: FILE in one request, M3U8 as the segments of an HLS playlist.
 * Items report it as the ordinal.
 */
public enum DownloadType {
    FILE, M3U8
}
