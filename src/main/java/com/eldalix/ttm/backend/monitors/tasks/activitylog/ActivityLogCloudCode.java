/*
 * Builds requests to the activity-log cloud functions. requestFileUrl asks "getActivityLogFileUrl"
 * for a file by name and extension and passes the result to a GetSignedUrlCallback through an
 * adapter. createUploadItem turns a session record into a CloudCodeQueue item for
 * "saveActivityLog": it collects the session fields, resolves the avatar row into its avatar id,
 * and attaches the whole session as base64 protobuf. The callback interfaces declared here define
 * how results and errors come back to callers.
 */
package com.eldalix.ttm.backend.monitors.tasks.activitylog;

import com.google.common.io.BaseEncoding;
import com.eldalix.ttm.backend.common.core.logging.LogLevel;
import com.eldalix.ttm.backend.common.core.logging.TMLog;
import com.eldalix.ttm.backend.common.core.network.parseapi.CloudCodeQueue;
import com.eldalix.ttm.backend.common.core.network.parseapi.ParseCloud;
import com.eldalix.ttm.backend.common.dao.AbstractDao;
import com.eldalix.ttm.backend.monitors.dao.ActivityLogSessionDao;
import com.eldalix.ttm.backend.monitors.dao.AvatarsDao;
import com.eldalix.ttm.backend.monitors.database.model.BaseDbActivityLogSession;
import com.eldalix.ttm.backend.monitors.database.model.BaseDbAvatar;
import com.eldalix.ttm.backend.monitors.database.model.DbActivityLogSession;
import com.eldalix.ttm.backend.monitors.database.model.DbAvatar;
import com.eldalix.ttm.backend.monitors.tasks.activitylog.history.ActivityLogFinishedSessionModel;
import com.eldalix.ttm.backend.monitors.types.ActivityLogEventType;
import com.yahoo.squidb.data.SquidDatabase;
import com.yahoo.squidb.data.TableModel;
import com.yahoo.squidb.sql.Criterion;
import com.yahoo.squidb.sql.Property;
import com.yahoo.squidb.sql.Query;
import com.yahoo.squidb.sql.Table;

import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.logging.Logger;

import pb.PbComm;

public class ActivityLogCloudCode {

    private static final LogLevel LOG_LEVEL = LogLevel.NORMAL;
    private static final Logger LOGGER = TMLog.getLogger(ActivityLogCloudCode.class, LOG_LEVEL.level);

    /**
     * Both names refer to the same DAO instance.
     */
    public static final ActivityLogSessionDao SESSION_DAO = new ActivityLogSessionDao();
    public static final ActivityLogSessionDao sessionDao = SESSION_DAO;

    public interface LoadActivityLogCallback {
        void onSessionsLoaded(ArrayList<ActivityLogFinishedSessionModel> sessions);

        void onError(Exception e);
    }

    public interface ActivityLogEntriesCountCallback {
        void onCountReceived(int count);

        void onError(Exception e);
    }

    public interface ActivityLogSharingCallback {
        void onSharingLinkReceived(String url, Date expiration);

        void onError(Exception e);
    }

    public interface GetSignedUrlCallback {
        void onUrlReceived(URL url);

        void onError(Exception e);
    }

    public interface GetStorageIdCallback {

    }

    public static void requestFileUrl(String fileName, String fileExtension, GetSignedUrlCallback callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("fileName", fileName);
        params.put("fileExtension", fileExtension);
        // Adapter code 6 routes the cloud result to the given GetSignedUrlCallback.
        ParseCloud.callFunction("getActivityLogFileUrl", params, new ActivityLogCallbackAdapter(6, callback), true);
    }

    /**
     * Optional fields are added only when present. Duration and storageId are omitted when null,
     * and avatarId is omitted when the session has no avatar row id or no avatar row matches it.
     */
    public static CloudCodeQueue.Item createUploadItem(DbActivityLogSession session) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("monitoringId", session.getMonitoringId());
        params.put("startDate", session.get(BaseDbActivityLogSession.START_DATE, true));
        if (session.getDuration() != null) {
            params.put("duration", session.getDuration());
        }
        params.put("deviceName", session.get(BaseDbActivityLogSession.DEVICE_NAME, true));
        if (session.get(BaseDbActivityLogSession.AVATAR_ID, true) != null) {
            AbstractDao avatarsDao = ActivityLogSessionDao.avatarsDao;
            // The session stores the avatar's local row id; the request sends that row's avatar id
            // instead.
            long avatarRowId = session.get(BaseDbActivityLogSession.AVATAR_ID, true).longValue();
            SquidDatabase database = avatarsDao.database;
            Class avatarClass = AvatarsDao.getModelClass();
            Property[] properties = new Property[0];
            Criterion criterion = BaseDbAvatar.rowId.eq(avatarRowId);
            DbAvatar avatar = (DbAvatar) database.fetchByCriterion(avatarClass, criterion, properties);
            if (avatar != null) {
                params.put("avatarId", avatar.getAvatarId());
            }
        }
        if (session.get(BaseDbActivityLogSession.STORAGE_ID, true) != null) {
            params.put("storageId", session.get(BaseDbActivityLogSession.STORAGE_ID, true));
        }
        // An empty filter keeps every event type in the proto, unlike createRpcResponse, which may
        // exclude video and photo types.
        PbComm.ActivityLogSession pbSession = ActivityLogSessionDao.toProto(session, new HashSet<ActivityLogEventType>());

        params.put("pbData", BaseEncoding.base64().encode(pbSession.toByteArray()));
        // The item's callback is bound to the session with code 2 and no item.
        TestUrlResultCallback s_ = new TestUrlResultCallback(session, 2, null);
        CloudCodeQueue.Item item = new CloudCodeQueue.Item("saveActivityLog", params, s_);
        return item;
    }

}
