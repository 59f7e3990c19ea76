/*
 * Shows downloads whose stored status is 901, 900, 902, -900 or 904 in a RecyclerView and keeps
 * their rows updated from executor progress callbacks. onCreateView builds the adapter and a
 * main-looper handler, registers as a progress listener, and then loads the initial list on a
 * background LoadActiveTask whose result reaches the adapter on the main thread. Progress events
 * are reposted to the main looper before they touch the adapter. Delete and retry requests go to
 * DownloadServiceLauncher, and completion does nothing here.
 */
package com.fendanix.videodownloader.download.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fendanix.videodownloader.R;
import com.fendanix.videodownloader.download.DownloadObserver;
import com.fendanix.videodownloader.download.adapter.DownloadProgressAdapter;
import com.fendanix.videodownloader.download.downloader.core.DownloadManager;
import com.fendanix.videodownloader.download.downloader.model.DownloadItem;
import com.fendanix.videodownloader.download.downloader.executor.ProgressListener;
import com.fendanix.videodownloader.download.downloader.service.DownloadServiceLauncher;

import java.lang.ref.WeakReference;
import java.util.List;

public class DownloadProgressFragment extends Fragment implements DownloadObserver, ProgressListener  {
    private DownloadProgressAdapter adapter;
    private RecyclerView recyclerView;
    private DownloadManager downloadManager;
    private Handler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_download_inprogress, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new DownloadProgressAdapter(this);
        recyclerView.setAdapter(adapter);
        // The handler is bound to the main looper explicitly because onProgress can be called from
        // executor threads, and RecyclerView adapters must only be changed on the main thread.
        handler = new Handler(Looper.getMainLooper());
        downloadManager = DownloadManager.getInstance(getContext().getApplicationContext());
        downloadManager.getExecutor().addProgressListener(this);
        // The listener is registered before the initial list loads, so progress updates can arrive
        // while the store query is still running.
        new LoadActiveTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return rootView;
    }

    @Override
    public void deleteDownload(final long id) {
        // Removal goes through the download service, not through the store directly as in the
        // history fragment.
        DownloadServiceLauncher.removeDownload(getActivity(), id);
    }

    @Override
    public void completeDownload(long id, boolean showNotification) {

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
        // This undoes addProgressListener from onCreateView; without it the executor would keep
        // posting updates to an adapter whose view is gone.
        downloadManager.getExecutor().removeProgressListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onProgress(final long downloadId, final int status, final int percent, final long bytesDownloaded, final long bytesTotal, final int errorInfo, final String filePath) {
        // Every parameter is final so the anonymous runnable can capture it; filePath is not
        // passed on to the adapter.
        handler.post(new Runnable() {
            @Override
            public void run() {
                adapter.updateProgress(downloadId, status, percent, bytesDownloaded, bytesTotal, errorInfo);
            }
        });
    }

    public void showDownloads(List<DownloadItem> items) {
        adapter.setDownloads(items);
    }

    /**
     * The manager is captured at construction on the main thread, so the background query needs no
     * fragment reference. Only onPostExecute reads the weak reference.
     */
    private static class LoadActiveTask extends AsyncTask<Void, Void, List<DownloadItem>> {
        DownloadManager downloadManager;
        WeakReference<DownloadProgressFragment> fragmentRef;

        public LoadActiveTask(DownloadProgressFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
            downloadManager = fragment.getDownloadManager();
        }

        /**
         * Runs on a pool thread; the status codes are passed as they are to getDownloadsByStatus.
         */
        @Override
        protected List<DownloadItem> doInBackground(Void... params) {
            // downloads in the statuses listed under progress
            return downloadManager.getStore().getDownloadsByStatus(901, 900, 902, -900, 904);
        }

        @Override
        protected void onPostExecute(List<DownloadItem> result) {
            super.onPostExecute(result);
            // A null result leaves the adapter unchanged. The list is also dropped if the fragment
            // has been collected or detached in the meantime.
            if(result!=null) {
                DownloadProgressFragment fragment = fragmentRef.get();
                if(fragment!=null && !fragment.isDetached()) {
                    fragment.showDownloads(result);
                }
            }
        }

    }
}
