/*
 * Runs Parse cloud functions one at a time, in enqueue order, on one background thread. enqueue
 * adds an Item and starts or restarts that thread. Each pass peeks the head item and calls
 * ParseCloud.callFunction. The item is removed, and the single semaphore permit returned, only
 * when the response callback runs, so a call starts only after the previous one has answered. With
 * an empty queue the thread parks on lock until enqueue, wakeProcessor or release notifies it.
 * release also ends the loop and detaches the network and focus listeners.
 */
package com.eldalix.ttm.backend.common.core.network.parseapi;

import common.CloudCodeQueueNetworkListener;
import common.CloudCodeQueueFocusListener;
import com.eldalix.ttm.backend.common.CommonPlatformClasses;
import com.eldalix.ttm.backend.common.tasks.applifestyle.AppFocus;
import com.eldalix.ttm.backend.common.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.common.core.logging.LogLevel;
import com.eldalix.ttm.backend.common.core.logging.TMLog;
import com.eldalix.ttm.backend.common.core.network.parseapi.callbacks.IParseFunctionCallback;
import com.eldalix.ttm.backend.common.core.network.status.AbstractNetworkStatusMonitor;

import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Logger;

/**
 * Queue for Parse cloud code calls.
 * <p>
 * Guarantees all the calls are one after another (synchronized)
 * <p>
 * Releaseable, wakes the processing thread so it ends, clears the queue
 */
public class CloudCodeQueue implements ManualRelease {

    public static final LogLevel logLevel = LogLevel.info;
    public static final Logger logger = TMLog.getLogger(CloudCodeQueue.class, logLevel.level);

    /**
     * An item stays here while its call is in flight and is removed only in its response callback.
     */
    public final ConcurrentLinkedQueue<Item> queue;
    public QueueProcessThread processThread;
    public volatile boolean released;

    public final AbstractNetworkStatusMonitor networkMonitor;

    /**
     * One permit, held from sending a call until its callback runs, so at most one cloud call is
     * outstanding.
     */
    public final Semaphore semaphore;
    public final Object lock;
    /**
     * True after a pass found the queue empty, and the next pass then waits on lock. Every
     * notifier clears it first, so a thread that has not yet reached the wait skips it.
     */
    public final AtomicBoolean waiting;
    public final CloudCodeQueueNetworkListener networkListener = new CloudCodeQueueNetworkListener(this);
    public final CloudCodeQueueFocusListener focusListener = new CloudCodeQueueFocusListener(this);

    public CloudCodeQueue() {
        queue = new ConcurrentLinkedQueue<>();
        // Created here, but started only by the first enqueue.
        processThread = new QueueProcessThread("thread.CloudCodeQueue");
        released = false;

        networkMonitor = CommonPlatformClasses.getInstance().networkStatusMonitor;

        semaphore = new Semaphore(1);
        lock = new Object();
        waiting = new AtomicBoolean(false);

        // Work that waited for the network or for the app to come back is picked up again
        networkMonitor.listeners.add(networkListener);

        AppFocus.getInstance().addFocusStateListener(focusListener);
    }

    public void enqueue(Item newItem) {
        if (logLevel.isVerbose()) {
            logger.fine("Add item " + newItem);
        }

        synchronized (this) {
            queue.add(newItem);

            // A thread that has ended, for example after an uncaught exception, is replaced by a
            // new one that takes its name from the no-argument constructor.
            if (processThread.getState() == Thread.State.TERMINATED) {
                processThread = new QueueProcessThread();
                logger.info("Restarting CloudCodeQueue  thread...");
            }

            if (processThread.getState() == Thread.State.NEW) {
                processThread.setUncaughtExceptionHandler((thread, e) -> logger.severe("Uncaught exception in " + thread.getName() + ": " + e));
                processThread.start();
            }
        }

        // The item is added before this notify, so the thread's isEmpty check under lock cannot
        // miss it.
        synchronized (lock) {
            waiting.set(false);
            lock.notify();
        }
    }

    /**
     * Used to resume processing; with an empty queue no notify is sent, because the loop would
     * only wait again.
     */
    public final void wakeProcessor() {
        if (!queue.isEmpty()) {
            synchronized (lock) {
                waiting.set(false);
                if (logLevel.isVerbose()) {
                    logger.fine("Notify!");
                }
                lock.notify();
            }
        }
    }

    @Override
    public void release() {
        networkMonitor.listeners.remove(networkListener);
        AppFocus.getInstance().removeFocusStateListener(focusListener);
        queue.clear();
        released = true;

        synchronized (lock) {
            if (logLevel.isVerbose()) {
                logger.fine("Notify!");
            }
            waiting.set(false);
            lock.notify();
        }
    }

    public class QueueProcessThread extends Thread {
        public static final int priority = 0;

        public QueueProcessThread() {
            if (logLevel.isVerbose()) {
                logger.fine("QueueProcessThread started");
            }
            setName("QueueProcessThread");
        }

        public QueueProcessThread(String name) {
            super(name);
        }

        @Override
        public void run() {
            while (!released) {
                if (logLevel.isVerbose()) {
                    logger.fine("One thread pass...");
                }
                // Waits only when the previous pass found nothing. Emptiness is checked again
                // under lock, so an item added in between is not slept through.
                if (waiting.compareAndSet(true, false)) {
                    synchronized (lock) {
                        try {
                            if (queue.isEmpty()) {
                                lock.wait();
                            }
                        } catch (InterruptedException ex) {
                            if (logLevel.isVerbose()) {
                                logger.fine("Interrupter exception (9): " + ex);
                            }
                        }
                    }
                }
                try {
                    // Blocks until the previous call returns its permit, so the head is peeked
                    // only once that call's item has left the queue. An interrupt is only
                    // logged, and the pass still goes ahead.
                    semaphore.acquire();
                } catch (InterruptedException ex) {
                    logger.severe("Interrupted exeption (6): " + ex);
                }
                // Peek, not poll: the item stays queued until its answer arrives.
                final Item peekItem;
                synchronized (this) {
                    peekItem = queue.isEmpty() ? null : queue.peek();
                }
                if (peekItem != null) {
                    if (logLevel.isVerbose()) {
                        logger.fine("Calling " + peekItem.functionName);
                    }
                    // The final true asks for the session to be sent with the call.
                    ParseCloud.callFunction(peekItem.functionName, peekItem.parameters, (object, e) -> {
                        // The answered item leaves the queue before its permit is handed back, so
                        // the next pass takes the next item
                        queue.remove(peekItem);
                        semaphore.release();
                        peekItem.callback.done(object, e);
                    }, true);
                } else {
                    // Nothing to call: the permit goes back at once, and the next pass waits on
                    // lock.
                    semaphore.release();
                    waiting.set(true);
                }
            }
            if (logLevel.isVerbose()) {
                logger.fine("End thread...");
            }
        }
    }

    /**
     * One queued call. When parameters is null, the request is sent without a body.
     */
    public static class Item {
        public final String functionName;
        public final Map<String, Object> parameters;
        public final IParseFunctionCallback callback;

        public Item(final String functionName, final Map<String, Object> parameters, final IParseFunctionCallback callback) {
            this.functionName = functionName;
            this.parameters = parameters;
            this.callback = callback;
        }
    }
}
