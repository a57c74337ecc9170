package com.eldalix.ttm.backend.monitors.tasks.stations.parentstation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.eldalix.ttm.backend.common.CommonPlatformClasses;
import com.eldalix.ttm.backend.common.comm.CommunicationProvider;
import com.eldalix.ttm.backend.common.comm.core.utils.EventBusExtended;
import com.eldalix.ttm.backend.common.comm.core.utils.Jid;
import com.eldalix.ttm.backend.common.comm.messages.AbstractMessage;
import com.eldalix.ttm.backend.common.comm.messages.AbstractRpcRequest;
import com.eldalix.ttm.backend.common.core.files.FileManager;
import com.eldalix.ttm.backend.common.core.system.PlatformThreading;
import com.eldalix.ttm.backend.monitors.comm.MonitorsMessages;
import com.eldalix.ttm.backend.monitors.comm.MonitorsRpcRequests;
import com.eldalix.ttm.backend.monitors.comm.MonitorsRpcResponses;
import com.eldalix.ttm.backend.monitors.tasks.activitylog.ActivityLogUploadTest;
import com.eldalix.ttm.backend.monitors.tasks.activitylog.detail.GeneralActivityLogEventModel;
import com.google.protobuf.Int64Value;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pb.PbComm;

/**
 * The parent's view of a running session: updates in sequence finish the awake/sleeping event in
 * progress (a sleep under a minute is dropped), photos of the awake event gather under it, a
 * deleted photo leaves its parent, and a gap in the update numbers asks for the whole log again.
 */
@RunWith(RobolectricTestRunner.class)
public class InMonitoringActivityLogTest {

    private final List<AbstractRpcRequest> sent = new ArrayList<>();
    private final List<String> heard = new ArrayList<>();
    private InMonitoringActivityLogFunctionality log;
    private InMonitoringActivityLogFunctionality.Listener listener;

    @Before
    public void setUp() {
        CommonPlatformClasses.instance = new CommonPlatformClasses();
        CommonPlatformClasses.instance.fileSystemClass = ActivityLogUploadTest.FolderFileSystem.class;
        FileManager.instance = null;
        PlatformThreading.instance = new PlatformThreading() {
            @Override
            public void enqueue(@Nonnull Runnable runnable) {
                runnable.run();
            }
        };
        EventBusExtended bus = new EventBusExtended((exception, context) -> { });
        log = new InMonitoringActivityLogFunctionality(new CommunicationProvider() {
            public EventBusExtended getEventBus() { return bus; }
            public Jid getJid() { return null; }
            public void sendMessage(AbstractMessage message) { }
            public void sendRpcRequest(AbstractRpcRequest request) { sent.add(request); }
        }, 1L);
        listener = new InMonitoringActivityLogFunctionality.Listener() {
            public void onEventCreated(@Nonnull GeneralActivityLogEventModel e) { heard.add("created " + e.id); }
            public void onEventFinished(@Nonnull ArrayList<GeneralActivityLogEventModel> events, @Nonnull GeneralActivityLogEventModel finished, @Nonnull GeneralActivityLogEventModel next) { heard.add("finished " + finished.id + " " + ids(events)); }
            public void onEventUpdated(@Nonnull ArrayList<GeneralActivityLogEventModel> events, @Nonnull GeneralActivityLogEventModel old, @Nonnull GeneralActivityLogEventModel updated) { heard.add("updated " + updated.id + " " + ids(events)); }
            public void onEventDeleted(@Nonnull ArrayList<GeneralActivityLogEventModel> events, @Nonnull GeneralActivityLogEventModel e) { heard.add("deleted " + e.id + " " + ids(events)); }
        };
        log.listeners.setListener(listener);
    }

    private static PbComm.ActivityLogEvent event(long id, PbComm.ActivityLogEventType type, long start, long duration) {
        return PbComm.ActivityLogEvent.newBuilder().setId(id).setEventType(type).setStart(start).setDuration(duration).build();
    }

    private static PbComm.ActivityLogEvent photoOf(long id, long parentId) {
        return event(id, PbComm.ActivityLogEventType.AWAKE_PHOTO, 130_000, 0).toBuilder().setParentId(Int64Value.of(parentId)).build();
    }

    private static List<Long> ids(List<GeneralActivityLogEventModel> models) {
        List<Long> ids = new ArrayList<>();
        for (GeneralActivityLogEventModel m : models) {
            ids.add(m.id);
        }
        return ids;
    }

    private void update(int number, PbComm.ActivityLogEvent create, PbComm.ActivityLogEvent updated, PbComm.ActivityLogEvent delete) {
        log.processActivityLogUpdate(new MonitorsMessages.ActivityLogUpdateMessage(number, create, updated, delete));
    }

    @Test
    public void updatesOfARunningSessionAreGroupedAsTheParentShowsThem() {
        log.requestActivityLog(null, true);
        assertTrue(sent.get(0) instanceof MonitorsRpcRequests.StartActivityLogRpcRequest);
        PbComm.ActivityLogSession session = PbComm.ActivityLogSession.newBuilder().setStartDate("2024-01-31T20:00:00.000Z")
                .addEvents(event(1, PbComm.ActivityLogEventType.AWAKE, 0, 30_000))
                .addEvents(event(2, PbComm.ActivityLogEventType.SLEEPING, 30_000, 90_000)).build();
        sent.get(0).getCallback().onResponse(new MonitorsRpcResponses.ActivityLogRpcResponse(session,
                event(3, PbComm.ActivityLogEventType.AWAKE, 120_000, 0), 5));
        assertTrue(log.loaded);

        // a noise photo of the awake event in progress: listed, and gathered under that event
        update(5, photoOf(4, 3), null, null);
        assertEquals(List.of(1L, 2L, 4L), ids(log.sessionModel.eventModels));
        assertEquals(List.of(4L), ids(log.sessionModel.inProgressEvent.childEvents));

        // the awake event ends (its copy on the wire has no photos): it takes them, they leave the list
        update(6, event(5, PbComm.ActivityLogEventType.SLEEPING, 180_000, 0), event(3, PbComm.ActivityLogEventType.AWAKE, 120_000, 60_000), null);
        assertEquals(List.of(1L, 2L, 3L), ids(log.sessionModel.eventModels));
        assertEquals(List.of(4L), ids(log.sessionModel.eventModels.get(2).childEvents));
        assertEquals(5, log.sessionModel.inProgressEvent.id);

        // a sleep under a minute is not listed; the awake event after it is the one in progress
        update(7, event(6, PbComm.ActivityLogEventType.AWAKE, 210_000, 0), event(5, PbComm.ActivityLogEventType.SLEEPING, 180_000, 30_000), null);
        assertEquals(List.of(1L, 2L, 3L), ids(log.sessionModel.eventModels));
        assertEquals(6, log.sessionModel.inProgressEvent.id);

        // the photo is deleted on the baby station: it leaves its parent
        update(8, null, null, photoOf(4, 3));
        assertTrue(log.sessionModel.eventModels.get(2).childEvents.isEmpty());
        assertEquals(List.of("deleted 3 [2, 1]", "updated 4 [4, 2, 1]", "finished 3 [3, 2, 1]", "created 6", "deleted 4 [3, 2, 1]"), heard);

        // a gap in the numbers is not applied; the whole log is asked for again
        update(10, event(7, PbComm.ActivityLogEventType.MANUAL_PHOTO, 220_000, 0), null, null);
        assertEquals(3, log.sessionModel.eventModels.size());
        assertTrue(sent.get(1) instanceof MonitorsRpcRequests.RefreshActivityLogRpcRequest);
    }

    @Test
    public void aLogClosedBeforeItsAnswerIsShownStaysClosed() {
        log.requestActivityLog(null, true);
        log.stopActivityLog();
        sent.get(0).getCallback().onResponse(new MonitorsRpcResponses.ActivityLogRpcResponse(
                PbComm.ActivityLogSession.getDefaultInstance(), event(3, PbComm.ActivityLogEventType.AWAKE, 0, 0), 5));

        assertFalse(log.loaded);
        assertNull(log.sessionModel);
    }
}
