/*
 * Static helpers that start ForegroundService with an intent for a download, remove or retry
 * request. Each intent carries a URL and directory, or a download id, plus an action string, under
 * the extra keys that the service's handleIntent reads back. Each helper then starts the service
 * with the call that matches the Android version. getDownloadDirectory supplies a default target
 * directory from preferences.
 */
package com.fendanix.videodownloader.download.downloader.service;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;

//launch download class
public class DownloadServiceLauncher {

    /**
     * Returns the path stored under "download_directory" in the default preferences, or the public
     * Downloads directory's path when none is stored.
     */
    public static String getDownloadDirectory(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString("download_directory", Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath());
    }

    public static void startDownload(Context context, String url, String downloadPath) {
        Intent serviceIntent = new Intent(context, ForegroundService.class);
        serviceIntent.putExtra("psa.vds.service.param.path", downloadPath);
        serviceIntent.putExtra("psa.vds.service.param.url", url);
        serviceIntent.putExtra("psa.vds.service.action", "psa.vds.service.action.download");
        startServiceCompat(context, serviceIntent);
    }

    /**
     * From Android O on, the service is started with startForegroundService, and the service
     * answers by calling startForeground in its onCreate.
     */
    private static void startServiceCompat(Context context, Intent serviceIntent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(serviceIntent);
        } else {
            context.startService(serviceIntent);
        }
    }

    /**
     * Remove and retry send only the id, and the service maps these actions to its commands 5 and
     * 4.
     */
    public static void removeDownload(Context context, long downloadId) {
        Intent serviceIntent = new Intent(context, ForegroundService.class);
        serviceIntent.putExtra("psa.vds.service.param.id", downloadId);
        serviceIntent.putExtra("psa.vds.service.action", "psa.vds.service.action.remove");
        startServiceCompat(context, serviceIntent);
    }

    public static void retryDownload(Context context, long downloadId) {
        Intent serviceIntent = new Intent(context, ForegroundService.class);
        serviceIntent.putExtra("psa.vds.service.param.id", downloadId);
        serviceIntent.putExtra("psa.vds.service.action", "psa.vds.service.action.retry");
        startServiceCompat(context, serviceIntent);
    }
}
