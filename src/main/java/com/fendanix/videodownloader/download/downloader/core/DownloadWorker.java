/*
 * Downloads one URL into a local file over HTTP, resuming from the file's current length by
 * sending a Range header. It appends at that offset when the server answers 206 and writes from
 * byte 0 on any other accepted reply. Progress goes two ways: it is stored through recordRange and
 * recordProgress, and it is sent to the weakly held DownloadTask through notifyProgress, at most
 * once per progressInterval while reading. Cancellation is a volatile flag that checkCancelled
 * turns into a DownloadException. handleError then picks the final state from the value given to
 * setState before cancel(). Subclasses change behavior by overriding the protected hooks.
 */
package com.fendanix.videodownloader.download.downloader.core;

import android.content.Context;
import android.util.Log;

import com.fendanix.videodownloader.download.downloader.exception.DownloadException;
import com.fendanix.videodownloader.download.downloader.executor.DownloadTask;
import com.fendanix.videodownloader.download.downloader.model.DownloadItem;
import com.fendanix.videodownloader.download.downloader.provider.DownloadManagerProvider;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadWorker {

    protected final long id;
    protected final String url;
    protected final String filePath;
    /**
     * This is the minimum gap between two progress reports, checked against System.nanoTime
     * readings through DownloadUtils.hasElapsed.
     */
    protected final long progressInterval = 3000L;
    /**
     * The worker does not keep its task alive; get() may return null, so every use checks it
     * first.
     */
    protected WeakReference<DownloadTask> listener;
    protected DownloadManagerProvider store;
    protected int progressPercent;
    protected long downloadedBytes;
    protected long totalSize;
    private HttpURLConnection connection;
    private BufferedInputStream inputStream;
    private RandomAccessFile outputFile;
    /**
     * cancel() is called from other threads and the read loop polls this flag, so the write must
     * be visible without locking.
     */
    protected volatile boolean cancelled = false;
    /**
     * The value stays 0 unless setState is called; handleError treats any value other than 1 and 2
     * as a plain failure.
     */
    private int state = 0;

    /**
     * This constructor sets neither store nor listener, so getStore and notifyProgress rely on a
     * subclass to supply them.
     */
    public DownloadWorker(long id, String url, String filePath, long totalSize) {
        this.id = id;
        this.url = url;
        this.filePath = filePath;
        this.totalSize = totalSize;
    }

    public DownloadWorker(DownloadItem config, Context context, DownloadTask listener) {
        this.id = config.getId();
        this.url = config.getUrl();
        this.filePath = config.getFilePath();
        this.totalSize = config.getTotalSize();
        this.store = DownloadManagerProvider.getInstance(context);
        this.listener = new WeakReference<DownloadTask>(listener);
    }

    protected DownloadManagerProvider getStore() {
        return this.store;
    }

    public void run() throws Exception {
        try {
            openConnection();
            DownloadUtils.prepareFile(filePath);

            // Bytes already on disk are the resume offset: with 1,000 bytes on disk the request
            // asks for "bytes=1000-".
            downloadedBytes = DownloadUtils.getFileLength(filePath);
            progressPercent = DownloadUtils.percentOf(downloadedBytes, totalSize);
            recordRange(id, downloadedBytes, totalSize);

            connection.setRequestProperty("Range", "bytes=" + downloadedBytes + "-");
            if (checkCancelled()) {
                throw new DownloadException("DIE", ErrorMapper.CANCELLED);
            }

            connection.connect();
            final int responseCode = connection.getResponseCode();
            // Only 200, 202 and 206 pass. Any other code fails with a message starting "SSRV:",
            // which handleError converts to an error code.
            if (!isSuccessCode(responseCode)) {
                throw new IllegalStateException("SSRV:" + responseCode);
            }

            if (checkCancelled()) {
                throw new DownloadException("DIE", ErrorMapper.CANCELLED);
            }
            // A full reply (not 206) starts again from the first byte.
            if (responseCode != HttpURLConnection.HTTP_PARTIAL) {
                downloadedBytes = 0;
            }
            // A total below 1 means the size is unknown. readContentLength adds the remaining
            // length to the offset: a 1,000-byte offset plus a Content-Length of 4,000 gives
            // 5,000.
            if (totalSize < 1) {
                // if 'Content-Length' is missing, allow download to continue if the code is 2XX
                readContentLength();
                recordRange(id, downloadedBytes, totalSize);
                progressPercent = DownloadUtils.percentOf(downloadedBytes, totalSize);
            }

            // Mode "rw" opens the file without truncating it, so on a 206 reply the bytes before
            // the offset are kept.
            outputFile = new RandomAccessFile(filePath, "rw");
            if (responseCode == HttpURLConnection.HTTP_PARTIAL) {
                outputFile.seek(downloadedBytes);
            } else {
                outputFile.seek(0);
            }
            inputStream = new BufferedInputStream(connection.getInputStream());

            // State 901 is stored before reading starts, but the listener is not told until the
            // first throttled report.
            recordProgress(id, 901, -1);
            readStream();

            recordRange(id, downloadedBytes, totalSize);
            if (checkCancelled()) {
                throw new DownloadException("DIE", ErrorMapper.CANCELLED);
            }

            // If the size is still unknown (-1), this test always passes, and the final size
            // becomes the file's length on disk.
            if (downloadedBytes >= totalSize && !checkCancelled()) {
                if (totalSize < 1) {
                    totalSize = DownloadUtils.getFileLength(filePath);
                    recordRange(id, downloadedBytes, totalSize);
                    progressPercent = DownloadUtils.percentOf(downloadedBytes, totalSize);
                } else {
                    progressPercent = DownloadUtils.percentOf(downloadedBytes, totalSize);
                }

                // The listener hears the final state only when the store reports that the update
                // succeeded.
                if (recordProgress(id, 903, -1)) {
                    notifyProgress(id, 903, progressPercent, downloadedBytes, totalSize, -1);
                }
            }
        } catch (Exception e) {
            Log.d("Exception1", "exception");
            // The final state is recorded before the exception is rethrown, so the store is up to
            // date before DownloadTask.call sees the failure.
            handleError(e.getMessage());
            throw e;
        } finally {
            // always close all streams here
            closeStreams();
            // onFinish runs after the streams are closed, on both success and failure.
            onFinish();
        }
    }

    private void handleError(String exceptionMessage) {
        int errorCode = ErrorMapper.toErrorCode(exceptionMessage);

        // state 1 is set when pausing, state 2 when stopping
        switch (getState()) {
            case 1:
                if (recordProgress(id, 902, -1)) {
                    notifyProgress(id, 902, progressPercent, downloadedBytes, totalSize, -1);
                }
                break;

            case 2:
                if (recordProgress(id, 905, -1)) {
                    notifyProgress(id, 905, progressPercent, downloadedBytes, totalSize, -1);
                }
                deleteFile();
                break;

            default:
                // A cancel with neither pause nor stop set, as from cancelDownload, maps to
                // CANCELLED and so ends as 902 like a timeout.
                if (isRetryableCode(errorCode)) {
                    if (recordProgress(id, 902, -1)) {
                        notifyProgress(id, 902, progressPercent, downloadedBytes, totalSize, -1);
                    }
                } else {
                    if (recordProgress(id, 904, errorCode)) {
                        notifyProgress(id, 904, progressPercent, downloadedBytes, totalSize, errorCode);
                    }
                }
                break;
        }
    }

    public void setState(int state) {
        this.state = state;
    }

    protected int getState() {
        return this.state;
    }

    protected void deleteFile() {
        try {
            // The file is removed only when the store confirms it deleted the record. Errors are
            // swallowed so that handleError can finish.
            if (getStore().deleteDownload(id)) {
                DownloadUtils.deleteFile(filePath);
            }
        } catch (Throwable e) {
        }
    }

    /**
     * The boolean result decides whether the matching notifyProgress call is made.
     */
    protected boolean recordProgress(long id, int state, int errorInfo) {
        return getStore().updateState(id, state, errorInfo);
    }

    protected boolean recordRange(long id, long bytesDownloaded, long bytesTotal) {
        return getStore().updateRange(id, bytesDownloaded, bytesTotal);
    }

    /**
     * Nothing is recorded when the task has already been collected, because the 902 update sits
     * inside the null check.
     */
    public void notifyStopped() {
        if (listener.get() != null) {
            recordProgress(id, 902, -1);
            listener.get().dispatchEvent(id, 902, progressPercent, downloadedBytes, totalSize, -1, filePath);
        }
    }

    protected void notifyProgress(long id, int state, int progressPercentage, long bytesDownloaded, long bytesTotal, int errorInfo) {
        if (listener.get() != null) {
            listener.get().dispatchEvent(id, state, progressPercentage, bytesDownloaded, bytesTotal, errorInfo, filePath);
        }
    }

    private void openConnection() throws IOException {
        connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("GET");
        // Both timeouts are in milliseconds: 20 s between reads and 15 s to connect.
        connection.setReadTimeout(20000);
        connection.setConnectTimeout(15000);
        connection.setUseCaches(false);
        connection.setDefaultUseCaches(false);
        connection.setInstanceFollowRedirects(true);
        connection.setDoInput(true);
    }

    private void readContentLength() {
        try {
            // A missing header makes Long.valueOf fail, which leaves the size at -1 (unknown).
            totalSize = downloadedBytes + Long.valueOf(connection.getHeaderField("Content-Length"));
        } catch (Exception ignored) {
            // invalid 'Content-Length' or IO exception
            totalSize = -1;
        }
    }

    private void readStream() throws IOException {
        final byte data[] = new byte[4096];
        int count;
        long now = System.nanoTime();

        // Cancellation is checked before each 4 KB block is written, so no data is written after
        // cancel() is seen.
        while ((count = inputStream.read(data, 0, data.length)) != -1) {
            if (checkCancelled()) {
                return;
            }
            outputFile.write(data, 0, count);
            downloadedBytes += count;

            // The stored range is updated together with each throttled event, so the resume offset
            // in the store stays close to the file length.
            if (DownloadUtils.hasElapsed(now, System.nanoTime(), progressInterval) && !checkCancelled()) {
                progressPercent = DownloadUtils.percentOf(downloadedBytes, totalSize);
                notifyProgress(id, 901, progressPercent, downloadedBytes, totalSize, -1);
                recordRange(id, downloadedBytes, totalSize);
                now = System.nanoTime();
            }
        }
    }

    /**
     * Each close has its own try block, so a failure closing the input still lets the file close
     * and the connection disconnect.
     */
    private void closeStreams() {
        try {
            if (inputStream != null) {
                inputStream.close();
            }
        } catch (IOException ignore) {
        }

        try {
            if (outputFile != null) {
                outputFile.close();
            }
        } catch (IOException ignore) {
        }

        if (connection != null) {
            connection.disconnect();
        }
    }

    /**
     * This never returns true: a cancel throws here, which aborts the current step and sends
     * control to run()'s catch block.
     */
    protected boolean checkCancelled() {
        if (cancelled) {
            throw new DownloadException("DIE", ErrorMapper.CANCELLED);
        }
        return false;
    }

    public synchronized void cancel() {
        cancelled = true;
    }

    private boolean isSuccessCode(int responseCode) {
        return (responseCode == HttpURLConnection.HTTP_OK ||
                responseCode == HttpURLConnection.HTTP_ACCEPTED || responseCode == HttpURLConnection.HTTP_PARTIAL);
    }

    /**
     * CANCELLED counts as retryable, so a cancel with no pause or stop state is stored as 902
     * rather than 904.
     */
    protected boolean isRetryableCode(int errorCode) {
        return errorCode == ErrorMapper.CONNECT_TIMEOUT ||
                errorCode == ErrorMapper.READ_TIMEOUT ||
                errorCode == ErrorMapper.CANCELLED;
    }

    protected void onFinish() {

    }
}
