/*
 * Runnable with four jobs chosen by kind. Kind 0 pushes the elapsed monitoring time to a session's
 * time listeners. Kind 1 reports a URL signing failure to a download task's listener. Kind 2
 * releases the activity log file held by a queue item. Any other kind scans the database for
 * finished event files that are not yet uploaded and queues them for upload.
 */
package com.eldalix.ttm.backend.monitors.tasks.activitylog;

import com.google.common.collect.ImmutableMap;
import com.eldalix.ttm.backend.common.core.db.CommonDatabase;
import com.eldalix.ttm.backend.common.core.logging.CrashlyticsException;
import com.eldalix.ttm.backend.common.core.logging.CrashlyticsLogger;
import com.eldalix.ttm.backend.common.core.network.http.DownloadTask;
import com.eldalix.ttm.backend.common.core.network.http.DownloadTaskException;
import com.eldalix.ttm.backend.common.utils.HighLowPriorityQueue;
import com.eldalix.ttm.backend.monitors.database.model.BaseDbActivityLogEvent;
import com.eldalix.ttm.backend.monitors.database.model.BaseDbActivityLogSession;
import com.eldalix.ttm.backend.monitors.database.model.DbActivityLogEvent;
import com.eldalix.ttm.backend.monitors.database.model.DbActivityLogSession;
import com.eldalix.ttm.backend.monitors.tasks.activitylog.upload.ActivityLogMediaType;
import com.yahoo.squidb.sql.Order;
import com.yahoo.squidb.sql.Query;

import java.util.Iterator;

public final class ActivityLogSyncTask implements Runnable {
    public final int kind;
    public final Object param;

    public ActivityLogSyncTask(int kind, Object param) {
        this.kind = kind;
        this.param = param;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0: {
                ActiveMonitoringSession session = (ActiveMonitoringSession) param;
                // Kind 1 of the notifier selects its elapsed-time branch, not its event branch.
                session.monitoringTimeListeners.notifyListeners(new ActiveMonitoringSessionNotifier(session, 1));
                return;
            }
            case 1: {
                DownloadTask task = (DownloadTask) param;
                // Because of ifPresent, a task with no listener gets only the log message.
                task.listener.ifPresent(listener -> listener.onDownloadError(new DownloadTaskException(DownloadTaskException.Errors.URLSIGNING_SERVICE_FAILED)));
                CrashlyticsLogger.logMessage("communicationProvider is null");
                return;
            }
            case 2: {
                HighLowPriorityQueue.Item item = (HighLowPriorityQueue.Item) param;
                ((AbstractActivityLogFile) item.value).release();
                return;
            }
            default: {
                // Queues every pending activity log file for upload
                ActivityLogSyncManager syncManager = (ActivityLogSyncManager) param;
                CommonDatabase sessionDatabase = ActivityLogSyncManager.sessionDao.database;
                // Only non-freemium sessions are scanned, oldest start date first, so older
                // sessions' files are queued before newer ones.
                Query sessionQuery = new Query(BaseDbActivityLogSession.PROPERTIES);
                sessionQuery.where(BaseDbActivityLogSession.freemium.isFalse());
                sessionQuery.orderBy(Order.asc(BaseDbActivityLogSession.startDate));
                Iterator<?> sessions = sessionDatabase.queryModels(DbActivityLogSession.class, sessionQuery).iterator();

                while (sessions.hasNext()) {
                    DbActivityLogSession session = (DbActivityLogSession) sessions.next();

                    CommonDatabase eventDatabase = ActivityLogSyncManager.eventDao.database;
                    // An event qualifies only when it has a duration and a file name, is marked
                    // complete, is not yet uploaded and belongs to this session. Qualifying events
                    // are ordered by start time.
                    Query eventQuery = new Query(BaseDbActivityLogEvent.PROPERTIES);
                    eventQuery.where(BaseDbActivityLogEvent.duration.isNotNull());
                    eventQuery.where(BaseDbActivityLogEvent.fileName.isNotNull());
                    eventQuery.where(BaseDbActivityLogEvent.complete.isTrue());
                    eventQuery.where(BaseDbActivityLogEvent.fileUploaded.isFalse());
                    eventQuery.where(BaseDbActivityLogEvent.sessionId.eq(session.getId()));
                    eventQuery.orderBy(Order.asc(BaseDbActivityLogEvent.start));
                    // A separate event query runs for each session, so the number of queries grows
                    // with the number of non-freemium sessions.
                    Iterator<?> events = eventDatabase.queryModels(DbActivityLogEvent.class, eventQuery).iterator();

                    while (events.hasNext()) {
                        DbActivityLogEvent event = (DbActivityLogEvent) events.next();
                        final AbstractActivityLogFile updateTask;
                        // Cases are ActivityLogEventType ordinals
                        switch (event.getType().ordinal()) {
                            // Ordinal 1 becomes an Opus audio file under "activityLog". Ordinals
                            // 3, 5 and 7 become video files, and 4, 6 and 8 become photo files.
                            // The last argument is false for every type.
                            case 1:
                                updateTask = new OpusActivityLogFile(event.getFileName(), "activityLog", event.getId(), false);
                                break;

                            case 3:
                            case 5:
                            case 7:
                                updateTask = new SimpleActivityLogFile(ActivityLogMediaType.VIDEO, event.getFileName(), event.getId(), false);
                                break;

                            case 4:
                            case 6:
                            case 8:
                                updateTask = new SimpleActivityLogFile(ActivityLogMediaType.PHOTO, event.getFileName(), event.getId(), false);
                                break;

                            default:
                                // Any other ordinal throws out of run, so the remaining events and
                                // sessions in this pass are not queued.
                                throw new IllegalStateException("Unknown event type " + event.getType());
                        }
                        // A file is dropped only when writing has finished and the file is empty
                        // or absent. File.length returns 0 for a missing file, so both cases mean
                        // zero bytes. A file that is still being written is queued even if empty.
                        if (updateTask.finishedWriting && (updateTask.file.length() == 0L || !updateTask.file.exists())) {
                            // Marking the event uploaded stops later scans from matching it again,
                            // since the query requires fileUploaded to be false.
                            updateTask.markEventUploaded();
                            String fileName = updateTask.fileName;
                            ActivityLogSyncManager.LOGGER.warning("Empty file - deleting " + fileName);
                            CrashlyticsLogger.logException(new CrashlyticsException("Empty activity log file", "activityLog", ImmutableMap.of("file", fileName)));
                        } else {
                            if (ActivityLogSyncManager.LOG_LEVEL.isDebugEnabled())
                                ActivityLogSyncManager.LOGGER.fine("Adding file to queue " + updateTask);
                            // Files from this scan are queued at LOW priority, below the HIGH
                            // priority that AwakeEventCompletionCallback uses for a new awake
                            // event.
                            syncManager.uploadManager.enqueue(updateTask, HighLowPriorityQueue.Priority.LOW);
                        }
                    }
                }
                return;
            }
        }
    }
}
