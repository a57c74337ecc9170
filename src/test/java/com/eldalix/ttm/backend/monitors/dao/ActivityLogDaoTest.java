package com.eldalix.ttm.backend.monitors.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.eldalix.ttm.backend.common.core.db.CommonDatabase;
import com.eldalix.ttm.backend.monitors.app.MonitorsDatabase;
import com.eldalix.ttm.backend.common.core.utils.DateHelper;
import com.eldalix.ttm.backend.monitors.database.model.BaseDbActivityLogSession;
import com.eldalix.ttm.backend.monitors.database.model.BaseDbAvatar;
import com.eldalix.ttm.backend.monitors.database.model.DbActivityLogEvent;
import com.eldalix.ttm.backend.monitors.database.model.DbActivityLogSession;
import com.eldalix.ttm.backend.monitors.tasks.avatars.dao.BabyDbAvatar;
import com.eldalix.ttm.backend.monitors.types.ActivityLogEventType;

import java.util.Collections;
import java.util.EnumSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pb.PbComm;

/** Events are stored per monitoring session and sent as one session message, in order, filtered by type. */
@RunWith(RobolectricTestRunner.class)
public class ActivityLogDaoTest {
    private ActivityLogEventDao events;
    private DbActivityLogSession session;

    /**
     * The app's one database, emptied: the session DAO's own DAOs keep the database they were made
     * with, whichever test made them first (here, if none did).
     */
    @Before
    public void openDatabase() {
        CommonDatabase.instance = new MonitorsDatabase();
        CommonDatabase.instance = ActivityLogSessionDao.eventDao.database;
        CommonDatabase.instance.recreate();
        events = new ActivityLogEventDao();
        session = newSession();
    }

    private static DbActivityLogSession newSession() {
        DbActivityLogSession s = new DbActivityLogSession();
        s.set(BaseDbActivityLogSession.startDate, 1_700_000_000_000L);
        s.set(BaseDbActivityLogSession.deviceName, "Nursery");
        CommonDatabase.instance.persist(s);
        return s;
    }

    @Test
    public void sessionCarriesItsOwnEventsInOrderWithoutExcludedTypes() throws Exception {
        DbActivityLogEvent photo = events.createEvent(2, 9_000, session, ActivityLogEventType.MOTION_PHOTO);
        events.createEvent(1, 5_000, session, ActivityLogEventType.SLEEPING);
        DbActivityLogEvent awake = events.createEvent(0, 1_000, session, ActivityLogEventType.AWAKE);
        awake.putJsonValue("volume", 7);
        CommonDatabase.instance.persist(awake);
        events.createEvent(0, 0, newSession(), ActivityLogEventType.AWAKE);

        PbComm.ActivityLogSession all = ActivityLogSessionDao.toProto(session, Collections.emptySet());
        assertEquals(3, all.getEventsCount());
        assertEquals(PbComm.ActivityLogEventType.AWAKE, all.getEvents(0).getEventType());
        assertEquals(PbComm.ActivityLogEventType.MOTION_PHOTO, all.getEvents(2).getEventType());
        assertEquals(7, new org.json.JSONObject(all.getEvents(0).getPayload()).getInt("volume"));
        assertEquals("Nursery", all.getDeviceName());
        assertEquals(1_700_000_000_000L, DateHelper.parseDate(all.getStartDate()).getTime());

        PbComm.ActivityLogSession withoutMedia = ActivityLogSessionDao.toProto(session,
                EnumSet.of(ActivityLogEventType.MOTION_PHOTO, ActivityLogEventType.MANUAL_VIDEO));
        assertEquals(2, withoutMedia.getEventsCount());
        assertEquals(photo.getRowId(), events.getLastEvent(session).getRowId());
    }

    @Test
    public void avatarIdIsTheServerIdOfAnExistingAvatarRow() {
        BabyDbAvatar avatar = new BabyDbAvatar();
        avatar.set(BaseDbAvatar.serverId, "avatar1");
        new AvatarsDao().save(avatar);
        session.set(BaseDbActivityLogSession.avatarId, avatar.getRowId());
        assertEquals("avatar1", ActivityLogSessionDao.toProto(session, Collections.emptySet()).getAvatarId().getValue());

        session.set(BaseDbActivityLogSession.avatarId, avatar.getRowId() + 1);
        assertFalse(ActivityLogSessionDao.toProto(session, Collections.emptySet()).hasAvatarId());
    }

    @Test
    public void emptySessionHasNoLastEvent() {
        assertNull(events.getLastEvent(session));
    }
}
