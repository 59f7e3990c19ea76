package com.fendanix.videodownloader.download.loader;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.AsyncTaskLoader;

import com.fendanix.videodownloader.download.downloader.core.DownloadManager;

/**
 * Loads the finished downloads for the history tab. The loader owns the cursor it delivered and
 * closes it when a newer one replaces it or the loader is reset.
 */
public class DownloadHistoryLoader extends AsyncTaskLoader<Cursor> {
    private Cursor cursor;

    public DownloadHistoryLoader(Context context) {
        super(context);
    }

    @Override
    public Cursor loadInBackground() {
        return DownloadManager.getInstance(getContext()).getStore().getFinishedDownloads();
    }

    @Override
    protected void onStartLoading() {
        if (cursor != null) {
            deliverResult(cursor);
        } else {
            forceLoad();
        }
    }

    @Override
    public void deliverResult(Cursor data) {
        // A result arriving after reset is not wanted by anyone.
        if (isReset()) {
            if (data != null) data.close();
            return;
        }
        Cursor old = cursor;
        cursor = data;
        if (isStarted()) super.deliverResult(data);
        if (old != null && old != data) old.close();
    }

    @Override
    public void onCanceled(Cursor data) {
        // The cursor of a cancelled load is never delivered.
        if (data != null) data.close();
    }

    @Override
    protected void onReset() {
        cancelLoad();
        if (cursor != null) cursor.close();
        cursor = null;
    }
}
