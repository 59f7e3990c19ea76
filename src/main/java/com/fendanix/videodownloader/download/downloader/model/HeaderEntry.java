package com.fendanix.videodownloader.download.downloader.model;

/**
 * One request header stored with a download.
 */
public class HeaderEntry {
    private final String name;
    private final String value;

    public HeaderEntry(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
