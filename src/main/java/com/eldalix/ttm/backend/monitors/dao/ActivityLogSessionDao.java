package com.eldalix.ttm.backend.monitors.dao;

import com.eldalix.ttm.backend.common.dao.AbstractDao;
import com.eldalix.ttm.backend.monitors.database.model.BaseDbActivityLogSession;
import com.eldalix.ttm.backend.monitors.database.model.BaseDbAvatar;
import com.eldalix.ttm.backend.monitors.database.model.DbActivityLogEvent;
import com.eldalix.ttm.backend.monitors.database.model.DbActivityLogSession;
import com.eldalix.ttm.backend.monitors.database.model.DbAvatar;
import com.eldalix.ttm.backend.monitors.types.ActivityLogEventType;
import com.google.protobuf.StringValue;
import com.yahoo.squidb.sql.Query;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Set;
import java.util.TimeZone;

import javax.annotation.Nonnull;

import pb.PbComm;

/**
 * Data access object for the monitoring sessions of the activity log, which group its events.
 */
public class ActivityLogSessionDao extends AbstractDao<DbActivityLogSession> {

    public static final AvatarsDao avatarsDao = new AvatarsDao();

    public static final ActivityLogEventDao eventDao = new ActivityLogEventDao();

    /**
     * The session with its events in order, leaving out the events whose type is in excludedTypes.
     */
    @Nonnull
    public static PbComm.ActivityLogSession toProto(@Nonnull DbActivityLogSession session, @Nonnull Set<ActivityLogEventType> excludedTypes) {
        PbComm.ActivityLogSession.Builder builder = PbComm.ActivityLogSession.newBuilder();
        Long startDate = session.get(BaseDbActivityLogSession.startDate);
        if (startDate != null) {
            // the form DateHelper.parseDate reads back
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            builder.setStartDate(format.format(new Date(startDate)));
        }
        if (session.getDuration() != null) {
            builder.setDuration(session.getDuration());
        }
        Integer version = session.get(BaseDbActivityLogSession.version);
        if (version != null) {
            builder.setVersion(version);
        }
        Long avatarRowId = session.get(BaseDbActivityLogSession.avatarId);
        if (avatarRowId != null) {
            // the server id of the avatar row, when that row still exists
            ArrayList<? extends DbAvatar> avatars = avatarsDao.database.queryModels(AvatarsDao.getModelClass(),
                    new Query(BaseDbAvatar.PROPERTIES).where(BaseDbAvatar.rowId.eq(avatarRowId)));
            if (!avatars.isEmpty() && avatars.get(0).getAvatarId() != null) {
                builder.setAvatarId(StringValue.of(avatars.get(0).getAvatarId()));
            }
        }
        if (session.get(BaseDbActivityLogSession.deviceName) != null) {
            builder.setDeviceName(session.get(BaseDbActivityLogSession.deviceName));
        }
        builder.setFreemium(Boolean.TRUE.equals(session.get(BaseDbActivityLogSession.freemium)));
        for (DbActivityLogEvent event : eventDao.getEvents(session)) {
            if (!excludedTypes.contains(event.getEventType())) {
                builder.addEvents(ActivityLogEventDao.toProto(event));
            }
        }
        return builder.build();
    }
}
