/*
 * Tracks one activity log event from construction until finish. finish stores the elapsed time as
 * the duration, marks the event complete and persists it. It then closes any attached file, runs a
 * postponed task that is still pending, and sets finished. All instances share one
 * ActivityLogEventDao, used to persist events and to build their protocol buffer form. release
 * frees the postponed task.
 */
package com.eldalix.ttm.backend.monitors.tasks.activitylog;

import com.eldalix.ttm.backend.monitors.dao.ActivityLogEventDao;
import com.eldalix.ttm.backend.monitors.types.ActivityLogEventType;
import com.eldalix.ttm.backend.common.utils.OnceFutureTask;
import com.eldalix.ttm.backend.common.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.common.core.logging.LogLevel;
import com.eldalix.ttm.backend.common.core.logging.TMLog;
import com.eldalix.ttm.backend.monitors.database.model.BaseDbActivityLogEvent;
import com.eldalix.ttm.backend.monitors.database.model.DbActivityLogEvent;

import java.util.logging.Logger;

import pb.PbComm;

public class CurrentActivityLogEvent implements ManualRelease {

    public static final LogLevel logLevel = LogLevel.info;
    public static final Logger logger = TMLog.getLogger(CurrentActivityLogEvent.class, logLevel.level);
    public static final ActivityLogEventDao dao = new ActivityLogEventDao();
    /**
     * Both names refer to the same DAO instance.
     */
    public static final ActivityLogEventDao EVENT_DAO = dao;

    public boolean finished = false;

    public OnceFutureTask postponedTask;

    public final DbActivityLogEvent event;
    /**
     * Holds the same object as event.
     */
    public final DbActivityLogEvent dbEvent;
    public AbstractActivityLogFile file;

    /**
     * Timing starts at construction, so the duration covers construction to finish.
     */
    public final long startTime = System.currentTimeMillis();

    public String description;


    public CurrentActivityLogEvent(long duration, DbActivityLogEvent event, AbstractActivityLogFile file) {
        this.event = event;
        this.dbEvent = event;
        this.file = file;
    }

    public void finish() {
        long finishTime = System.currentTimeMillis();
        // For example, created at 10000 ms and finished at 13500 ms gives a duration of 3500.
        event.set(BaseDbActivityLogEvent.DURATION, finishTime - startTime);
        event.set(BaseDbActivityLogEvent.IS_COMPLETE, true);
        dao.database.persist(event);

        if (file != null) {
            file.closeWriter();
            logger.info("File duration: " + event.getFileRelatedDuration());

            // Less than one second of file data only logs a warning; the stored event is
            // unchanged.
            if (event.getFileRelatedDuration() < 1000) {
                logger.warning("Too short AL event! " + event.getFileRelatedDuration());
            }

            // With the reference cleared, a second finish call skips this block.
            file = null;
        }

        // A postponed task that is still pending runs at once instead of waiting.
        if (postponedTask != null && postponedTask.isPending()) {
            postponedTask.runNow();
        }

        this.finished = true;
    }

    public ActivityLogEventType getType() {
        return event.getEventType();
    }


    public PbComm.ActivityLogEvent toProto() {
        return dao.toProto(event);
    }

    @Override
    public void release() {
        if (postponedTask != null) {
            postponedTask.release();
        }
    }

    @Override
    public String toString() {
        return "CurrentActivityLogEvent{" +
                "currentEvent=" + event +
                '}';
    }
}
