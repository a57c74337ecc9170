/*
 * Builds the cloud function calls for activity logs. getSignedUrl calls getActivityLogFileUrl with
 * the file's name and extension and hands the answer to its callback through a
 * CloudCodeCallbackAdapter. buildSaveRequest packs a session record into a saveActivityLog
 * CloudCodeQueue.Item without sending it, so the caller decides how to run it;
 * ActiveMonitoringSession.finish passes the item to ParseCloud. The nested interfaces declare the
 * callback shapes for activity-log results.
 */
package com.eldalix.ttm.backend.app.tasks.activitylog;

import com.google.common.io.BaseEncoding;
import com.eldalix.ttm.backend.app.dao.ActivityLogSessionDao;
import com.eldalix.ttm.backend.app.dao.AvatarsDao;
import com.eldalix.ttm.backend.app.tasks.activitylog.history.ActivityLogFinishedSessionModel;
import com.eldalix.ttm.backend.core.logging.LogLevel;
import com.eldalix.ttm.backend.core.logging.TMLog;
import com.eldalix.ttm.backend.core.network.parseapi.CloudCodeQueue;
import com.eldalix.ttm.backend.core.network.parseapi.ParseCloud;
import com.eldalix.ttm.backend.core.network.parseapi.callbacks.IParseFunctionCallback;
import com.eldalix.ttm.backend.database.model.BaseDbActivityLogSession;
import com.eldalix.ttm.backend.database.model.BaseDbAvatar;
import com.eldalix.ttm.backend.model.DbActivityLogSession;
import com.eldalix.ttm.backend.model.DbAvatar;

import d.ParamMap;

import j0.CloudCodeCallbackAdapter;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.logging.Logger;

import l.LogInWithOtpCallback;

public class ActivityLogCloudCode {

	private static final LogLevel logLevel = LogLevel.info;
	private static final Logger logger = TMLog.getLogger(ActivityLogCloudCode.class, logLevel.level);
	/**
	 * Shared DAO that turns a session into the proto sent as pbData.
	 */
	public static final ActivityLogSessionDao sessionDao = new ActivityLogSessionDao();

	/* REQUESTS AND RESPONSES */

	public interface LoadActivityLogCallback {
		void onLoaded(ArrayList<ActivityLogFinishedSessionModel> activityLogFinishedSessions);

		void onFailure(Exception e);
	}

	public interface ActivityLogEntriesCountCallback {
		void onSuccess(int count);

		void onFailure(Exception e);
	}

	public interface GetStorageIdCallback {

	}

	public interface GetSignedUrlCallback {
		void onSuccess(URL signedUrl);

		void onFailure(Exception exception);
	}

	public static void getSignedUrl(String filename, String extension, final GetSignedUrlCallback callback) {
		HashMap<String, Object> params = ParamMap.of("fileName", filename,
				"fileExtension", extension);
		ParseCloud.callFunction("getActivityLogFileUrl", params, new CloudCodeCallbackAdapter(callback), true);
	}

	/**
	 * monitoringId, startDate and deviceName are always put in the map. duration, avatarId and
	 * storageId are added only when the record has them, so the cloud sees those keys as absent
	 * rather than null. The returned item always carries a LogInWithOtpCallback for the session.
	 */
	public static CloudCodeQueue.Item buildSaveRequest(DbActivityLogSession session, IParseFunctionCallback callback) {
		HashMap<String, Object> params = new HashMap<>();
		params.put("monitoringId", session.getMonitoringId());
		params.put("startDate", session.getStartDate());
		if (session.getDuration() != null) {
			params.put("duration", session.getDuration());
		}
		params.put("deviceName", session.get(BaseDbActivityLogSession.deviceName));
		if (session.getAvatarId() != null) {
			AvatarsDao avatarsDao = ActivityLogSessionDao.avatarsDao;
			long avatarId = session.getAvatarId();
			// The local avatar row is looked up by its id, and its cloud id is what gets sent. If
			// no row is found, the session is saved without avatarId.
			BaseDbAvatar avatar = (DbAvatar) avatarsDao.database.i(avatarsDao.getModelClass(), avatarId);
			if (avatar != null) {
				params.put("avatarId", avatar.getCloudId());
			}
		}
		if (session.getStorageId() != null) {
			params.put("storageId", session.getStorageId());
		}
		// pbData is the whole session as protobuf bytes, with no event types excluded, encoded to
		// text through BaseEncoding.
		params.put("pbData", BaseEncoding.a.encode(sessionDao.toProto(session, new HashSet<>()).toByteArray()));
		IParseFunctionCallback defaultCallback = new LogInWithOtpCallback(session, null);
		return new CloudCodeQueue.Item("saveActivityLog", params, defaultCallback);
	}
}
