/*
 * Runs as a task that, while its activity still exists, resumes stored downloads when the download
 * executor is idle and then processes the download queue. The activity is held weakly, so once it
 * is gone run does nothing. Any Throwable raised during a run is swallowed, so the task never
 * fails outward.
 */
package com.fendanix.videodownloader.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

import com.fendanix.videodownloader.MainActivity;
import com.fendanix.videodownloader.download.downloader.core.DownloadManager;
import com.fendanix.videodownloader.download.downloader.service.ForegroundService;

import java.lang.ref.WeakReference;

// Checks the foreground service and keeps the download queue going
public class ForegroundServiceStarter implements Runnable {

    // prevents memory leaks when activity is destroyed
    WeakReference<MainActivity> activityRef;

    public ForegroundServiceStarter(MainActivity activity){
        this.activityRef = new WeakReference<>(activity);
    }

    @Override
    public void run(){
        try {
            // A null reference means the activity has been collected, and the whole run is
            // skipped.
            MainActivity activity = activityRef.get();
            if (activity != null) {
                boolean isRunning = isServiceRunning(activity, ForegroundService.class);
                DownloadManager downloadManager = DownloadManager.getInstance(activity.getApplicationContext());
                // Resuming happens only when the executor reports it is not running; processQueue
                // is called in both cases.
                if (!downloadManager.getExecutor().isRunning()) {
                    downloadManager.getStore().resumeDownloads();
                }
                downloadManager.getStore().processQueue();
            }

        } catch (Throwable e) {

        }
    }

    /**
     * Matches by fully qualified class name against every running service, and returns false if
     * the lookup throws.
     */
    private boolean isServiceRunning(Activity activity, Class<?> serviceClass) {
        try {
            ActivityManager manager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (serviceClass.getName().equals(service.service.getClassName())) {
                    return true;
                }
            }
        } catch (Throwable e) {
        }
        return false;
    }

}
