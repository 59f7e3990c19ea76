/*
 * Holds the rows of finished downloads for a CursorAdapter. CursorAdapter calls newView to inflate
 * an empty row, then bindView to fill it from the row the cursor is on. Columns are looked up by
 * name, so a cursor without _id, file_path or total_size makes getColumnIndexOrThrow throw.
 * Deleting is handed to the observer by id, and the adapter changes no data itself.
 */
package com.fendanix.videodownloader.download.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.fendanix.videodownloader.R;
import com.fendanix.videodownloader.download.DownloadObserver;
import com.fendanix.videodownloader.util.FileOpener;
import com.fendanix.videodownloader.util.Utils;

/**
 * Rows of the history tab, one per finished download in the store's cursor: file name and size.
 * Tapping a row opens the file.
 */
public class DownloadHistoryAdapter extends CursorAdapter {
    private final DownloadObserver observer;

    /**
     * autoRequery is passed on unchanged to CursorAdapter.
     */
    public DownloadHistoryAdapter(Context context, DownloadObserver observer, Cursor cursor, boolean autoRequery) {
        super(context, cursor, autoRequery);
        this.observer = observer;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // attachToRoot is false because the list attaches the row itself; parent is passed only so
        // the row gets its layout params.
        return LayoutInflater.from(context).inflate(R.layout.download_history_row, parent, false);
    }

    @Override
    public void bindView(View view, final Context context, Cursor cursor) {
        // The cursor moves on for each row, so the values are read now into finals that the
        // listeners below capture.
        final long id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        final String filePath = cursor.getString(cursor.getColumnIndexOrThrow("file_path"));
        long totalSize = cursor.getLong(cursor.getColumnIndexOrThrow("total_size"));
        ((TextView) view.findViewById(R.id.download_name)).setText(Utils.getFileName(filePath));
        ((TextView) view.findViewById(R.id.download_size)).setText(Utils.formatSize(totalSize));
        // Listeners are set on every bind, since a recycled row may have shown another download.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The path is the one read from the cursor when this row was bound.
                FileOpener.openFile(context, filePath);
            }
        });
        ((Button) view.findViewById(R.id.delete_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the id is passed, so the observer decides how the row and file go.
                observer.deleteDownload(id);
            }
        });
    }
}
