package com.fendanix.videodownloader.download.downloader.core;

/**
 * Turns the message of the exception that ended a download into the error code stored with it.
 * DownloadWorker.isRetryableCode treats -103, -104 and -118 as a pause rather than a failure.
 */
public class ErrorMapper {

    static final int CANCELLED = -118;
    static final int READ_TIMEOUT = -103;
    static final int CONNECT_TIMEOUT = -104;
    static final int SERVER_ERROR = -105;
    static final int UNKNOWN = -100;

    /**
     * Examples: "DIE" gives -118, "connect timed out" -104, "timeout" or "Read timed out" -103,
     * "SSRV:404" -105, and null or any other message -100.
     */
    public static int toErrorCode(String message) {
        if (message == null) return UNKNOWN;
        if (message.equals("DIE")) return CANCELLED;
        // SocketTimeoutException messages
        if (message.equals("connect timed out")) return CONNECT_TIMEOUT;
        if (message.equals("timeout") || message.equals("Read timed out")) return READ_TIMEOUT;
        // DownloadWorker's message for a reply other than 200, 202 or 206
        if (message.startsWith("SSRV:")) return SERVER_ERROR;
        return UNKNOWN;
    }
}
