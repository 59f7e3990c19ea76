package com.fendanix.videodownloader.download.downloader.executor;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * This is the type of future that will be used for task execution
 */
public abstract class ControllableFuture<T> extends FutureTask<T> {
    /**
     * BackgroundExecutor calls pause and stop only on futures of this type, which
     * DownloadTask.newFutureTask supplies through CancellableThreadPool.
     */
    public ControllableFuture(Callable<T> callable) {
        super(callable);
    }

    /**
     * Pause whatever work is being done in the callable and cancel the future
     * </br>
     * This method should set some flag that's periodically checked, or play the role of an interruption
     */
    protected abstract void pause();

    /**
     * Stops whatever work is being done
     * </br>
     * This method should set some flag that's periodically checked, or play the role of an interruption
     * @return true if the stop was successful
     */
    protected abstract boolean stop();
}
