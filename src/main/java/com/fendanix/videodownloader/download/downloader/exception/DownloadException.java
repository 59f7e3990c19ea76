package com.fendanix.videodownloader.download.downloader.exception;

/**
 * Unchecked, so a worker can throw it from any check without a throws clause. The message is what
 * ErrorMapper reads; the code is the error it stands for, such as -118 for a cancel ("DIE").
 */
public class DownloadException extends RuntimeException {
    private final int code;

    public DownloadException(String message, int code) {
        super(message);
        this.code = code;
    }
}
