/*
 * Thread pool that lets CancellableCallable tasks supply their own future, so submit returns the
 * task's controllable future; any other Callable gets the default FutureTask.
 */
package com.fendanix.videodownloader.download.downloader.executor;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class CancellableThreadPool extends ThreadPoolExecutor {

    public CancellableThreadPool(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> queue, ThreadFactory factory) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, queue, factory);

        // Core threads also end after the keep-alive time, so an idle pool can shrink to zero
        // threads.
        allowCoreThreadTimeOut(true);
    }

    @Override
    protected RunnableFuture newTaskFor(Callable callable) {
        if (callable instanceof CancellableCallable) {
            return ((CancellableCallable) callable).newFutureTask();
        }
        return super.newTaskFor(callable);
    }
}
