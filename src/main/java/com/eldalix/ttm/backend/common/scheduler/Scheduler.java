package com.eldalix.ttm.backend.common.scheduler;

import com.eldalix.ttm.backend.common.core.logging.LogLevel;
import com.eldalix.ttm.backend.common.core.logging.TMLog;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

/**
 * The app-wide list of scheduled monitoring tasks. The scheduler runs from start() on; while
 * it runs its tasks are due.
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

    public final ArrayList<SchedulerTask> tasks = new ArrayList<>();

    public boolean running = false;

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
        logger.info("Scheduler started with " + tasks.size() + " tasks");
        running = true;
    }
}
