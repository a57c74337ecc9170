/*
 * Tracks one live activity-log monitoring session. The constructor builds an incomplete
 * DbActivityLogSession record, installs a GeneratorStateListener on a DelayedLowStateMachine, and
 * schedules a NightLightCheckTask on the session's timer. createEvent closes the running event and
 * opens the next one. Every change reaches the parent through sendUpdate, which numbers each
 * ActivityLogUpdateMessage with updateNumber and dispatches it to activityLogListeners. finish
 * completes and saves the record once, and release tears down the timer, the state machine and the
 * listener sets.
 */
package com.eldalix.ttm.backend.app.tasks.activitylog;

import a.GeneratorStateListener;
import a.UpdateMessageAction;

import com.google.common.base.Preconditions;
import com.eldalix.ttm.backend.app.dao.ActivityLogEventDao;
import com.eldalix.ttm.backend.app.dao.ActivityLogSessionDao;
import com.eldalix.ttm.backend.app.tasks.stations.babystation.BabyToParentSession;
import com.eldalix.ttm.backend.app.tasks.stations.stateProcessor.DelayedLowStateMachine;
import com.eldalix.ttm.backend.app.types.ActivityLogEventType;
import com.eldalix.ttm.backend.comm.messages.Messages;
import com.eldalix.ttm.backend.comm.messages.RpcResponses;
import com.eldalix.ttm.backend.core.callbacks.SimpleCallback;
import com.eldalix.ttm.backend.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.core.logging.LogLevel;
import com.eldalix.ttm.backend.core.logging.TMLog;
import com.eldalix.ttm.backend.core.network.parseapi.CloudCodeQueue;
import com.eldalix.ttm.backend.core.network.parseapi.ParseCloud;
import com.eldalix.ttm.backend.core.system.SmartTimer;
import com.eldalix.ttm.backend.core.utils.listeners.MainThreadListener;
import com.eldalix.ttm.backend.core.utils.listeners.SafeListener;
import com.eldalix.ttm.backend.database.model.BaseDbActivityLogSession;
import com.eldalix.ttm.backend.model.DbActivityLogEvent;
import com.eldalix.ttm.backend.model.DbActivityLogSession;

import j0.NightLightCheckTask;

import java.util.HashSet;
import java.util.logging.Logger;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import l.LogInWithOtpCallback;

import pb.PbComm;

public class ActiveMonitoringSession implements ManualRelease {

	public static final LogLevel logLevel = LogLevel.info;
	public static final Logger logger = TMLog.getLogger(ActiveMonitoringSession.class, logLevel.level);

	/* TIME */

	public final SmartTimer monitoringTimer;
	public final MainThreadListener<MonitoringTimeUpdateListener> monitoringTimeListeners;
	public final MainThreadListener<ActivityLogUpdateListener> activityLogListeners;
	public boolean finished;

	/* DB */

	public final ActivityLogSessionDao sessionDao;
	public final ActivityLogEventDao eventDao;

	/* EVENTS */

	public final DelayedLowStateMachine delayedLowState;
	public final ActivityLogFileUploadManager uploadManager;

	/* DATA */

	public final DbActivityLogSession session;

	/**
	 * The running event. createEvent and finish call finish() and then release() on it, and
	 * getRpcResponse reports it in the snapshot.
	 */
	public CurrentActivityLogEvent currentEvent;
	/**
	 * Holds the video event while one exists. releaseVideo releases it and resets it to null, and
	 * captureManualVideo treats null as "no video to stop".
	 */
	public CurrentActivityLogVideoEvent currentVideoEvent;
	/**
	 * Index handed to the DAO for the next database event. createEvent increments it after each
	 * event, so the first event gets index 0.
	 */
	public int eventCount;
	/**
	 * Number of the next update message. It starts at 0 and goes up by one in sendUpdate, and
	 * getRpcResponse reports its current value with the full snapshot.
	 */
	public int updateNumber;

	/**
	 * Base for getElapsedTime, so event times are milliseconds counted from this value.
	 */
	public long startTime;
	public final CloudCodeQueue cloudCodeQueue;

	/**
	 * storageId may be null and is stored as given. The record starts with isComplete and
	 * structureUploaded set to false and version set to 1.
	 */
	public ActiveMonitoringSession(String monitoringId, ActivityLogFileUploadManager fileUploadManager, CloudCodeQueue cloudCodeQueue, @Nullable String storageId, boolean isFreemium) {
		monitoringTimer = new SmartTimer("timer.monitoringTime");
		monitoringTimeListeners = new MainThreadListener<>();
		activityLogListeners = new MainThreadListener<>();
		finished = false;
		sessionDao = new ActivityLogSessionDao();
		eventDao = new ActivityLogEventDao();
		delayedLowState = new DelayedLowStateMachine(5000L);
		uploadManager = fileUploadManager;
		this.cloudCodeQueue = cloudCodeQueue;
		session = new DbActivityLogSession();
		session.set(BaseDbActivityLogSession.isComplete, false);
		session.set(BaseDbActivityLogSession.structureUploaded, false);
		session.set(BaseDbActivityLogSession.version, 1);
		session.set(BaseDbActivityLogSession.monitoringId, monitoringId);
		session.set(BaseDbActivityLogSession.storageId, storageId);
		session.set(BaseDbActivityLogSession.isFreemium, isFreemium);

		GeneratorStateListener stateListener = new GeneratorStateListener(this);
		SafeListener stateListeners = delayedLowState.stateListeners;
		// The state listener is not swapped in during a notification. While the SafeListener is
		// notifying, the new listener goes into pendingListener; otherwise it becomes the listener
		// at once.
		if (stateListeners.notifying) {
			stateListeners.pendingListener = stateListener;
		} else {
			stateListeners.listener = stateListener;
		}

		// The task gets this session and runs on the session's own timer with 5000 ms; release()
		// tears that timer down.
		monitoringTimer.schedule(new NightLightCheckTask(this), 5000L, true, false);
	}

	public interface MonitoringTimeUpdateListener {
		void onTimeUpdate(long milis);
	}

	public interface EventWithDataReadyListener {

	}

	/**
	 * If a video event is still recording, this stops the recorder. The inner callback then
	 * forwards the result to previewCallback when one is given, sends an update only on success,
	 * and releases the video event in both cases. If the video event has stopped recording, only
	 * doneCallback runs. If there is no video event at all, previewCallback gets an error.
	 * doneCallback is never called on the recording or no-video paths.
	 */
	public void captureManualVideo(@Nullable final ActivityLogVideoPreviewCallback previewCallback, @Nullable final SimpleCallback doneCallback) {

		if (currentVideoEvent != null) {
			if (!currentVideoEvent.recorder.recording) {
				if (doneCallback != null) {
					doneCallback.onDone();
				}
				return;
			}
			currentVideoEvent.recorder.stopRecording(new CurrentActivityLogVideoEvent$2(currentVideoEvent, new ActivityLogVideoPreviewCallback() {
				@Override
				public void onError(@Nonnull Exception e) {
					if (previewCallback != null) {
						previewCallback.onError(e);
					}
					releaseVideo(ActiveMonitoringSession.this);
				}

				@Override
				public void onSuccess(@Nonnull ActivityLogVideoPreview activityLogVideoPreview) {
					if (previewCallback != null) {
						previewCallback.onSuccess(activityLogVideoPreview);
					}
					// The preview's event goes out as the new event, with no previous event or
					// preview event.
					sendUpdate(activityLogVideoPreview.event.protoEvent, null, null);
					releaseVideo(ActiveMonitoringSession.this);
				}
			}));
		} else if (previewCallback != null) {
			previewCallback.onError(new Exception("Manual video failed"));
		}
	}

	/**
	 * Used by the preview callbacks as well as by this class. It dereferences currentVideoEvent
	 * directly, so a video event must exist when it is called.
	 */
	public static void releaseVideo(ActiveMonitoringSession session) {
		session.currentVideoEvent.release();
		session.currentVideoEvent = null;
	}

	/**
	 * For example, a startTime of 1000 and a current time of 6000 give 5000.
	 */
	public final long getElapsedTime() {
		return System.currentTimeMillis() - startTime;
	}

	/**
	 * Opens the next event. It first records the event in the database at the elapsed time under
	 * index eventCount and builds the local event. It then finishes the running event, sends one
	 * update that pairs the new event with the finished one, releases the finished event, and
	 * increments eventCount.
	 */
	public final CurrentActivityLogEvent createEvent(ActivityLogEventType type) {

		if (logLevel.isVerbose()) logger.fine("Create new AL event " + type);

		// 1. create database events
		long timeInMilis = getElapsedTime();
		DbActivityLogEvent event = CurrentActivityLogEvent.dao.createEvent(session, type, timeInMilis, eventCount);

		// 2. create local events
		OpusActivityLogFile file = null;
		// An Opus file is attached only for non-freemium sessions and only for manual or AWAKE
		// events. For example, a freemium session never gets a file, and a paid session gets one
		// for AWAKE but not for any other automatic type.
		if (!session.getIsFreemium() && (type.isManual() || type == ActivityLogEventType.AWAKE)) {
			file = new OpusActivityLogFile(event.getFileName(), "activityLog", event.getFileExtension(), true);
		}
		CurrentActivityLogEvent newEvent = new CurrentActivityLogEvent(timeInMilis, event, file);

		// 3. finish current event
		synchronized (this) {
			if (currentEvent != null) {
				currentEvent.finish();
			}
		}

		// 4. send the update message to the parent
		PbComm.ActivityLogEvent lastProtoEvent = currentEvent != null ? currentEvent.toProto() : null;
		sendUpdate(newEvent.toProto(), lastProtoEvent, null);

		// 5. release current event
		synchronized (this) {
			if (currentEvent != null) {
				currentEvent.release();
			}
		}

		eventCount++;

		return newEvent;
	}

	/**
	 * Builds a full snapshot for the parent: the session as a proto, the running event, and the
	 * current updateNumber. If the parent's device does not support manual media, MANUAL_VIDEO and
	 * MANUAL_PHOTO events are left out of the session proto.
	 */
	public RpcResponses.ActivitityLogRpcResponse getRpcResponse(BabyToParentSession session) {
		HashSet<ActivityLogEventType> excludedEvents = new HashSet<>();

		if (!session.xmppDevice.supportsManualMedia()) {
			excludedEvents.add(ActivityLogEventType.MANUAL_VIDEO);
			excludedEvents.add(ActivityLogEventType.MANUAL_PHOTO);
		}

		// this.session is needed because the parameter named session hides the field.
		PbComm.ActivityLogSession protoSession = sessionDao.toProto(this.session, excludedEvents);

		return new RpcResponses.ActivitityLogRpcResponse(protoSession, currentEvent.toProto(), updateNumber);
	}

	/**
	 * The whole completion sequence runs under the session's lock. It finishes and releases the
	 * running event, stops any manual video, and sets isComplete and the duration. It then hands
	 * the record to the session DAO's database and sends the saveActivityLog request from
	 * ActivityLogCloudCode through ParseCloud, using a LogInWithOtpCallback bound to this session
	 * and the request item.
	 */
	public void finish() {
		synchronized (this) {
			Preconditions.q(!isFinished(), "Cannot update already finished session");
			synchronized (this) {
				if (currentEvent != null) {
					currentEvent.finish();
				}
			}
			synchronized (this) {
				if (currentEvent != null) {
					currentEvent.release();
				}
			}

			// Passing null callbacks stops any running manual video; only the parent's update
			// reports it.
			captureManualVideo(null, null);
			session.set(BaseDbActivityLogSession.isComplete, true);
			// For example, a start date of 1000 and a current time of 61000 store a duration of
			// 60000.
			session.set(BaseDbActivityLogSession.duration, System.currentTimeMillis() - session.getStartDate());
			sessionDao.database.D(session);
			CloudCodeQueue.Item item = ActivityLogCloudCode.buildSaveRequest(session, null);
			ParseCloud.callFunction(item.functionName, item.params, new LogInWithOtpCallback(this, item), true);
		}
	}

	/**
	 * Reads the record's isComplete flag, which the constructor sets to false and finish sets to
	 * true.
	 */
	public boolean isFinished() {
		Preconditions.p(session != null);
		return session.get(BaseDbActivityLogSession.isComplete);
	}

	@Override
	public void release() {
		delayedLowState.release();

		monitoringTimeListeners.release();
		activityLogListeners.release();
		monitoringTimer.release();
	}

	/**
	 * Events, previews and manual video all report through here, and any of the three events may
	 * be null. The message takes the number from before the increment, so updates are numbered 0,
	 * 1, 2 and so on in the order they are sent.
	 */
	public void sendUpdate(@Nullable PbComm.ActivityLogEvent newEvent, @Nullable PbComm.ActivityLogEvent previousEvent, @Nullable PbComm.ActivityLogEvent previewEvent) {
		if (logLevel.isVerbose()) logger.fine("Sending update number: " + updateNumber);
		final Messages.ActivityLogUpdateMessage message = new Messages.ActivityLogUpdateMessage(updateNumber, newEvent, previousEvent, previewEvent);
		activityLogListeners.dispatch(new UpdateMessageAction(message, 0), false);
		updateNumber += 1;
	}

	public interface ActivityLogUpdateListener {

		void onEventCreated(CurrentActivityLogEvent newEvent);

		void onPreviewReady(@Nonnull ActivityLogVideoPreview previewMessage);

		void onError(@Nonnull Exception e);

		void onUpdate(Messages.ActivityLogUpdateMessage message);

		void onFinished();
	}
}
