package com.eldalix.ttm.backend.monitors.tasks.activitylog.detail;

import com.eldalix.ttm.backend.common.core.logging.CrashlyticsException;
import com.eldalix.ttm.backend.common.core.logging.CrashlyticsLogger;
import com.eldalix.ttm.backend.monitors.types.ActivityLogEventType;

import java.util.ArrayList;
import java.util.Collections;

import pb.PbComm;

/**
 * A session still being recorded. Its current event is held apart in inProgress.
 */
public class ActivityLogInMonitoringSessionModel extends AbstractActivityLogSessionModel {

    public GeneralActivityLogEventModel inProgressEvent;

    public ActivityLogInMonitoringSessionModel(PbComm.ActivityLogSession protoSession, PbComm.ActivityLogEvent lastInprogressEvent) {
        super(protoSession);

        this.inProgressEvent = ActivityLogEventModelFactory.create(lastInprogressEvent);

        // A null inProgress is reported, not thrown, so callers must handle null.
        if (inProgressEvent == null) {
            CrashlyticsLogger.recordException(new CrashlyticsException("inProgressEvent is NULL",
                "ActivityLogEventModelFactory cannot create event from pb: " + lastInprogressEvent.getEventType().name(), null));
        }
    }

    /**
     * Inserts before the first model with a later start; equal starts go after existing ones. With
     * starts [10, 30], adding 20 gives [10, 20, 30].
     */
    public void addEventModel(GeneralActivityLogEventModel model) {

        if (eventModels.isEmpty()) {
            eventModels.add(model);
        } else {
            for (int i = 0; i < eventModels.size(); i++) {
                if (eventModels.get(i).start > model.start) {
                    eventModels.add(i, model);
                    return;
                } else {
                    if (i == eventModels.size() - 1) {
                        eventModels.add(model);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Whether an awake or sleeping event that has just ended goes into the list (the rule the list
     * is built with, shouldKeep); a shorter sleep is dropped and the event after it takes its place.
     */
    public boolean isFinishingEvent(ActivityLogEventType type, long state) {
        return shouldKeep(type, state);
    }

    /**
     * Adds an event in start order. A photo or video of the event in progress is also gathered
     * under that event (and leaves the list when it finishes); one of a listed event goes only
     * under that event. Any other event, or one whose parent is gone, is listed on its own.
     */
    public void addEvent(GeneralActivityLogEventModel model) {
        if (model.parentId != null) {
            if (inProgressEvent != null && inProgressEvent.id == model.parentId) {
                inProgressEvent.childEvents.add(model);
            } else {
                for (GeneralActivityLogEventModel listed : eventModels) {
                    if (listed.id == model.parentId) {
                        listed.childEvents.add(model);
                        return;
                    }
                }
            }
        }
        addEventModel(model);
    }

    public ArrayList<GeneralActivityLogEventModel> getEventModelsReversed() {
        // Reverses a copy, so eventModels keeps its order.
        ArrayList<GeneralActivityLogEventModel> newArray = new ArrayList<>(this.eventModels);
        Collections.reverse(newArray);
        return newArray;
    }
}
