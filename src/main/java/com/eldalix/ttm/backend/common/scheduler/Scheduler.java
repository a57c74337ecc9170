package com.eldalix.ttm.backend.common.scheduler;

import com.eldalix.ttm.backend.common.core.db.CommonDatabase;
import com.eldalix.ttm.backend.common.core.logging.LogLevel;
import com.eldalix.ttm.backend.common.core.logging.TMLog;
import com.eldalix.ttm.backend.common.core.system.SmartTimer;
import com.eldalix.ttm.backend.common.database.model.BaseDbSchedulerTask;
import com.eldalix.ttm.backend.common.database.model.DbSchedulerTask;
import com.yahoo.squidb.data.SquidCursor;
import com.yahoo.squidb.sql.Query;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Logger;

/**
 * The app-wide list of scheduled monitoring tasks. The scheduler runs from start() on; while
 * it runs its tasks are due: each task's timer tells the listener when its window starts and
 * stops.
 */
public class Scheduler {

    public static final Logger logger = TMLog.getLogger(Scheduler.class, LogLevel.DEFAULT.level);

    private static Scheduler instance;

    public static synchronized Scheduler getInstance() {
        if (instance == null) {
            instance = new Scheduler();
        }
        return instance;
    }

    /** Told when a task's monitoring window starts and stops (the baby station). */
    public interface Listener {
        void onTaskStarted(SchedulerTask task);

        void onTaskStopped(SchedulerTask task);
    }

    public final ArrayList<SchedulerTask> tasks = new ArrayList<>();

    public final HashMap<SchedulerTask, SmartTimer> timers = new HashMap<>();

    public boolean running = false;

    public Listener listener;

    /**
     * A copy, so callers may remove tasks while they walk it.
     */
    public synchronized List<SchedulerTask> getTasks() {
        return new ArrayList<>(tasks);
    }

    public synchronized void remove(SchedulerTask task) {
        tasks.remove(task);
    }

    public synchronized void start() {
        scheduleTasks();
        logger.info("Scheduler started with " + tasks.size() + " tasks");
        running = true;
    }

    /** The stored tasks, in the order they were saved. */
    public static List<SchedulerTask> loadTasks() {
        ArrayList<SchedulerTask> loaded = new ArrayList<>();
        try (SquidCursor<DbSchedulerTask> cursor = CommonDatabase.getDatabase()
                .query(DbSchedulerTask.class, new Query(BaseDbSchedulerTask.table.getProperties()))) {
            while (cursor.moveToNext()) {
                DbSchedulerTask row = new DbSchedulerTask();
                row.readPropertiesFromCursor(cursor);
                loaded.add(SchedulerTask.fromDb(row));
            }
        }
        return loaded;
    }

    /** Stores a new or changed task and schedules the tasks again. */
    public synchronized void saveTask(SchedulerTask task) {
        DbSchedulerTask row = task.toDb();
        CommonDatabase.getDatabase().persist(row);
        task.rowId = row.getRowId();
        scheduleTasks();
    }

    /** Loads the stored tasks and arms a timer for each task's next start or stop. */
    public synchronized void scheduleTasks() {
        for (SchedulerTask task : getTasks()) {
            cancelTask(task);
        }
        for (SchedulerTask task : loadTasks()) {
            tasks.add(task);
            arm(task);
        }
    }

    private void arm(SchedulerTask task) {
        long now = System.currentTimeMillis();
        Long running = task.runningSince(now);
        Long next = running != null ? Long.valueOf(running + task.durationMillis()) : task.getStartTime();
        if (next == null) {
            return;
        }
        SmartTimer timer = new SmartTimer("timer.scheduler." + task.rowId);
        timer.schedule(() -> {
            if (running != null) {
                onTaskStop(task);
            } else {
                onTaskStart(task);
            }
            synchronized (this) {
                if (tasks.contains(task)) {
                    timers.remove(task);
                    arm(task);
                }
            }
        }, Math.max(next - now, 1L), false, false);
        timers.put(task, timer);
        timer.start();
    }

    /** Stops the task's timer and forgets the task (its row stays stored). */
    public synchronized void cancelTask(SchedulerTask task) {
        SmartTimer timer = timers.remove(task);
        if (timer != null) {
            timer.release();
        }
        tasks.remove(task);
    }

    final void onTaskStart(SchedulerTask task) {
        logger.info("Scheduled monitoring starts");
        if (listener != null) {
            listener.onTaskStarted(task);
        }
    }

    final void onTaskStop(SchedulerTask task) {
        logger.info("Scheduled monitoring stops");
        if (listener != null) {
            listener.onTaskStopped(task);
        }
    }
}
