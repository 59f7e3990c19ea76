package com.fendanix.videodownloader.download.downloader.executor;

import java.util.concurrent.Callable;
import java.util.concurrent.RunnableFuture;

/**
 * This interface extends Callable and introduces a method
 * that enables creation of cancellable future objects.
 */
public interface CancellableCallable extends Callable {
    /**
     * Used to enable cancellation with more fine-grained
     * control.
     *
     * @return A RunnableFuture version that can be easily cancelled mid-flight.
     */
    RunnableFuture newFutureTask();
}
