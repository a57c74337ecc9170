package com.eldalix.ttm.backend.monitors.tasks.stations.parentstation.nightmode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

import pb.PbComm;

/** Night mode shows awake and motion events, marked new, recent or old by how long ago they ended. */
public class NightModeEventModelTest {
    private static final long MINUTE = 60_000;
    private final NightModeEventModelFactory factory = new NightModeEventModelFactory(30_000);

    private static PbComm.ActivityLogEvent event(PbComm.ActivityLogEventType type, long start, long duration) {
        return PbComm.ActivityLogEvent.newBuilder().setEventType(type).setStart(start).setDuration(duration).build();
    }

    @Test
    public void freshnessCountsFromTheEventEndPlusTheBuffer() {
        long now = System.currentTimeMillis();
        // ended 14 minutes ago (+30 s buffer): still new; ended 16 minutes ago: recent; 61 minutes: old
        assertEquals(NightModeEventModel.Freshness.NEW,
                factory.create(event(PbComm.ActivityLogEventType.AWAKE, now - 15 * MINUTE, MINUTE), null).getFreshness());
        assertEquals(NightModeEventModel.Freshness.RECENT,
                factory.create(event(PbComm.ActivityLogEventType.AWAKE, now - 17 * MINUTE, MINUTE), null).getFreshness());
        assertEquals(NightModeEventModel.Freshness.OLD,
                factory.create(event(PbComm.ActivityLogEventType.MOTION_VIDEO, now - 62 * MINUTE, MINUTE), null).getFreshness());
        // a freshness given at creation wins over the clock
        assertEquals(NightModeEventModel.Freshness.NEW,
                factory.create(event(PbComm.ActivityLogEventType.AWAKE, 0, 0), NightModeEventModel.Freshness.NEW).getFreshness());
    }

    @Test
    public void onlyAwakeAndMotionEventsAreShown() {
        assertEquals(NightModeEventModel.Type.MOTION, factory.create(event(PbComm.ActivityLogEventType.MOTION_PHOTO, 0, 0), null).getType());
        assertEquals(NightModeEventModel.Type.UNSUPPORTED, NightModeEventModel.Type.fromEventType(PbComm.ActivityLogEventType.SLEEPING));
        assertThrows(IllegalStateException.class, () -> factory.create(event(PbComm.ActivityLogEventType.MANUAL_PHOTO, 0, 0), null));
    }
}
