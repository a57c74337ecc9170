package com.eldalix.ttm.backend.monitors.tasks.stations.babystation;

import com.eldalix.ttm.backend.monitors.types.ActivityLogEventType;

/**
 * A merged motion listener task. Type 0 has the station's monitoring session capture a motion
 * video (with arg as its image) from the cached video, when one is due.
 */
public final class BabyStationMotionTask implements Runnable {

    public final Object target;

    public final int type;

    public final Object arg;

    public BabyStationMotionTask(Object target, int type, Object arg) {
        this.target = target;
        this.type = type;
        this.arg = arg;
    }

    @Override
    public final void run() {
        switch (this.type) {
            case 0:
                BabyStation station = ((BabyStationMotionListener) this.target).station;
                station.activeSession.captureEventIfDue(this.arg, ActivityLogEventType.CaptureEventReason.MOTION, null, station.videoCache.snapshot());
                return;
        }
    }
}
