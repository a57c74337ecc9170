package com.eldalix.ttm.backend.monitors.tasks.activitylog.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.eldalix.ttm.backend.common.CommonPlatformClasses;
import com.eldalix.ttm.backend.common.core.files.FileManager;
import com.eldalix.ttm.backend.monitors.comm.MonitorsMessages;
import com.eldalix.ttm.backend.monitors.tasks.activitylog.ActivityLogUploadTest;
import com.eldalix.ttm.backend.monitors.tasks.activitylog.history.ActivityLogFinishedSessionModel;
import com.eldalix.ttm.backend.monitors.types.ActivityLogEventType;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pb.PbComm;

/**
 * A monitoring session read back from its protobuf message keeps awake periods, sleeps of a
 * minute or more and manual media, in order; the factory picks the model by event type.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityLogSessionModelTest {

    @Before
    public void platform() {
        CommonPlatformClasses.instance = new CommonPlatformClasses();
        CommonPlatformClasses.instance.fileSystemClass = ActivityLogUploadTest.FolderFileSystem.class;
        FileManager.instance = null;
    }

    private static PbComm.ActivityLogEvent event(long id, PbComm.ActivityLogEventType type, long start, long duration) {
        return PbComm.ActivityLogEvent.newBuilder().setId(id).setEventType(type).setStart(start).setDuration(duration).build();
    }

    private static ActivityLogFinishedSessionModel session(PbComm.ActivityLogEvent... events) {
        PbComm.ActivityLogSession.Builder builder = PbComm.ActivityLogSession.newBuilder()
                .setStartDate("2024-01-31T20:00:00.000Z").setDuration(3_600_000).setDeviceName("Nursery");
        for (PbComm.ActivityLogEvent e : events) {
            builder.addEvents(e);
        }
        return new ActivityLogFinishedSessionModel("log1", builder.build());
    }

    private static List<Long> ids(AbstractActivityLogSessionModel model) {
        List<Long> ids = new ArrayList<>();
        for (GeneralActivityLogEventModel m : model.eventModels) {
            ids.add(m.id);
        }
        return ids;
    }

    @Test
    public void shortSleepsAndAutomaticMediaAreLeftOutOfTheSession() {
        ActivityLogFinishedSessionModel model = session(
                event(1, PbComm.ActivityLogEventType.SLEEPING, 0, 59_999),
                event(2, PbComm.ActivityLogEventType.AWAKE, 59_999, 30_000),
                event(3, PbComm.ActivityLogEventType.SLEEPING, 89_999, 60_000),
                event(4, PbComm.ActivityLogEventType.MOTION_PHOTO, 100_000, 0),
                event(5, PbComm.ActivityLogEventType.MANUAL_VIDEO, 120_000, 10_000));

        assertEquals(List.of(2L, 3L, 5L), ids(model));
        assertEquals(3_600_000, model.duration);
        assertEquals("Nursery", model.deviceName);
        assertEquals(1_706_731_200_000L, model.startDate.getTime());
    }

    @Test
    public void aLoneEventIsKeptWhateverItsType() {
        assertEquals(List.of(7L), ids(session(event(7, PbComm.ActivityLogEventType.SLEEPING, 0, 1_000))));
    }

    @Test
    public void eventsAddedDuringMonitoringStayInStartOrder() {
        PbComm.ActivityLogSession pb = PbComm.ActivityLogSession.newBuilder()
                .setStartDate("2024-01-31T20:00:00.000Z")
                .addEvents(event(1, PbComm.ActivityLogEventType.AWAKE, 10, 5))
                .addEvents(event(2, PbComm.ActivityLogEventType.AWAKE, 30, 5)).build();
        ActivityLogInMonitoringSessionModel model = new ActivityLogInMonitoringSessionModel(pb,
                event(9, PbComm.ActivityLogEventType.SLEEPING, 40, 0));
        model.addEventModel(ActivityLogEventModelFactory.create(event(3, PbComm.ActivityLogEventType.MANUAL_PHOTO, 20, 0)));

        assertEquals(List.of(1L, 3L, 2L), ids(model));
        assertEquals(9, model.inProgressEvent.id);
        assertEquals(List.of(2L, 3L, 1L), idsOf(model.getEventModelsReversed()));
    }

    private static List<Long> idsOf(List<GeneralActivityLogEventModel> models) {
        List<Long> ids = new ArrayList<>();
        for (GeneralActivityLogEventModel m : models) {
            ids.add(m.id);
        }
        return ids;
    }

    @Test
    public void factoryReadsTheEventTypeAndFields() {
        PbComm.ActivityLogEvent awake = event(4, PbComm.ActivityLogEventType.AWAKE, 1_000, 2_000).toBuilder()
                .setFileRelatedLength(96_000).build();
        GeneralActivityLogEventModel model = ActivityLogEventModelFactory.create(awake);
        assertTrue(model instanceof AwakeActivityLogEventModel);
        assertEquals(ActivityLogEventType.AWAKE, model.eventType);
        assertEquals(3_000, model.end);
        assertNull(model.fileName);
        // no stored file duration: 96 000 samples at 48 kHz
        assertEquals(2_000, model.getFileRelatedDuration());

        assertTrue(ActivityLogEventModelFactory.create(event(5, PbComm.ActivityLogEventType.AWAKE_PHOTO, 0, 0)) instanceof PhotoActivityLogEventModel);
        assertEquals("mp4", ((MediaActivityLogEventModel) ActivityLogEventModelFactory.create(
                event(6, PbComm.ActivityLogEventType.MOTION_VIDEO, 0, 0))).getFileExtension());
        assertEquals(ActivityLogEventType.SLEEPING, ActivityLogEventModelFactory.create(
                event(7, PbComm.ActivityLogEventType.SLEEPING, 0, 0)).eventType);
    }

    @Test
    public void onlyAnAwakeSleepingPairIsAnAwakeSleepingUpdate() {
        PbComm.ActivityLogEvent awake = event(1, PbComm.ActivityLogEventType.AWAKE, 0, 0);
        PbComm.ActivityLogEvent sleeping = event(2, PbComm.ActivityLogEventType.SLEEPING, 0, 0);
        PbComm.ActivityLogEvent photo = event(3, PbComm.ActivityLogEventType.MANUAL_PHOTO, 0, 0);
        assertTrue(new MonitorsMessages.ActivityLogUpdateMessage(0, sleeping, awake, null).isAwakeSleepingUpdate());
        assertFalse(new MonitorsMessages.ActivityLogUpdateMessage(1, photo, awake, null).isAwakeSleepingUpdate());
        assertFalse(new MonitorsMessages.ActivityLogUpdateMessage(2, awake, null, null).isAwakeSleepingUpdate());
    }
}
