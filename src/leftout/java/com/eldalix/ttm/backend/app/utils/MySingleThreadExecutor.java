/*
 * Runs submitted tasks one after another on a single named thread, with an unbounded queue holding
 * the rest in submission order. Failures inside tasks are turned into exceptions after each run,
 * and submit refuses new work once the executor is shutting down.
 */
package com.eldalix.ttm.backend.app.utils;

import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.eldalix.ttm.backend.core.logging.LogLevel;
import com.eldalix.ttm.backend.core.logging.TMLog;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import tasks.RejectedTaskHandler;

public class MySingleThreadExecutor extends ThreadPoolExecutor {
    public static final Logger logger = TMLog.getLogger(MySingleThreadExecutor.class, LogLevel.info.level);

    public MySingleThreadExecutor(String name) {
        super(1, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(),
                new ThreadFactoryBuilder().setNameFormat(name).build());
        setRejectedExecutionHandler(new RejectedTaskHandler(name));
    }

    /**
     * Calls the base submit directly, so it skips the shutdown check in the overridden submit.
     */
    public Future<?> enqueue(Runnable runnable) {
        return super.submit(runnable);
    }

    @Override
    public void afterExecute(Runnable r, Throwable t) {
        super.afterExecute(r, t);

        // A task from submit is wrapped in a Future that stores its exception, so t arrives null.
        // Calling get on the finished Future brings the stored cause, or a cancellation, back out.
        if (t == null && r instanceof Future<?>) {
            try {
                ((Future<?>) r).get();
            } catch (CancellationException ce) {
                t = ce;
            } catch (ExecutionException ee) {
                t = ee.getCause();
            } catch (InterruptedException ie) {
                Thread.currentThread().interrupt(); // ignore/reset
            }
        }

        if (t != null) {
            // Rethrown on the worker thread so a failed task is not lost inside an unread Future.
            throw new IllegalStateException("Exception during processing task in single thread executor", t);
        }
    }

    @Override
    public Future<?> submit(Runnable task) {
        if (isShutdown() || isTerminating() || isTerminated()){
            throw new RuntimeException("Submitting task to non valid executor " + this);
        }
        return super.submit(task);
    }


}
