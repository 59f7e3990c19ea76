/*
 * Runs downloads inside a started foreground service. onStartCommand posts each intent to a
 * HandlerThread, where its action becomes a numbered command sent as a Message to ServiceHandler,
 * so commands run one at a time and in arrival order. ServiceHandler enqueues, submits, pauses,
 * cancels and deletes downloads through the shared DownloadManager, and it records each intent's
 * startId per download id to decide when the service may stop. The service also listens to
 * executor progress: the end-state statuses it handles come back to the handler as command 6,
 * which removes the finished task and reruns the stop check. A notification is made foreground in
 * onCreate and detached in onDestroy.
 */
package com.fendanix.videodownloader.download.downloader.service;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.util.LongSparseArray;
import android.util.Log;
import android.webkit.URLUtil;

import com.fendanix.videodownloader.MainActivity;
import com.fendanix.videodownloader.R;
import com.fendanix.videodownloader.download.activity.DownloadActivity;
import com.fendanix.videodownloader.download.downloader.core.DownloadManager;
import com.fendanix.videodownloader.download.downloader.core.DownloadUtils;
import com.fendanix.videodownloader.download.downloader.model.DownloadItem;
import com.fendanix.videodownloader.download.downloader.model.DownloadType;
import com.fendanix.videodownloader.download.downloader.executor.DownloadTask;
import com.fendanix.videodownloader.download.downloader.executor.ProgressListener;
import com.fendanix.videodownloader.download.downloader.request.DownloadRequest;
import com.fendanix.videodownloader.util.DownloadCounter;
import com.fendanix.videodownloader.util.Utils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ForegroundService extends Service implements ProgressListener {

    /**
     * Obtained from DownloadManager.getInstance in onCreate and passed to ServiceHandler, so the
     * service and the handler work on the same store and executor.
     */
    private DownloadManager downloadManager;

    /**
     * Runs commands on the looper it is given. msg.arg1 selects the command, and the message's
     * Bundle carries the download id, the startId and, for new downloads, the request fields.
     */
    private static class ServiceHandler extends Handler {

        /**
         * Held through a WeakReference, so the handler does not hold the service strongly; each
         * use checks for null and then does nothing.
         */
        private WeakReference<ForegroundService> serviceRef;
        private DownloadManager downloadManager;

        //active ids register
        private Map<Long, StartIdEntry> startIds = new HashMap<>();
        /**
         * Download ids in the order their latest start arrived, with no duplicates; the last
         * entry's startId is the one handed to stopSelfResult. startIds keeps, for each id, its
         * latest startId and whether that id still keeps the service running.
         */
        private List<Long> activeIds = new ArrayList<>();

        ServiceHandler(Looper looper, ForegroundService service, DownloadManager downloadManager) {
            super(looper);
            serviceRef = new WeakReference<>(service);
            this.downloadManager = downloadManager;
        }

        /**
         * Replaces any older entry with the new startId marked active, and moves the id to the end
         * of activeIds. Example: starts for ids 5, 8 and then 5 again leave the order 8, 5, with 5
         * holding its newest startId.
         */
        private void registerStartId(long id, int startId) {
            startIds.put(id, new StartIdEntry(startId, true));
            if (activeIds.contains(id)) {
                activeIds.remove(id);
            }
            activeIds.add(id);
        }

        /**
         * Marks the given id inactive, then returns early if any id in activeIds is still active,
         * or does nothing if the store has pending downloads. Example: A finishes while B is
         * running, so A turns inactive, B is still active, and the service stays. A null id only
         * runs the check.
         */
        private void stopIfIdle(Long id) {
            //check for idle id download
            if (id != null && activeIds.contains(id) && startIds.containsKey(id)) {
                StartIdEntry staleEntry = startIds.get(id);
                staleEntry.active = false;
            }
            for (Long activeId : activeIds) {
                if (startIds.containsKey(activeId) && startIds.get(activeId).active) {
                    return;
                }
            }
            if (!downloadManager.getStore().hasPendingDownloads()) {
                ForegroundService service = serviceRef.get();
                if (service == null) {
                    return;
                }
                // Index of the most recently registered id; with three ids it is 2. An empty list
                // gives -1, which leads to a plain stopSelf.
                int totalActives = activeIds.size() - 1;
                if (totalActives >= 0) {
                    int startId = startIds.get(activeIds.get(totalActives)).startId;
                    Log.d("startIdStop", String.valueOf(startId));
                    // stopSelfResult stops only if this startId is the newest one delivered, so a
                    // start that arrived later keeps the service running; on false, the fallback
                    // below may still call stopSelf.
                    boolean stopped = service.stopSelfResult(startId);
                    Log.d("startIdStop", String.valueOf(stopped));
                    if (!stopped) {
                        if (DownloadCounter.getInstance().getActiveCount() <= 0) {
                            service.stopSelf();
                        } else if (!downloadManager.getStore().hasPendingDownloads()) {
                            service.stopSelf();
                        }
                    }
                } else {
                    service.stopSelf();
                }
            }
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                ForegroundService service = serviceRef.get();
                if (service == null) {
                    return;
                }
                int command = msg.arg1;
                Bundle msgBundle = msg.getData();
                switch (command) {
                    // Pause: the new startId is registered as active. A running task is only
                    // paused here, and that start stays active until a later stop check; an idle
                    // id is released at once.
                    case 2: {
                        long downloadId = msgBundle.getLong("psa.vds.service.param.id");
                        int startId = msgBundle.getInt("psa.vds.service.param.startId");
                        registerStartId(downloadId, startId);

                        if (downloadManager.getExecutor().isRunning(downloadId)) {
                            downloadManager.getExecutor().pause(downloadId);
                        } else {
                            //already idle
                            stopIfIdle(downloadId);
                        }
                        break;
                    }
                    // Download by URL: stores it under a name not yet taken in the given directory,
                    // then falls through to the retry path with the new id. A failed enqueue gives
                    // -1, which that path finds missing and only checks for a stop.
                    case 1: {
                        String url = msgBundle.getString("psa.vds.service.param.url");
                        String directory = msgBundle.getString("psa.vds.service.param.path");
                        String fileName = msgBundle.getString("psa.vds.service.param.filename");
                        // The file name comes from the filename extra, else from the URL's last
                        // segment, else from URLUtil's guess using the URL alone.
                        if (fileName == null) {
                            fileName = Utils.getUriLastSegment(url);
                        }
                        if (fileName == null) {
                            fileName = URLUtil.guessFileName(url, null, null);
                        }
                        // Only the stored name is made unique in the directory, while the chosen
                        // name is passed as well; prepareFile runs on the final path before the
                        // request is enqueued.
                        DownloadRequest request = new DownloadRequest(url, directory, uniqueName(directory, fileName), fileName);
                        DownloadUtils.prepareFile(request.getFilePath());
                        msgBundle.putLong("psa.vds.service.param.id", downloadManager.getStore().enqueue(request));
                    }
                    // Resume and retry share this path, which new downloads also reach by falling
                    // through from case 1.
                    case 3:
                    case 4: {
                        long downloadId = msgBundle.getLong("psa.vds.service.param.id");
                        int startId = msgBundle.getInt("psa.vds.service.param.startId");
                        DownloadItem downloadItem = downloadManager.getStore().getDownload(downloadId);

                        registerStartId(downloadId, startId);
                        if (downloadItem == null) {
                            stopIfIdle(downloadId);
                            return;
                        }
                        // A repeated resume for a running task registers the new startId and
                        // leaves that entry active, with no other change.
                        if (downloadManager.getExecutor().isRunning(downloadId)) {
                            //already running
                            return;
                        }
                        DownloadTask downloadTask = new DownloadTask(service.getApplicationContext(),
                                downloadItem, downloadManager.getExecutor());

                        // Status 900 is written before the task can run, so it never overwrites
                        // the final state of a task that ends at once.
                        downloadManager.getStore().updateState(downloadId, 900, -1);
                        //add to queue
                        if (downloadManager.getExecutor().submit(downloadItem.getId(), downloadTask)) {
                            // Only a task the executor accepted gets a progress event. A rejected
                            // submit goes straight to a stop check.
                            //update progress foreground
                            downloadManager.getExecutor().dispatchEvent(downloadId, 900
                                    , downloadItem.getStatusDetail(), downloadItem.getDownloadedBytes(), downloadItem.getTotalBytes(), -1, downloadItem.getFilePath());
                        } else {
                            stopIfIdle(downloadId);
                        }
                        break;
                    }
                    // Remove: cancel reports whether the task was running. A running task is only
                    // cancelled here; an idle one has its store row and files deleted by
                    // deleteDownloadFiles.
                    case 5: {
                        long downloadId = msgBundle.getLong("psa.vds.service.param.id");
                        int startId = msgBundle.getInt("psa.vds.service.param.startId");
                        registerStartId(downloadId, startId);
                        DownloadItem downloadItem = downloadManager.getStore().getDownload(downloadId);
                        if (downloadItem == null) {
                            stopIfIdle(downloadId);
                        } else {
                            boolean isRunning = downloadManager.getExecutor().cancel(downloadId);
                            if (!isRunning) {
                                //not running, delete the files directly
                                deleteDownloadFiles(downloadItem);
                            }
                        }
                        break;
                    }
                    // Queued by handleDownloadEvent with startId 0 after an end-state event. It
                    // registers no start, so stopIfIdle only marks this id's existing entry
                    // inactive, if there is one.
                    case 6: {
                        long downloadId = msgBundle.getLong("psa.vds.service.param.id");
                        downloadManager.getExecutor().removeFinished(downloadId);
                        stopIfIdle(downloadId);
                        break;
                    }
                    // Sent for an intent that is null or has no extras, as in a restart after
                    // START_STICKY. The store's handleRestart runs, and id 0 is registered with
                    // the new startId and then at once marked inactive by the stop check.
                    case 7: {
                        long downloadId = msgBundle.getLong("psa.vds.service.param.id");
                        int startId = msgBundle.getInt("psa.vds.service.param.startId");
                        registerStartId(downloadId, startId);
                        downloadManager.getStore().handleRestart();
                        stopIfIdle(downloadId);
                        break;
                    }
                }
            } catch (Throwable t) {
                //do nothing
            }
        }

        /**
         * Example: with "v.mp4" taken, "v_1.mp4", then "v_2.mp4".
         */
        private static String uniqueName(String directory, String fileName) {
            int dot = fileName.lastIndexOf('.');
            // A dot at index 0, as in ".mp4", counts as no extension, so the whole name becomes
            // the base.
            String base = dot > 0 ? fileName.substring(0, dot) : fileName;
            String extension = dot > 0 ? fileName.substring(dot) : "";
            File file = new File(directory, fileName);
            // Tries base_1, base_2 and so on, keeping the extension, until no file exists; only
            // the name is returned, and the caller joins it to the directory.
            for (int i = 1; file.exists(); i++) {
                file = new File(directory, base + "_" + i + extension);
            }
            return file.getName();
        }

        /**
         * Files are removed only when the store delete returns true. M3U8 downloads also lose a
         * sibling tree found from the file path and id, and the media scanner is then pointed at
         * the path. The 905 event is sent in every case, even when deleting fails; it reaches
         * handleDownloadEvent and queues command 6 for this id.
         */
        private void deleteDownloadFiles(DownloadItem downloadItem) {
            if (downloadItem != null) {
                try {
                    if (downloadManager.getStore().deleteDownload(downloadItem.getId())) {
                        if (downloadItem.getType() == DownloadType.M3U8.ordinal()) {
                            DownloadUtils.deleteRecursively(DownloadUtils.getSiblingFile(downloadItem.getFilePath(), downloadItem.getId()));
                        }
                        DownloadUtils.deleteFile(downloadItem.getFilePath());
                        ForegroundService service = serviceRef.get();
                        if (service != null) {
                            MediaScannerConnection.scanFile(service.getApplicationContext(),
                                    new String[]{downloadItem.getFilePath()}, null, null);

                        }
                    }
                } catch (Throwable ignored) {
                }
                //send removed event
                downloadManager.getExecutor().dispatchEvent(downloadItem.getId(), 905
                        , 0, 0, 0, -1, downloadItem.getFilePath());
            }
        }
    }

    /**
     * Both are created in onCreate: serviceHandler runs on handlerThread's looper, and the thread
     * is quit in onDestroy.
     */
    private ServiceHandler serviceHandler;
    private HandlerThread handlerThread;

    //notification channel
    private static String CHANNEL_ID = "psa.vds.service.channel.04";
    /**
     * Channel and group ids are fixed strings, so every start after the first finds the existing
     * channel.
     */
    private static String CHANNEL_GROUP_ID = "psa.vds.service.channel.group.04";
    private LongSparseArray<NotificationCompat.Builder> builderCache = null;
    //id for foreground
    private int foregroundId = 1;
    /**
     * Taken from getSystemService in onCreate, before createChannel, which needs it from Android O
     * on.
     */
    private NotificationManager notificationManager;
    NotificationChannel notificationChannel = null;
    NotificationCompat.Builder notificationBuilder = null;

    public static String SINGLE_FORMAT = "%s";
    public static String DETAIL_FORMAT = "%s %s";

    /**
     * Below Android O this returns at once. Otherwise it reuses a channel already registered under
     * CHANNEL_ID, or else creates the group and a low-importance channel in it.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private void createChannel() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        // Create the NotificationChannel
        notificationChannel = notificationManager.getNotificationChannel(CHANNEL_ID);
        if (notificationChannel == null) {
            notificationChannel = new NotificationChannel(CHANNEL_ID, "Video Download Channel", NotificationManager.IMPORTANCE_LOW);
            notificationChannel.setDescription("Download video notification");
            NotificationChannelGroup channelGroup = new NotificationChannelGroup(CHANNEL_GROUP_ID, "Download Videos Group");
            notificationManager.createNotificationChannelGroup(channelGroup);
            notificationChannel.setGroup(CHANNEL_GROUP_ID);
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    /**
     * Only queues work and never touches the executor directly. 903 first handles the gallery,
     * then it and the other listed statuses send command 6 with startId 0; any other status, 900
     * among them, is ignored.
     */
    private void handleDownloadEvent(long downloadId, int status, int percent, long downloadedBytes, long totalBytes
            , int errorInfo, String filePath) {
        switch (status) {
            case 903: {
                //update gallery
                scanDownloadedFile(downloadId, filePath);
                sendDownloadCommand(downloadId, 0, 6);
                break;
            }
            case -900:
            case 902:
            case 904:
            case 905: {
                sendDownloadCommand(downloadId, 0, 6);
                break;
            }
        }
    }

    /**
     * Scanning is on unless the "download_gallery_video" preference is stored as false.
     */
    protected boolean shouldScanGallery() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        return preferences.getBoolean("download_gallery_video", true);
    }

    protected void scanDownloadedFile(long downloadId, String filePath) {
        if (shouldScanGallery()) {
            MediaScannerConnection.scanFile(getApplicationContext(),
                    new String[]{filePath}, null, null);

        } else {
            // With scanning off, the store records gallery state 0 for this download instead.
            downloadManager.getStore().updateGalleryState(downloadId, 0);
        }
    }

    /**
     * The notification goes foreground first, before the manager and handler exist, as a
     * startForegroundService start expects. The listener is added last, once serviceHandler exists
     * to take command 6.
     */
    @Override
    public void onCreate() {
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        startForegroundNotification(getString(R.string.download_service_title), getString(R.string.download_service_start_details));

        downloadManager = DownloadManager.getInstance(getApplicationContext());
        //start handler
        handlerThread = new HandlerThread("MyCustomHandler");
        // The thread has to be started before getLooper, which waits until the thread's looper
        // exists.
        handlerThread.start();

        serviceHandler = new ServiceHandler(handlerThread.getLooper(), this, downloadManager);

        //register to manager
        downloadManager.getExecutor().addProgressListener(this);
    }

    /**
     * Creates the channel before building, and keeps the builder in notificationBuilder so that
     * finishForeground can update the same notification.
     */
    private void startForegroundNotification(String title, String details) {
        createChannel();

        notificationBuilder = buildNotification(title, details);
        startForeground(foregroundId, notificationBuilder.build());
    }

    private NotificationCompat.Builder buildNotification(String title, String details) {
        // Build the notification, opening the download screen on tap.
        NotificationCompat.Builder notification = new NotificationCompat.Builder(this, null)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(details)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(title))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(details))
                .setOngoing(false);

        // The channel id is set from Android O on, where notifications need a channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notification.setChannelId(CHANNEL_ID);
        }

        notification.setContentIntent(createContentIntent(DownloadActivity.class));
        return notification;
    }

    //create intent
    private PendingIntent createContentIntent(Class activityClass) {
        Intent mainIntent = new Intent(this, MainActivity.class);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        Intent detailsIntent = new Intent(this, activityClass);

        return PendingIntent.getActivities(this, 0, new Intent[]{mainIntent, detailsIntent}, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Switches the notification to the end text, building it if no builder exists yet, then leaves
     * foreground. DETACH on N and later, and false on earlier versions, keep the notification
     * showing after the service leaves foreground.
     */
    private void finishForeground() {
        if (notificationBuilder == null) {
            startForegroundNotification(getString(R.string.download_service_title), getString(R.string.download_service_end_details));
        } else {
            notificationBuilder.setContentTitle(getString(R.string.download_service_title))
                    .setContentText(getString(R.string.download_service_end_details))
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(getString(R.string.download_service_title)))
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(getString(R.string.download_service_end_details)));
            notificationManager.notify(foregroundId, notificationBuilder.build());
        }
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            stopForeground(STOP_FOREGROUND_DETACH);
        } else {
            stopForeground(false);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * START_STICKY makes the system recreate the service after it is killed and deliver a null
     * intent, which handleIntent turns into command 7.
     */
    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        Log.d("startId", String.valueOf(startId));
        handleIntent(intent, flags, startId);
        return START_STICKY;
    }

    /**
     * Reading the intent is itself posted to serviceHandler, so the command it sends queues behind
     * any earlier ones. Actions map to commands as download 1, pause 2, resume 3, retry 4 and
     * remove 5. An unknown or missing action sends nothing and registers no startId.
     */
    private void handleIntent(final Intent intent, int flags, final int startId) {
        ForegroundService.this.serviceHandler.post(new Runnable() {
            @Override
            public void run() {
                //handle error for nullable bundle
                if(intent != null && intent.getExtras() != null) {
                    String action = intent.getExtras().getString("psa.vds.service.action");
                    if (action != null) {
                        if (action.equals("psa.vds.service.action.download")) {
                            String url = intent.getExtras().getString("psa.vds.service.param.url");
                            String downloadPath = intent.getExtras().getString("psa.vds.service.param.path");
                            String title = intent.getExtras().getString("psa.vds.service.param.title");
                            String fileName = intent.getExtras().getString("psa.vds.service.param.filename");
                            Bundle bundle = new Bundle();
                            bundle.putString("psa.vds.service.param.url", url);
                            bundle.putString("psa.vds.service.param.path", downloadPath);
                            bundle.putString("psa.vds.service.param.title", title);
                            bundle.putString("psa.vds.service.param.filename", fileName);
                            bundle.putInt("psa.vds.service.param.startId", startId);
                            sendMessage(1, bundle);
                        } else if (action.equals("psa.vds.service.action.resume")) {
                            long downloadId = intent.getExtras().getLong("psa.vds.service.param.id");
                            sendDownloadCommand(downloadId, startId, 3);
                        } else if (action.equals("psa.vds.service.action.pause")) {
                            long downloadId = intent.getExtras().getLong("psa.vds.service.param.id");
                            sendDownloadCommand(downloadId, startId, 2);
                        } else if (action.equals("psa.vds.service.action.remove")) {
                            long downloadId = intent.getExtras().getLong("psa.vds.service.param.id");
                            sendDownloadCommand(downloadId, startId, 5);
                        } else if (action.equals("psa.vds.service.action.retry")) {
                            long downloadId = intent.getExtras().getLong("psa.vds.service.param.id");
                            sendDownloadCommand(downloadId, startId, 4);
                        }
                    }
                }
                else{
                    sendDownloadCommand(0, startId, 7);
                }
            }
        });
    }

    /**
     * Packs the id and startId under the keys each handler case reads. Internal commands from
     * handleDownloadEvent pass startId 0.
     */
    private void sendDownloadCommand(long downloadId, int startId, int command) {
        Bundle bundle = new Bundle();
        bundle.putLong("psa.vds.service.param.id", downloadId);
        bundle.putInt("psa.vds.service.param.startId", startId);
        sendMessage(command, bundle);
    }


    /**
     * The listener is removed before the executor shuts down, so no more events queue commands.
     * quit drops any messages still waiting, so pending commands are discarded, and
     * finishForeground then leaves the end notification detached.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("Destroy", "Service Destroy");

        //free all down tasks
        downloadManager.getExecutor().removeProgressListener(this);
        downloadManager.getExecutor().shutdown();

        //free handler
        if (handlerThread != null) {
            handlerThread.quit();
            handlerThread.interrupt();
        }

        finishForeground();
    }

    /**
     * The command number goes in arg1 and the bundle as the message data; while serviceHandler is
     * null, the message is dropped.
     */
    public void sendMessage(int type, Bundle msgBundle) {
        if (serviceHandler != null) {
            Message msg = serviceHandler.obtainMessage();
            msg.arg1 = type;
            msg.setData(msgBundle);
            serviceHandler.sendMessage(msg);
        }
    }

    @Override
    public void onProgress(long id, int status, int percent, long downloadedBytes, long totalBytes, int errorInfo, String filePath) {
        handleDownloadEvent(id, status, percent, downloadedBytes, totalBytes, errorInfo, filePath);
    }

    /**
     * startId is the latest one delivered for a download id. active turns false in stopIfIdle and
     * becomes true again on the next registerStartId for that id.
     */
    private static class StartIdEntry {
        private int startId;
        private boolean active;

        StartIdEntry(int startId, boolean active) {
            this.startId = startId;
            this.active = active;
        }
    }
}
