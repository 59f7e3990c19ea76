/*
 * Runs download tasks on a shared thread pool and keeps at most one live Future per download id.
 * Access to the future map is synchronized on this instance. submit refuses a second live task for
 * the same id. pause and cancel work through ControllableFuture, which CancellableThreadPool
 * returns for CancellableCallable tasks. dispatchEvent sends each worker event to every registered
 * ProgressListener.
 */
package com.fendanix.videodownloader.download.downloader.executor;

import android.os.Looper;
import android.support.v4.util.LongSparseArray;
import android.util.Log;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public class BackgroundExecutor {

    private static final int availableCores = Runtime.getRuntime().availableProcessors();
    /**
     * The core size is kept between 2 and 3 threads: 8 cores give min(7, 3) = 3, and 2 cores give
     * max(2, 1) = 2. The maximum size for 8 cores is 17.
     */
    private static final int corePoolSize = Math.max(2, Math.min(availableCores - 1, 3));
    private static final int maxPoolSize = availableCores * 2 + 1;
    private static volatile BackgroundExecutor instance;
    /**
     * getInstance sets this before calling the constructor, which passes it to the pool; reversing
     * the two steps would pass null.
     */
    private static TimeUnit timeUnit;
    private final BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<>();
    private final ExecutorService executor;
    /**
     * Every method that uses this map, except the no-argument isRunning(), locks this instance
     * first.
     */
    private LongSparseArray<Future> futures;
    /**
     * A copy-on-write list lets dispatchEvent iterate without locking while listeners are added or
     * removed.
     */
    private List<ProgressListener> listeners;

    private BackgroundExecutor() {
        Log.e("BackgroundThread", "Available cores: " + availableCores);
        futures = new LongSparseArray<>();

        ThreadFactory threadFactory = new NamedThreadFactory();

        // Tasks that find all core threads busy wait in the unbounded workQueue. Idle threads end
        // after 30 seconds.
        executor = new CancellableThreadPool(corePoolSize, maxPoolSize, 30, timeUnit, workQueue, threadFactory);
        listeners = new CopyOnWriteArrayList<>();
    }

    public static BackgroundExecutor getInstance() {
        if (instance == null) {
            synchronized (BackgroundExecutor.class) {
                if (instance == null) {
                    timeUnit = TimeUnit.SECONDS;
                    instance = new BackgroundExecutor();
                }
            }
        }
        return instance;
    }

    public void removeFinished(long downloadId) {
        synchronized (this) {
            Future future = futures.get(downloadId);
            if (future != null && (future.isDone() || future.isCancelled())) {
                futures.remove(downloadId);
            }
        }
    }

    public boolean isRunning(long downloadId) {
        synchronized (this) {
            Future future = futures.get(downloadId);

            if (future != null && !future.isDone() && !future.isCancelled()) {
                return true;
            }
            return false;
        }
    }

    /**
     * Returns false when the id already has a future that is neither done nor cancelled. A
     * finished entry is replaced.
     */
    public boolean submit(long downloadId, Callable task) {
        synchronized (this) {
            if (futures.get(downloadId) == null) {
                // The pool's newTaskFor decides the future type, so a DownloadTask gets the
                // ControllableFuture that pause and cancel need.
                Future newFuture = executor.submit(task);
                futures.put(downloadId, newFuture);
                return true;
            }

            Future oldFuture = futures.get(downloadId);
            if (oldFuture.isDone() || oldFuture.isCancelled()) {
                futures.remove(downloadId);

                Future newFuture = executor.submit(task);
                futures.put(downloadId, newFuture);
                return true;
            }

            return false;
        }
    }

    public void pause(long downloadId) {
        synchronized (this) {
            Future future = futures.get(downloadId);

            // The entry is removed after pausing, so a later submit for the same id starts a new
            // task.
            if (future != null && !future.isDone() && future instanceof ControllableFuture) {
                ((ControllableFuture) future).pause();
                futures.remove(downloadId);
            }
        }
    }

    public boolean cancel(long downloadId) {
        synchronized (this) {
            Future future = futures.get(downloadId);

            if (future != null && !future.isDone() && future instanceof ControllableFuture) {
                ControllableFuture cfuture = (ControllableFuture) future;
                futures.remove(downloadId);
                // The result is stop()'s value; for a DownloadTask that is whether the task had
                // already started. False is returned when no live controllable future exists.
                return cfuture.stop();
            }
        }

        return false;
    }

    public void shutdown() {
        synchronized (this) {
            // Queued tasks are dropped before the loop below cancels their futures.
            workQueue.clear();
            int n = futures.size();
            for (int i = 0; i < n; ++i) {
                Future f = futures.valueAt(i);
                if (!f.isDone()) {
                    // For a DownloadTask future, cancel(true) also calls cancelDownload.
                    Log.d("cacelAllTask", String.valueOf(f.cancel(true)));
                }
            }
            futures.clear();
        }
    }

    public synchronized void addProgressListener(ProgressListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removeProgressListener(ProgressListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    public void dispatchEvent(long downloadId, int event, int progressInPercent, long bytesDownloaded, long total, int errorInfo, String filePath) {

        // The entry is removed only if its future is already done or cancelled. A worker that
        // reports from inside its own call() leaves a still-running future in place, and submit
        // clears that entry later.
        if (event != 901 &&
                event != 900) {
            removeFinished(downloadId);
        }

        for (ProgressListener listener : listeners) {
            listener.onProgress(downloadId, event, progressInPercent, bytesDownloaded, total, errorInfo, filePath);
        }
    }

    public boolean isRunning() {
        // Reads the map size without taking the lock.
        return futures.size() > 0;
    }

    private static class NamedThreadFactory implements ThreadFactory {
        private static int threadCounter = 1;

        @Override
        public Thread newThread(Runnable r) {

            if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
                Log.e("BackgroundThread", "Main thread execution");
            } else {
                Log.e("BackgroundThread", "Non Main thread execution");
            }
            Thread newThread = new Thread(r);
            newThread.setName("CustomThread" + threadCounter++);
            // Pool threads get maximum priority and a handler that logs uncaught errors.
            newThread.setPriority(Thread.MAX_PRIORITY);
            Log.e("BackgroundThread", newThread.getName() + "created");
            newThread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread t, Throwable e) {
                    Log.e("BackgroundThread", t.getName() + " encountered an error: " + e.getMessage());
                }
            });
            return newThread;
        }
    }
}
