package com.eldalix.ttm.backend.monitors.dao;

import com.eldalix.ttm.backend.common.dao.AbstractDao;
import com.eldalix.ttm.backend.monitors.database.model.BaseDbActivityLogEvent;
import com.eldalix.ttm.backend.monitors.database.model.DbActivityLogEvent;
import com.eldalix.ttm.backend.monitors.database.model.DbActivityLogSession;
import com.eldalix.ttm.backend.monitors.types.ActivityLogEventType;
import com.google.protobuf.Int64Value;
import com.google.protobuf.StringValue;
import com.yahoo.squidb.sql.Order;
import com.yahoo.squidb.sql.Query;

import java.util.ArrayList;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import pb.PbComm;

/**
 * Data access object for the events of the activity log; each event belongs to one session.
 */
public class ActivityLogEventDao extends AbstractDao<DbActivityLogEvent> {

    /**
     * Stores a new, not yet complete event of the session; start is its offset from the session start.
     */
    @Nonnull
    public DbActivityLogEvent createEvent(int eventOrder, long start, @Nonnull DbActivityLogSession session, @Nonnull ActivityLogEventType type) {
        DbActivityLogEvent event = new DbActivityLogEvent();
        event.set(BaseDbActivityLogEvent.sessionId, session.getRowId());
        event.set(BaseDbActivityLogEvent.eventOrder, eventOrder);
        event.set(BaseDbActivityLogEvent.start, start);
        event.set(BaseDbActivityLogEvent.eventType, type.name());
        database.persist(event);
        return event;
    }

    @Nullable
    public DbActivityLogEvent findEvent(long rowId) {
        ArrayList<DbActivityLogEvent> events = database.queryModels(DbActivityLogEvent.class,
                new Query(BaseDbActivityLogEvent.PROPERTIES).where(BaseDbActivityLogEvent.rowId.eq(rowId)).limit(1));
        return events.isEmpty() ? null : events.get(0);
    }

    /**
     * The session's events in their order.
     */
    @Nonnull
    public ArrayList<DbActivityLogEvent> getEvents(@Nonnull DbActivityLogSession session) {
        return database.queryModels(DbActivityLogEvent.class, new Query(BaseDbActivityLogEvent.PROPERTIES)
                .where(BaseDbActivityLogEvent.sessionId.eq(session.getRowId())).orderBy(Order.asc(BaseDbActivityLogEvent.eventOrder)));
    }

    /**
     * The session's event with the highest order, or null when it has none.
     */
    @Nullable
    public DbActivityLogEvent getLastEvent(@Nonnull DbActivityLogSession session) {
        ArrayList<DbActivityLogEvent> events = getEvents(session);
        return events.isEmpty() ? null : events.get(events.size() - 1);
    }

    @Nonnull
    public static PbComm.ActivityLogEvent toProto(@Nonnull DbActivityLogEvent event) {
        PbComm.ActivityLogEvent.Builder builder = PbComm.ActivityLogEvent.newBuilder()
                .setId(event.getRowId())
                .setEventType(event.getEventType().toPb())
                .setStart(event.get(BaseDbActivityLogEvent.start))
                .setDuration(event.get(BaseDbActivityLogEvent.duration))
                .setFileRelatedLength(event.get(BaseDbActivityLogEvent.fileRelatedLength))
                .setFileRelatedDuration(event.getFileRelatedDuration());
        if (event.getFileName() != null) {
            builder.setFileName(StringValue.of(event.getFileName()));
        }
        if (event.getPayload() != null) {
            builder.setPayload(event.getPayload());
        }
        if (event.get(BaseDbActivityLogEvent.referenceId) != null) {
            builder.setParentId(Int64Value.of(event.get(BaseDbActivityLogEvent.referenceId)));
        }
        return builder.build();
    }
}
