/*
 * Shows finished downloads in a list backed by a cursor from DownloadHistoryLoader under loader id
 * 1, and carries out the delete, complete and retry actions that its list adapter forwards through
 * DownloadObserver. Delete and complete run on a background MediaActionTask that edits the
 * download store and rescans the file. When that task finishes, and whenever the executor reports
 * status 903, the fragment posts RefreshRunnable to its handler, which restarts the loader so the
 * list is queried again. The progress listener is registered in onCreateView and removed in
 * onDestroyView, along with any refresh still pending.
 */
package com.fendanix.videodownloader.download.activity;

import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.fendanix.videodownloader.R;
import com.fendanix.videodownloader.download.DownloadObserver;
import com.fendanix.videodownloader.download.adapter.DownloadHistoryAdapter;
import com.fendanix.videodownloader.download.loader.DownloadHistoryLoader;
import com.fendanix.videodownloader.download.downloader.core.DownloadManager;
import com.fendanix.videodownloader.download.downloader.core.DownloadUtils;
import com.fendanix.videodownloader.download.downloader.model.DownloadItem;
import com.fendanix.videodownloader.download.downloader.executor.ProgressListener;
import com.fendanix.videodownloader.download.downloader.service.DownloadServiceLauncher;

import java.lang.ref.WeakReference;

public class DownloadHistoryFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, DownloadObserver, ProgressListener  {
    private ListView listView;
    private DownloadManager downloadManager;
    /**
     * Created in onCreateView on the main thread, so refreshes posted from worker threads run
     * there.
     */
    private Handler handler;
    private static long lastRefreshTime = 0;
    private Runnable refreshAction;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_download_history, container, false);
        listView = (ListView) rootView.findViewById(R.id.listView);
        // The adapter starts with no cursor; rows appear once onLoadFinished swaps in the loader's
        // result.
        listView.setAdapter(new DownloadHistoryAdapter(getContext(), this,null, false));
        handler = new Handler();
        downloadManager = DownloadManager.getInstance(getContext());
        downloadManager.getExecutor().addProgressListener(this);
        // RefreshRunnable restarts the loader with this same id 1, so the two ids must match.
        getLoaderManager().initLoader(1, null, this);
        // One runnable instance is reused for every refresh, so onDestroyView can drop all pending
        // posts with a single removeCallbacks call.
        refreshAction = new RefreshRunnable(this);
        return rootView;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new DownloadHistoryLoader(getContext());
    }

    /**
     * swapCursor replaces the adapter's cursor without closing the previous one.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        ((CursorAdapter) listView.getAdapter()).swapCursor(data);
    }

    /**
     * The cursor is detached here so the list stops reading from a cursor the loader is releasing.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        ((CursorAdapter) listView.getAdapter()).swapCursor(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void deleteDownload(long id){
        // AsyncTask.THREAD_POOL_EXECUTOR lets the store and file work run in parallel with other
        // AsyncTasks instead of queuing behind them on the default serial executor.
        new MediaActionTask(this, MediaActionTask.MODE_DELETE).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, id);
    }

    @Override
    public void completeDownload(long id, boolean showNotification){
        // showNotification is ignored; the task marks the item as in the gallery and rescans its
        // file.
        new MediaActionTask(this, MediaActionTask.MODE_COMPLETE).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, id);
    }

    public DownloadManager getDownloadManager() {
        return downloadManager;
    }

    @Override
    public void retryDownload(final long id) {
        DownloadServiceLauncher.retryDownload(getActivity(), id);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // This undoes the registration made in onCreateView, so the executor stops calling back
        // into a fragment whose view is gone. Removing the pending refreshAction stops a queued
        // loader restart from running after the view is destroyed.
        downloadManager.getExecutor().removeProgressListener(this);
        handler.removeCallbacks(refreshAction);
    }

    private void refreshHistory(){
        // Posting, rather than restarting the loader directly, lets callers on worker threads such
        // as executor progress callbacks hand the restart over to the handler's thread.
        handler.post(refreshAction);
    }

    /**
     * Holds the fragment only weakly, so a running task does not keep a destroyed fragment alive.
     * Each step reads the reference again and skips its work if the reference has been cleared.
     * The single Long argument is the download id.
     */
    private static class MediaActionTask extends AsyncTask<Long, Void, Boolean> {

        WeakReference<DownloadHistoryFragment> fragmentRef;
        public static final int MODE_COMPLETE = 0;
        public static final int MODE_DELETE = 1;
        int mode;

        MediaActionTask(DownloadHistoryFragment fragment, int mode) {
            this.fragmentRef = new WeakReference<>(fragment);
            this.mode = mode;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Long... media) {
            // Any exception from the store, the file deletion or the scan makes the task return
            // false. onPostExecute refreshes the list whatever the result.
            try {
                DownloadHistoryFragment fragment = fragmentRef.get();
                if (fragment != null) {
                    long id = media[0];
                    DownloadItem downloadItem = fragment.getDownloadManager().getStore().getDownload(id);
                    // An id with no stored record does nothing and still returns true.
                    if (downloadItem != null) {
                        if (mode == MODE_COMPLETE) {
                            // Marks the download as added to the gallery (gallery state 1), then
                            // rescans the file path so the media store reflects the file.
                            fragment.getDownloadManager().getStore().updateGalleryState(id, 1);
                            MediaScannerConnection.scanFile(fragment.getContext(), new String[]{downloadItem.getFilePath()}, null,
                                    new MediaScannerConnection.OnScanCompletedListener() {
                                        public void onScanCompleted(String path, Uri uri) {
                                        }
                                    });
                        } else if (mode == MODE_DELETE) {
                            // The file is deleted only when the store reports that the record was
                            // removed. The scan runs either way so the media store catches up with
                            // the file's removal.
                            if (fragment.getDownloadManager().getStore().deleteDownload(id)) {
                                DownloadUtils.deleteFile(downloadItem.getFilePath());
                            }
                            MediaScannerConnection.scanFile(fragment.getContext(), new String[]{downloadItem.getFilePath()}, null,
                                    new MediaScannerConnection.OnScanCompletedListener() {
                                        public void onScanCompleted(String path, Uri uri) {
                                        }
                                    });
                        }
                    }
                }
            } catch (Exception e) {
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            DownloadHistoryFragment fragment = fragmentRef.get();
            // The fragment must be both still referenced and not detached before a refresh is
            // posted.
            if(fragment!=null && !fragment.isDetached()) {
                fragment.refreshHistory();
            }
        }

    }

    /**
     * Restarting loader 1 discards the previous query and runs DownloadHistoryLoader again, so the
     * list picks up changes in the store.
     */
    private static class RefreshRunnable implements Runnable {

        WeakReference<DownloadHistoryFragment> fragmentRef;

        public RefreshRunnable(DownloadHistoryFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void run() {
            DownloadHistoryFragment fragment = fragmentRef.get();
            if(fragment!=null && !fragment.isDetached()) {
                fragment.getLoaderManager().restartLoader(1, null, fragment);
            }
        }
    }

    @Override
    public void onProgress(long downloadId, int status, int percent,long bytesDownloaded, long bytesTotal, int errorInfo, String filePath) {
        // Only status 903 triggers a refresh; every other progress update, including percent
        // changes, is ignored by this list.
        if(status == 903){
            refreshHistory();
        }
    }
}
