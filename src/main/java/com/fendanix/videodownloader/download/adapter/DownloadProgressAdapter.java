package com.fendanix.videodownloader.download.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fendanix.videodownloader.R;
import com.fendanix.videodownloader.download.DownloadObserver;
import com.fendanix.videodownloader.download.downloader.model.DownloadItem;
import com.fendanix.videodownloader.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the progress tab: one per download that is not finished, kept up to date by
 * updateProgress. Must be used on the main thread.
 */
public class DownloadProgressAdapter extends RecyclerView.Adapter<DownloadProgressAdapter.ViewHolder> {

    /**
     * A download with the latest status and percent reported for it.
     */
    private static class Row {
        final DownloadItem item;
        int status;
        int percent;

        Row(DownloadItem item) {
            this.item = item;
            this.status = item.getState();
            this.percent = item.getStatusDetail();
        }
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        ProgressBar progressBar;
        TextView statusView;
        Button retryButton;
        Button deleteButton;

        ViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.download_name);
            progressBar = (ProgressBar) itemView.findViewById(R.id.download_progress);
            statusView = (TextView) itemView.findViewById(R.id.download_status);
            retryButton = (Button) itemView.findViewById(R.id.retry_button);
            deleteButton = (Button) itemView.findViewById(R.id.delete_button);
        }
    }

    private final DownloadObserver observer;
    private final List<Row> rows = new ArrayList<>();

    public DownloadProgressAdapter(DownloadObserver observer) {
        this.observer = observer;
    }

    /**
     * Replaces all rows with the given downloads.
     */
    public void setDownloads(List<DownloadItem> items) {
        rows.clear();
        for (DownloadItem item : items) {
            rows.add(new Row(item));
        }
        notifyDataSetChanged();
    }

    /**
     * Applies a progress report to the row of that id. A complete (903) or removed (905) download
     * leaves the list; an id with no row is ignored. Bytes and error info are not shown.
     */
    public void updateProgress(long id, int status, int percent, long bytesDownloaded, long bytesTotal, int errorInfo) {
        for (int i = 0; i < rows.size(); i++) {
            Row row = rows.get(i);
            if (row.item.getId() == id) {
                if (status == 903 || status == 905) {
                    rows.remove(i);
                    notifyItemRemoved(i);
                } else {
                    row.status = status;
                    row.percent = percent;
                    notifyItemChanged(i);
                }
                return;
            }
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.download_progress_row, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Row row = rows.get(position);
        final long id = row.item.getId();
        holder.nameView.setText(Utils.getFileName(row.item.getFilePath()));
        holder.progressBar.setProgress(row.percent);
        holder.statusView.setText(statusText(holder.itemView.getContext(), row.status));
        // Listeners are set on every bind, since a recycled row may have shown another download.
        holder.retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                observer.retryDownload(id);
            }
        });
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                observer.deleteDownload(id);
            }
        });
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    // The status word; any other status shows none
    private static String statusText(Context context, int status) {
        switch (status) {
            case 900:
            case -900:
                return context.getString(R.string.status_queued);
            case 901:
                return context.getString(R.string.status_downloading);
            case 902:
                return context.getString(R.string.status_paused);
            case 904:
                return context.getString(R.string.status_failed);
            default:
                return "";
        }
    }
}
