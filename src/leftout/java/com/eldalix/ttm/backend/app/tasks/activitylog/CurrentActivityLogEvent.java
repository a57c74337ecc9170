package com.eldalix.ttm.backend.app.tasks.activitylog;

import com.eldalix.ttm.backend.app.dao.ActivityLogEventDao;
import com.eldalix.ttm.backend.app.types.ActivityLogEventType;
import com.eldalix.ttm.backend.app.utils.OnceFutureTask;
import com.eldalix.ttm.backend.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.core.logging.LogLevel;
import com.eldalix.ttm.backend.core.logging.TMLog;
import com.eldalix.ttm.backend.database.model.BaseDbActivityLogEvent;
import com.eldalix.ttm.backend.model.DbActivityLogEvent;

import java.util.logging.Logger;

import pb.PbComm;

/**
 * Tracks one activity-log event from construction until finish(); startTime is fixed when the
 * object is built.
 */
public class CurrentActivityLogEvent implements ManualRelease {

    public static final LogLevel logLevel = LogLevel.info;
    public static final Logger logger = TMLog.getLogger(CurrentActivityLogEvent.class, logLevel.level);
    public static final ActivityLogEventDao dao = new ActivityLogEventDao();

    public boolean finished = false;

    public OnceFutureTask postponedTask;

    public final DbActivityLogEvent event;
    public AbstractActivityLogFile file;

    public final long startTime = System.currentTimeMillis();

    public String description;


    public CurrentActivityLogEvent(long duration, DbActivityLogEvent event, AbstractActivityLogFile file) {
        this.event = event;
        this.file = file;
    }

    /**
     * Duration is the time from construction to this call, in milliseconds. The file is closed and
     * dropped before a pending postponed task runs, and finished is set last.
     */
    public void finish() {
        long finishTime = System.currentTimeMillis();
        event.set(BaseDbActivityLogEvent.DURATION, finishTime - startTime);
        event.set(BaseDbActivityLogEvent.IS_COMPLETE, true);
        dao.database.D(event);

        if (file != null) {
            file.close();
            logger.info("File duration: " + event.getFileRelatedDuration());

            // Short file-related durations, under 1000, only log a warning and change nothing
            // else.
            if (event.getFileRelatedDuration() < 1000) {
                logger.warning("Too short AL event! " + event.getFileRelatedDuration());
            }

            // Cleared so a second finish() skips this block.
            file = null;
        }

        // A postponed task that is still pending is run at once instead of waiting.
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

    /**
     * Releases only the postponed task; the file is closed by finish(), not here.
     */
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
