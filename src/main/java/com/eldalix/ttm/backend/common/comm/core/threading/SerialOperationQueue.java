/*
 * Runs queued asynchronous tasks one at a time, in the order they were added. Each task stays at
 * the head of the shared synchronized list while it runs, and processNext hands it its own
 * SettableFuture on a single-thread executor. The callback attached in enqueue runs on whichever
 * thread completes that future. It notifies the listener and the item's callback, removes the item
 * and calls processNext again. When nothing is left the listener hears onQueueEmpty, and release
 * clears the listener and the list and shuts the executor down.
 */
package com.eldalix.ttm.backend.common.comm.core.threading;

import com.google.common.collect.ImmutableList;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.MoreExecutors;
import com.google.common.util.concurrent.SettableFuture;
import com.eldalix.ttm.backend.common.core.callbacks.ErrorCallback;
import com.eldalix.ttm.backend.common.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.common.core.logging.CrashlyticsLogger;
import com.eldalix.ttm.backend.common.core.logging.LogLevel;
import com.eldalix.ttm.backend.common.core.logging.TMLog;
import com.eldalix.ttm.backend.common.utils.MySingleThreadExecutor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import javax.annotation.Nullable;

/**
 * A thread save queue for sorted operations.
 */
public class SerialOperationQueue<T, TaskT extends SerialOperationQueue.Task> implements ManualRelease {

    public static final LogLevel logLevel = LogLevel.info;
    public static final Logger logger = TMLog.getLogger(SerialOperationQueue.class, logLevel.level);

    /**
     * The head element is the task currently running, and it is removed only after its future
     * completes, so enqueue can tell from the size whether a chain is already going.
     */
    public final List<TaskItem> tasks = Collections.synchronizedList(new ArrayList<>());
    public final ExecutorService executor = new MySingleThreadExecutor("serialOperationQueueExecutor");
    /**
     * When true, enqueueing a task equal to one already queued drops every task after that one,
     * instead of adding the new one.
     */
    public final boolean deduplicate;
    public OperationQueueListener<T, TaskT> listener;

    public SerialOperationQueue() {
        this(false);
    }

    public SerialOperationQueue(boolean deduplicate) {
        this.deduplicate = deduplicate;
    }

    public interface OperationQueueListener<T, TaskT> {
        /**
         * Tasks executed in queue are succeeded. The tasks might be executed on any thread.
         */
        void onQueueEmpty();

        /**
         * Task executed in queue succeeded.
         */
        void onTaskSucceeded(TaskT task, T data);

        /**
         * Task executed in queue failed.
         */
        void onTaskFailed(TaskT task, Exception exception);
    }

    public interface Task<T> {
        void execute(SettableFuture<T> future);
    }

    public int size() {
        synchronized (tasks) {
            return tasks.size();
        }
    }

    /**
     * Executes next task from the queue. Is called automatically when new task is added to the queue and
     * no other task is in process.
     * Also automatically executes any further tasks if any are present in the queue.
     */
    public final void processNext() {
        TaskItem nextTask;

        // Peeks without removing; the item leaves the list only in the completion callback.
        synchronized (tasks) {
            nextTask =  (size() > 0 ?  tasks.get(0) : null);
        }

        if (nextTask == null) {
            if (listener != null) {
                listener.onQueueEmpty();
            }
        } else {
            if (logLevel.isVerbose()) {
                logger.fine("Starting task " + nextTask);
            }
            // The task must complete the future itself, on any thread; until it does, the queue
            // does not move on.
            executor.execute(() -> nextTask.task.execute(nextTask.future));
        }
    }

    /**
     * Adds a task to the execution queue.
     *
     * @param task     Task to be executed.
     * @param callback Callback called when the task is finished.
     */
    public void enqueue(TaskT task, @Nullable ErrorCallback callback) {
        logger.info("Adding " + task + " to " + tasks);

        boolean found = false;
        // Example with deduplicate: for queue [A, B, C], an equal B arriving leaves [A, B], and
        // the new B is not added, so its callback is never called. The scan includes the running
        // head, so an equal A clears everything waiting behind it.
        if (deduplicate) {
            synchronized (tasks) {
                for (int i = 0; i < tasks.size(); i++) {
                    if (tasks.get(i).task.equals(task)) {
                        found = true;
                        int nextIndex = i + 1;
                        if (nextIndex != tasks.size()) {
                            tasks.subList(i + 1, tasks.size()).clear();
                        }
                        break;
                    }
                }
            }
        }
        if (found) {
            logger.info("TaskList cleanuped - now " + tasks);
        } else {
            final TaskItem item = new TaskItem(task, callback);
            final boolean startChain;

            synchronized (tasks) {
                // Without a dedup hit, only an equal last entry is refused. With [A, B], adding B
                // is logged and dropped without calling its callback, while adding A gives [A, B,
                // A].
                if (tasks.size() > 0 && tasks.get(tasks.size() - 1).task.equals(task)) {
                    CrashlyticsLogger.logException(new IllegalStateException("Trying to put same into queue - latest item " + tasks.get(tasks.size()-1) + ", adding " + task));
                    logger.warning("Trying to add duplicate item: q:"+tasks+" item: "+task);
                    return;
                }

                if (logLevel.isVerbose()) {
                    logger.fine("Added task " + item);
                }
                tasks.add(item);
                startChain = tasks.size() == 1;
                if (logLevel.isVerbose()) {
                    logger.fine("Adding task, currently in queue: " + size());
                }
            }

            SettableFuture<T> future = item.future;
            // If the previous task finishes between the add and this call, processNext may already
            // have started this item. Futures.addCallback still runs at once on a future that is
            // already done, so the completion is not lost.
            Futures.addCallback(future, new FutureCallback<T>() {
                @Override
                public void onSuccess(T data) {
                    if (logLevel.isVerbose()) {
                        logger.fine("Success task "+item);
                    }
                    if (listener != null) {
                        listener.onTaskSucceeded(task, data);
                    }
                    if (item.callback != null) {
                        // A null error is how success reaches the ErrorCallback.
                        item.callback.onError(null);
                    }
                    // Removal comes after the notifications, so a task enqueued from inside a
                    // listener or callback sees this item still at the head. That task does not
                    // start a second chain and is picked up by the processNext below. TaskItem
                    // keeps identity equals, so only this entry goes.
                    synchronized (tasks) {
                        tasks.remove(item);
                    }
                    if (logLevel.isVerbose()) {
                        logger.fine("Removing task 1"+item+", still in queue "+ size());
                    }

                    processNext();
                }

                @Override
                public void onFailure(Throwable t) {
                    if (logLevel.isVerbose()) {
                        logger.fine("Failed task "+item);
                    }
                    Exception exception = new Exception(t);
                    if (listener != null) {
                        listener.onTaskFailed(task, exception);
                    }
                    if (item.callback != null) {
                        item.callback.onError(exception);
                    }
                    synchronized (tasks) {
                        tasks.remove(item);
                    }
                    if (logLevel.isVerbose()) {
                        logger.fine("Removing task 2"+item+", still in queue "+ size());
                    }

                    processNext();
                }
            }, MoreExecutors.directExecutor());

            // A size of 1 right after the add means only the new item is queued and nothing is
            // running. Otherwise, the running task's completion starts the next one.
            if (startChain) {
                // If we added first item, start execution of the chain.
                processNext();
            }
        }
    }

    /**
     * Tasks still running may complete later. Their callbacks find nothing to remove, and with the
     * listener cleared and the list empty, processNext does nothing more. The executor gets up to
     * 100 ms to finish.
     */
    @Override
    public void release() {
        this.listener = null;
        tasks.clear();
        try {
            executor.shutdown();
            executor.awaitTermination(100, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
            logger.severe("Cannot cleaup serialOperationQueueExecutor");
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Reads from a copy of the list rather than iterating the shared synchronized list
        // directly.
        for (TaskItem item : ImmutableList.copyOf(tasks)) {
            sb.append(item.toString()+"\n");
        }
        return "SerialOperationQueue{" +
                "taskList=[\n" + sb +
                "]}";
    }

    /**
     * Pairs a task with its optional callback and the future the task completes. The future exists
     * from construction, so enqueue can attach its completion handling to it.
     */
    public class TaskItem {
        public final TaskT task;
        @Nullable
        public final ErrorCallback callback;
        public final SettableFuture<T> future = SettableFuture.create();

        public TaskItem(TaskT task, @Nullable ErrorCallback callback) {
            this.task = task;
            this.callback = callback;
        }

        @Override
        public String toString() {
            return "TaskItem{" +
                    "task=" + task +
                    '}';
        }
    }

    /**
     * Listener that does nothing for any event.
     */
    static class IgnoringListener implements OperationQueueListener<Integer, Object> {

        @Override
        public void onTaskSucceeded(Object task, Integer data) {
        }

        @Override
        public void onQueueEmpty() {
        }

        @Override
        public void onTaskFailed(Object task, Exception exception) {
        }
    }

    /**
     * A timer task that always fails when it fires.
     */
    static class FailingTimerTask extends TimerTask {

        @Override
        public void run() {
            new Exception("Exeption");
            // throw null makes the JVM raise a NullPointerException here.
            throw null;
        }
    }
}
