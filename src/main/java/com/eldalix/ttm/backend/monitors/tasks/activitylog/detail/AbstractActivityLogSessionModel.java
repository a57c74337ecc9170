/*
 * Turns a protobuf activity log session into a model. It copies the session's fields, loads the
 * avatar when an id is present, and keeps the raw events. rebuildEventModels derives the listed
 * event models from those events using the overridable shouldKeep rule, and flags the last kept
 * model as lastEvent.
 */
package com.eldalix.ttm.backend.monitors.tasks.activitylog.detail;

import com.eldalix.ttm.backend.monitors.dao.AvatarsDao;
import com.eldalix.ttm.backend.monitors.types.ActivityLogEventType;
import com.eldalix.ttm.backend.common.core.utils.DateHelper;
import com.eldalix.ttm.backend.monitors.database.model.DbAvatar;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

import pb.PbComm;

public abstract class AbstractActivityLogSessionModel {

    public Date startDate;
    public final long duration;
    public DbAvatar avatar;
    public final String deviceName;
    public int version;
    public ArrayList<GeneralActivityLogEventModel> eventModels = new ArrayList<>();
    public final boolean cleaned;
    public final boolean freemium;
    public ArrayList<PbComm.ActivityLogEvent> events;

    public AbstractActivityLogSessionModel(PbComm.ActivityLogSession pbModel) {
        // A start date that fails to parse is only printed, which leaves startDate null.
        try {
            this.startDate = DateHelper.parseDate(pbModel.getStartDate());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        this.duration = pbModel.getDuration();
        this.version = pbModel.getVersion();

        if (pbModel.hasAvatarId()) {
            // The avatar is looked up through a new AvatarsDao during construction; without an
            // avatar id it stays null.
            this.avatar = new AvatarsDao().getAvatar(pbModel.getAvatarId().getValue());
        }
        this.deviceName = pbModel.getDeviceName();
        this.cleaned = pbModel.getCleaned();
        this.freemium = pbModel.getFreemium();

        this.events = new ArrayList<>(pbModel.getEventsList());
        // This runs inside the constructor, so a subclass override of shouldKeep executes before
        // that subclass's own fields are initialized.
        rebuildEventModels();
    }

    public boolean shouldKeep(ActivityLogEventType type, long length) {
        // Keeps awake, sleeping, manual photo and manual video events, except sleeps shorter than
        // 60,000 ms. A 45,000 ms sleep is dropped and a 60,000 ms sleep is kept; every other type
        // is dropped whatever its length.
        return !(type == ActivityLogEventType.SLEEPING && length < 60 * 1000)
            && (type == ActivityLogEventType.AWAKE
            || type == ActivityLogEventType.SLEEPING
            || type == ActivityLogEventType.MANUAL_PHOTO
            || type == ActivityLogEventType.MANUAL_VIDEO);
    }

    public final void rebuildEventModels() {
        eventModels.clear();

        for (PbComm.ActivityLogEvent event : events) {

            if (shouldKeep(ActivityLogEventType.fromPb(event.getEventType()), event.getDuration())
                || events.size() == 1 && (!(this instanceof ActivityLogInMonitoringSessionModel))
                ) {

                GeneralActivityLogEventModel model = ActivityLogEventModelFactory.create(event);

                // The factory may return null for an event it cannot model; such events are
                // skipped.
                if (model != null) {
                    eventModels.add(model);
                }
            }
        }
        if (!eventModels.isEmpty()) {
            // Only the final model of the rebuilt list is flagged, and an empty list flags
            // nothing.
            eventModels.get(eventModels.size() - 1).lastEvent = true;
        }
    }

    /** True for the sample sessions of screenshot mode, which end the list. */
    public boolean isMockData = false;

    /** The session's sounds were deleted (cleaned) on the server. */
    public boolean isDeleted() {
        return cleaned;
    }

    /** Another account's session, opened through a sharing link; the own account's never are. */
    public boolean isShared() {
        return false;
    }

    public String getTitle() {
        return deviceName;
    }

    public long getTotalTime() {
        return duration;
    }

    @Override
    public String toString() {
        return "AbstractActivityLogSessionModel{" +
                "startDate=" + startDate +
                ", duration=" + duration +
                ", avatar=" + avatar +
                ", deviceName='" + deviceName + '\'' +
                ", version=" + version +
                ", eventsList=" + eventModels +
                '}';
    }
}
