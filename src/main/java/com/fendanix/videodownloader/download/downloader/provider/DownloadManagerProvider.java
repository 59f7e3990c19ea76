package com.fendanix.videodownloader.download.downloader.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.fendanix.videodownloader.download.downloader.core.DownloadUtils;
import com.fendanix.videodownloader.download.downloader.model.DownloadItem;
import com.fendanix.videodownloader.download.downloader.request.DownloadRequest;
import com.fendanix.videodownloader.download.downloader.service.DownloadServiceLauncher;

import java.util.List;

/**
 * The download store: one SQLite database with a row per download and a record per segmented
 * download. States: 900 queued, 901 running, 902 paused, 903 complete, 904 failed, 905 removed.
 */
public class DownloadManagerProvider extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "downloads.db";
    private static final int DATABASE_VERSION = 1;
    private static final String DOWNLOADS = "downloads";
    private static final String RECORDS = "records";
    /**
     * In the order DownloadUtils.readItemRow reads them by position; _id first, as CursorAdapter
     * needs it.
     */
    private static final String[] ITEM_COLUMNS = {"_id", "url", "file_path", "state", "headers",
            "downloaded_bytes", "total_size", "connections", "priority", "queued_time", "allow_roaming",
            "mime_type", "reason"};
    /**
     * In the order DownloadUtils.readRecordRow reads them: id, link, total parts, downloaded parts.
     */
    private static final String[] RECORD_COLUMNS = {"_id", "link", "total_parts", "downloaded_parts"};

    private static DownloadManagerProvider instance;
    private final Context context;

    private DownloadManagerProvider(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    /**
     * Keeps the application context, so the singleton holds no Activity.
     */
    public static synchronized DownloadManagerProvider getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadManagerProvider(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + DOWNLOADS + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT, file_path TEXT,"
                + " state INTEGER, headers TEXT, downloaded_bytes INTEGER, total_size INTEGER, connections INTEGER,"
                + " priority INTEGER, queued_time INTEGER, allow_roaming INTEGER, mime_type TEXT, reason INTEGER,"
                + " gallery_state INTEGER)");
        // Keyed by the download's id; downloaded_parts counts the parts finished in plan order.
        db.execSQL("CREATE TABLE " + RECORDS + " (_id INTEGER PRIMARY KEY, link TEXT, total_parts INTEGER,"
                + " downloaded_parts INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Stores the request as queued (900) with no bytes yet and returns the new id, or -1 when the
     * insert failed.
     */
    public long enqueue(DownloadRequest request) {
        ContentValues values = new ContentValues();
        values.put("url", request.getUrl());
        values.put("file_path", request.getFilePath());
        values.put("state", 900);
        // readItemRow parses this as JSON, so an empty object rather than null.
        values.put("headers", "{}");
        values.put("downloaded_bytes", 0L);
        values.put("total_size", 0L);
        values.put("connections", 1);
        values.put("priority", 0);
        values.put("queued_time", System.currentTimeMillis());
        values.put("allow_roaming", 1);
        values.put("reason", -1);
        return getWritableDatabase().insert(DOWNLOADS, null, values);
    }

    public DownloadItem getDownload(long id) {
        Cursor cursor = getReadableDatabase().query(DOWNLOADS, ITEM_COLUMNS, "_id = ?",
                new String[]{String.valueOf(id)}, null, null, null);
        return DownloadUtils.readItem(cursor, true, false);
    }

    /**
     * Oldest first. Example: (901, 900) gives the running and the queued downloads.
     */
    public List<DownloadItem> getDownloadsByStatus(int... states) {
        StringBuilder placeholders = new StringBuilder();
        String[] args = new String[states.length];
        for (int i = 0; i < states.length; i++) {
            placeholders.append(i == 0 ? "?" : ", ?");
            args[i] = String.valueOf(states[i]);
        }
        Cursor cursor = getReadableDatabase().query(DOWNLOADS, ITEM_COLUMNS, "state IN (" + placeholders + ")",
                args, null, null, "_id ASC");
        return DownloadUtils.readItems(cursor, true, false);
    }

    /**
     * The finished (903) downloads, newest first, for the history list. The caller closes the
     * cursor.
     */
    public Cursor getFinishedDownloads() {
        return getReadableDatabase().query(DOWNLOADS, ITEM_COLUMNS, "state = ?",
                new String[]{"903"}, null, null, "_id DESC");
    }

    /**
     * reason is the error code, -1 for none.
     */
    public boolean updateState(long id, int state, int reason) {
        ContentValues values = new ContentValues();
        values.put("state", state);
        values.put("reason", reason);
        return updateDownload(id, values);
    }

    public boolean updateRange(long id, long downloadedBytes, long totalSize) {
        ContentValues values = new ContentValues();
        values.put("downloaded_bytes", downloadedBytes);
        values.put("total_size", totalSize);
        return updateDownload(id, values);
    }

    /**
     * index is the number of the part just finished (parts count from 1 in plan order), so it is
     * also the count of parts a resumed download skips.
     */
    public boolean updateSegmentIndex(long id, int index) {
        ContentValues values = new ContentValues();
        values.put("downloaded_parts", index);
        return getWritableDatabase().update(RECORDS, values, "_id = ?", new String[]{String.valueOf(id)}) > 0;
    }

    /**
     * 0 when the finished file was not scanned into the gallery, 1 once it was added to it.
     */
    public boolean updateGalleryState(long id, int state) {
        ContentValues values = new ContentValues();
        values.put("gallery_state", state);
        return updateDownload(id, values);
    }

    private boolean updateDownload(long id, ContentValues values) {
        return getWritableDatabase().update(DOWNLOADS, values, "_id = ?", new String[]{String.valueOf(id)}) > 0;
    }

    /**
     * Removes the row only; the caller deletes the files when this returns true.
     */
    public boolean deleteDownload(long id) {
        return getWritableDatabase().delete(DOWNLOADS, "_id = ?", new String[]{String.valueOf(id)}) > 0;
    }

    /**
     * The record of a segmented download, for DownloadUtils.readRecord; the caller closes it.
     */
    public Cursor queryRecord(long id) {
        return getReadableDatabase().query(RECORDS, RECORD_COLUMNS, "_id = ?",
                new String[]{String.valueOf(id)}, null, null, null);
    }

    /**
     * Starts the record with no parts downloaded, replacing any record the id had.
     */
    public boolean saveRecord(long id, String link, int totalParts) {
        ContentValues values = new ContentValues();
        values.put("_id", id);
        values.put("link", link);
        values.put("total_parts", totalParts);
        values.put("downloaded_parts", 0);
        return getWritableDatabase().insertWithOnConflict(RECORDS, null, values, SQLiteDatabase.CONFLICT_REPLACE) != -1;
    }

    public boolean deleteRecord(long id) {
        return getWritableDatabase().delete(RECORDS, "_id = ?", new String[]{String.valueOf(id)}) > 0;
    }

    /**
     * Pending means queued (900) or running (901).
     */
    public boolean hasPendingDownloads() {
        return DatabaseUtils.queryNumEntries(getReadableDatabase(), DOWNLOADS, "state IN (?, ?)",
                new String[]{"900", "901"}) > 0;
    }

    /**
     * Puts downloads left running (901) by a process that died back in the queue (900). Call it
     * only while no task runs.
     */
    public void resumeDownloads() {
        ContentValues values = new ContentValues();
        values.put("state", 900);
        getWritableDatabase().update(DOWNLOADS, values, "state = ?", new String[]{"901"});
    }

    /**
     * Hands every queued download to the service, which skips those already running.
     */
    public void processQueue() {
        for (DownloadItem item : getDownloadsByStatus(900)) {
            DownloadServiceLauncher.retryDownload(context, item.getId());
        }
    }

    /**
     * For a service restarted with no intent: nothing of the old process runs any more.
     */
    public void handleRestart() {
        resumeDownloads();
        processQueue();
    }
}
