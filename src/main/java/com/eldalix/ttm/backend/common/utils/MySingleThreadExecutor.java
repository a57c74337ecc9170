/*
 * A ThreadPoolExecutor fixed at one thread with an unbounded queue, so tasks run one at a time in
 * submission order on a thread named from the tag. submit throws once the executor is shut down,
 * while safeSubmit only logs a warning and drops the task. afterExecute rethrows failures of tasks
 * run through Futures as IllegalStateException. Rejected tasks go to a RejectedTaskHandler.
 */
package com.eldalix.ttm.backend.common.utils;

import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.eldalix.ttm.backend.common.core.logging.CrashlyticsException;
import com.eldalix.ttm.backend.common.core.logging.CrashlyticsLogger;
import com.eldalix.ttm.backend.common.core.logging.LogLevel;
import com.eldalix.ttm.backend.common.core.logging.TMLog;
import com.eldalix.ttm.backend.common.tasks.p2p.webrtc.SessionDescriptionHandlerTask;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;
import utils.tasks.RejectedTaskHandler;

public class MySingleThreadExecutor extends ThreadPoolExecutor {
    public static final Logger logger = TMLog.getLogger(MySingleThreadExecutor.class, LogLevel.ERROR.level);

    public MySingleThreadExecutor(String tag) {
        // Core and maximum size are both 1 with zero keep-alive; the queue is unbounded, so
        // rejection happens only after shutdown.
        super(1, 1,
                0L, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<>(),
                threadFactory(tag));
        setRejectedExecutionHandler(new RejectedTaskHandler(tag));
    }

    /**
     * Accepts only SessionDescriptionHandlerTask. It returns silently instead of throwing when the
     * executor is shut down, terminating or terminated, and then calls super.submit directly
     * because the state check is already done.
     */
    public void safeSubmit(SessionDescriptionHandlerTask sessionDescriptionHandlerTask) {

        if (isShutdown() || isTerminating() || isTerminated()) {
            logger.warning("Safe submit - executor is not valid any more");
            return;
        }

        super.submit(sessionDescriptionHandlerTask);

    }

    @Override
    public void afterExecute(Runnable r, Throwable t) {
        super.afterExecute(r, t);
        // Tasks passed to submit are wrapped in a FutureTask that captures their exceptions, so t
        // arrives null. Calling get on the already finished future does not block and recovers the
        // cause; for example, a task throwing IOException yields an ExecutionException whose cause
        // becomes t.
        if (t == null && r instanceof Future<?>) {
            try {
                ((Future<?>) r).get();
            } catch (CancellationException ce) {
                t = ce;
            } catch (ExecutionException ee) {
                t = ee.getCause();
            } catch (InterruptedException ie) {
                // Restores the interrupt flag that get cleared.
                Thread.currentThread().interrupt(); // ignore/reset
            }
        }
        if (t != null) {
            // Thrown on the worker thread after the task; the worker ends and the pool starts a
            // replacement for the queued tasks.
            throw new IllegalStateException("Exception during processing task in single thread executor", t);
        }
    }

    @Override
    public Future<?> submit(Runnable task) {

        if (isShutdown() || isTerminating() || isTerminated()) {
            throw new RuntimeException("Submitting task to non valid executor " + this);
        }


        return super.submit(task);
    }

    /**
     * Guava's builder treats the tag as a name format, so a plain tag names every thread the same.
     */
    private static ThreadFactory threadFactory(String tag) {
        ThreadFactoryBuilder builder = new ThreadFactoryBuilder();

        builder.setNameFormat(tag);

        return builder.build();
    }
}
