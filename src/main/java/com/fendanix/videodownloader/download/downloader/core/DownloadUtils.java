/*
 * Static helpers for the downloader: comparing System.nanoTime readings against a millisecond
 * wait, turning a JSON header object into HeaderEntry pairs, creating and deleting files and
 * directories, and mapping database Cursor rows to DownloadRecord and DownloadItem by fixed column
 * position. The cursor readers return null or an empty list for a null, closed or empty cursor.
 * They also return whatever was read before an exception instead of throwing, and close the cursor
 * only when asked. readItemRow derives each item's percentage with percentOf.
 */
package com.fendanix.videodownloader.download.downloader.core;

import android.database.Cursor;

import com.fendanix.videodownloader.download.downloader.model.DownloadItem;
import com.fendanix.videodownloader.download.downloader.model.HeaderEntry;
import com.fendanix.videodownloader.download.downloader.model.segment.DownloadRecord;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadUtils {

    /**
     * start and end are nowNanos readings; the difference is truncated to whole milliseconds, e.g.
     * 2,500,000 ns is 2 ms, so a 3 ms wait is not yet reached.
     */
    static boolean hasElapsed(long start, long end, long millisToWaitFor) {
        long elapsed = end - start;
        return TimeUnit.NANOSECONDS.toMillis(elapsed) >= millisToWaitFor;
    }

    /**
     * headers must be a JSON object of name to value; if it fails to parse, the list holds only
     * the entries added before the failure, which is none when the object itself is invalid.
     */
    static List<HeaderEntry> parseHeaders(String headers, boolean printStackTrace) {
        List<HeaderEntry> headerEntryList = new ArrayList<>();
        try {
            JSONObject object = new JSONObject(headers);
            Iterator<String> headerNamesIterator = object.keys();
            while (headerNamesIterator.hasNext()) {
                String hName = headerNamesIterator.next();
                headerEntryList.add(new HeaderEntry(hName, object.getString(hName)));
            }
        } catch (JSONException e) {
            if (printStackTrace)
                e.printStackTrace();
        }
        return headerEntryList;
    }

    /**
     * An existing path, even a directory, counts as success; otherwise the result is
     * createNewFile's, which is false if something else created it first.
     */
    static boolean ensureFile(String filePath) throws IOException, NullPointerException {
        boolean fileCreationStatus = true;
        File file = new File(filePath);
        if (!file.exists()) fileCreationStatus = file.createNewFile();
        return fileCreationStatus;
    }

    /**
     * mkdirs also creates any missing parents; an existing path returns true without checking that
     * it is a directory.
     */
    static boolean ensureDirectory(String directoryPath) throws NullPointerException {
        boolean fileCreationStatus = true;
        File file = new File(directoryPath);
        if (!file.exists()) fileCreationStatus = file.mkdirs();
        return fileCreationStatus;
    }

    /**
     * Names a directory after the id beside the file, e.g. "/x/Movies/a.mp4" with id 7 gives
     * "/x/Movies/7", the same place SegmentedDownloader keeps part files.
     */
    public static File getSiblingFile(String fileName, long id) {
        File file = new File(fileName);
        return new File(file.getParentFile(), String.valueOf(id));
    }

    /**
     * Children are deleted first because a directory can only be deleted once empty; each delete
     * result is ignored, and a null listFiles (I/O error) skips the children.
     */
    public static void deleteRecursively(File file) {
        if (!file.exists()) return;
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File ff : files) {
                    deleteRecursively(ff);
                }
            }
        }
        file.delete();
    }

    public static boolean deleteFile(String filePath) {
        File file = new File(filePath);
        return file.delete();
    }

    /**
     * File.length gives 0 for a missing file, so 0 does not tell an empty file from an absent one.
     */
    static long getFileLength(String filePath) {
        File file = new File(filePath);
        return file.length();
    }

    public static boolean fileExists(String filePath) {
        File file = new File(filePath);
        return file.exists();
    }

    static File toFile(String filePath) {
        return new File(filePath);
    }

    /**
     * The parent directory must exist before createNewFile can succeed, hence this order; a bare
     * file name has no parent and fails with NullPointerException.
     */
    public static void prepareFile(String filePath) throws IOException, NullPointerException {
        File file = toFile(filePath);
        boolean directoryCreationStatus = DownloadUtils.ensureDirectory(file.getParentFile().getAbsolutePath());
        boolean fileCreationStatus = DownloadUtils.ensureFile(file.getAbsolutePath());
        if (!directoryCreationStatus || !fileCreationStatus)
            throw new IOException("File could not be created for the filePath:" + filePath);
    }

    /**
     * Reads only the first row; a later row count is ignored.
     */
    static DownloadRecord readRecord(Cursor cursor, boolean closeCursor, boolean printStackTrace) {
        DownloadRecord record = null;
        try {
            if (cursor == null || cursor.isClosed() || cursor.getCount() < 1)
                return record;
            cursor.moveToFirst();
            record = readRecordRow(cursor, printStackTrace);
        } catch (Exception e) {
            if (printStackTrace) e.printStackTrace();
        } finally {
            // Runs on the early return too, so a closed-on-request cursor is closed even when
            // empty.
            if (cursor != null && closeCursor) cursor.close();
        }
        return record;
    }

    public static DownloadItem readItem(Cursor cursor, boolean closeCursor, boolean printStackTrace) {
        DownloadItem item = null;
        try {
            if (cursor == null || cursor.isClosed() || cursor.getCount() < 1)
                return item;
            cursor.moveToFirst();
            item = readItemRow(cursor, printStackTrace);
        } catch (Exception e) {
            if (printStackTrace) e.printStackTrace();
        } finally {
            if (cursor != null && closeCursor) cursor.close();
        }
        return item;
    }

    /**
     * If a row throws midway, the rows already read are returned and the rest are dropped.
     */
    public static List<DownloadItem> readItems(Cursor cursor, boolean closeCursor, boolean printStackTrace) {
        List<DownloadItem> items = new ArrayList<>();
        try {
            if (cursor == null || cursor.isClosed() || cursor.getCount() < 1)
                return items;
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                DownloadItem item = readItemRow(cursor, printStackTrace);
                items.add(item);
                cursor.moveToNext();
            }
        } catch (Exception e) {
            if (printStackTrace) e.printStackTrace();
        } finally {
            if (cursor != null && closeCursor) cursor.close();
        }
        return items;
    }

    /**
     * Column order is id, link text, total part count, downloaded part count; the cursor must
     * already sit on a row.
     */
    static DownloadRecord readRecordRow(Cursor cursor, boolean printStackTrace) {
        long id = cursor.getLong(0);
        String message = cursor.getString(1);
        int totalCount = cursor.getInt(2);
        int downloadedCount = cursor.getInt(3);
        DownloadRecord record = new DownloadRecord(id, message, totalCount, downloadedCount);
        return record;
    }

    /**
     * Reads the row the cursor is on without moving it; the 13 columns must come in exactly this
     * order.
     */
    static DownloadItem readItemRow(Cursor cursor, boolean printStackTrace) {
        if (cursor == null || cursor.isClosed() || cursor.getCount() < 1)
            return null;
        long id = cursor.getLong(0);
        String url = cursor.getString(1);
        String file = cursor.getString(2);
        int state = cursor.getInt(3);
        String headers = cursor.getString(4);
        long downloadedBytes = cursor.getLong(5);
        long totalSize = cursor.getLong(6);
        int numOfConnections = cursor.getInt(7);
        List<HeaderEntry> headerEntryList = DownloadUtils.parseHeaders(headers, printStackTrace);
        int priority = cursor.getInt(8);
        long queuedTime = cursor.getLong(9);
        // Only a stored 1 means roaming is allowed; any other integer gives false.
        boolean allowRoaming = cursor.getInt(10) == 1;
        String mimeType = cursor.getString(11);
        int reason = cursor.getInt(12);
        int percentage = percentOf(downloadedBytes, totalSize);
        return new DownloadItem(id, state, url, file, percentage, downloadedBytes, totalSize, numOfConnections, headerEntryList, priority, queuedTime, allowRoaming, mimeType, reason);
    }

    public static long nowNanos() {
        return System.nanoTime();
    }

    /**
     * Truncates rather than rounds, e.g. 999 of 1000 gives 99 and 250 of 1000 gives 25; a zero or
     * negative total gives 0 and downloaded at or above total gives 100.
     */
    public static int percentOf(long downloadedBytes, long totalSize) {
        if (totalSize < 1 || downloadedBytes < 1) return 0;
        if (downloadedBytes >= totalSize) return 100;
        return (int) (((double) downloadedBytes / (double) totalSize) * 100);
    }
}
