/*
 * Receives a photo and records it as the notification image of the current activity-log event.
 * With the snapshot flag set, the photo becomes a photo event in the active monitoring session.
 * Its file name goes onto the event only when useAsNotificationImage is true. Without the flag,
 * the photo is saved as its own activity-log file and queued for upload at ULTRA priority, and its
 * file name always goes onto the event. A null photo or a missing session skips all recording, and
 * the completion task runs last on every path.
 */
package com.eldalix.ttm.backend.monitors.tasks.stations.babystation;

import com.eldalix.ttm.backend.common.tasks.cloudaccount.CloudAccount;
import com.eldalix.ttm.backend.common.utils.HighLowPriorityQueue;
import com.eldalix.ttm.backend.common.video.PhotoAsset;
import com.eldalix.ttm.backend.common.video.PhotoAssetCallback;
import com.eldalix.ttm.backend.monitors.database.model.BaseDbActivityLogSession;
import com.eldalix.ttm.backend.monitors.database.model.DbActivityLogSession;
import com.eldalix.ttm.backend.monitors.tasks.activitylog.ActiveMonitoringSession;
import com.eldalix.ttm.backend.monitors.tasks.activitylog.ActivityLogFile;
import com.eldalix.ttm.backend.monitors.tasks.activitylog.ActivityLogVideoSnapshotPreview;
import com.eldalix.ttm.backend.monitors.tasks.activitylog.CurrentActivityLogEvent;
import com.eldalix.ttm.backend.monitors.tasks.activitylog.SimpleActivityLogFile;
import com.eldalix.ttm.backend.monitors.tasks.activitylog.upload.ActivityLogMediaType;
import com.eldalix.ttm.backend.monitors.types.ActivityLogEventType;

public final class NotificationImageCallback implements PhotoAssetCallback {
    public final BabyStationPhotoContext photoContext;
    /**
     * Chooses between the two storage paths in onPhotoAsset: a photo event in the session, or a
     * separate uploaded file.
     */
    public final boolean asSnapshotPreview;
    public final CurrentActivityLogEvent event;
    /**
     * Read only on the snapshot path. The other path sets the event property no matter what this
     * holds.
     */
    public final boolean useAsNotificationImage;
    public final Runnable completion;

    public NotificationImageCallback(BabyStationPhotoContext babyStationPhotoContext, boolean z, CurrentActivityLogEvent currentActivityLogEvent, boolean z2, ActivityLogCompletionTask activityLogCompletionTask) {
        this.photoContext = babyStationPhotoContext;
        this.asSnapshotPreview = z;
        this.event = currentActivityLogEvent;
        this.useAsNotificationImage = z2;
        this.completion = activityLogCompletionTask;
    }

    @Override
    public final void onPhotoAsset(PhotoAsset photoAsset) {
        BabyStationPhotoContext babyStationPhotoContext = this.photoContext;
        if (photoAsset != null) {
            BabyStation babyStation = babyStationPhotoContext.station;
            ActiveMonitoringSession activeMonitoringSession = babyStation.activeMonitoringSession;
            if (activeMonitoringSession != null) {
                if (this.asSnapshotPreview) {
                    // The photo event uses noise as its reason and is linked to the current event
                    // by its database event id.
                    ActivityLogVideoSnapshotPreview activityLogVideoSnapshotPreview = activeMonitoringSession.createPhotoEvent(photoAsset, ActivityLogEventType.CaptureEventReason.NOISE, this.event.dbEvent.getEventId());
                    if (this.useAsNotificationImage) {
                        babyStation.activeMonitoringSession.getClass();
                        String strName = activityLogVideoSnapshotPreview.photoFile.fileName;
                        // This is the same setProperty call the file path makes, so both paths
                        // record the image name on the event the same way.
                        this.event.dbEvent.setProperty(strName, "notificationImageName");
                    }
                } else {
                    String strAccountId = CloudAccount.getInstance().getAccountId();
                    DbActivityLogSession dbActivityLogSession = activeMonitoringSession.dbSession;
                    String strSessionId = dbActivityLogSession.getSessionId();
                    String strFormatted = dbActivityLogSession.getFormattedValue(BaseDbActivityLogSession.TIMESTAMP, true);
                    // The name is built from the account id, the session id, the literal
                    // "notification-image" and the session's formatted timestamp. Every call
                    // within one session passes these same four inputs.
                    String strFileName = new ActivityLogFile(strAccountId, strSessionId, "notification-image", strFormatted).getFileName();
                    SimpleActivityLogFile simpleActivityLogFile = new SimpleActivityLogFile(ActivityLogMediaType.PHOTO, strFileName, null, true);
                    simpleActivityLogFile.setContent(photoAsset.data);
                    // The content is stored by save before the file is handed to the upload queue.
                    simpleActivityLogFile.save();
                    activeMonitoringSession.uploadQueue.enqueue(simpleActivityLogFile, HighLowPriorityQueue.Priority.ULTRA);
                    // The name set on the event is the generated file name, not a name read back
                    // from the saved file.
                    this.event.dbEvent.setProperty(strFileName, "notificationImageName");
                }
            }
        } else {
            // With no photo nothing is recorded. This call only dereferences the context.
            babyStationPhotoContext.getClass();
        }
        // Runs on every path, including a null photo and no active session, so the completion task
        // is never skipped.
        this.completion.run();
    }
}
