package com.eldalix.ttm.backend.monitors.tasks.activitylog.detail;

import com.eldalix.ttm.backend.common.core.logging.CrashlyticsException;
import com.eldalix.ttm.backend.common.core.logging.CrashlyticsLogger;

import java.util.ArrayList;
import java.util.Collections;

import pb.PbComm;

/**
 * A session still being recorded. Its current event is held apart in inProgress.
 */
public class ActivityLogInMonitoringSessionModel extends AbstractActivityLogSessionModel {

    public GeneralActivityLogEventModel inProgress;

    public ActivityLogInMonitoringSessionModel(PbComm.ActivityLogSession protoSession, PbComm.ActivityLogEvent lastInprogressEvent) {
        super(protoSession);

        this.inProgress = ActivityLogEventModelFactory.create(lastInprogressEvent);

        // A null inProgress is reported, not thrown, so callers must handle null.
        if (inProgress == null) {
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

    public ArrayList<GeneralActivityLogEventModel> getEventModelsReversed() {
        // Reverses a copy, so eventModels keeps its order.
        ArrayList<GeneralActivityLogEventModel> newArray = new ArrayList<>(this.eventModels);
        Collections.reverse(newArray);
        return newArray;
    }
}
