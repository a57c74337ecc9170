/*
 * Routes crash-reporting calls through a static backend: plain messages, exceptions with their
 * parameters as custom keys, user identity and a snapshot of app and station state. Each static
 * logging method first calls Preconditions.checkState(enabled), which throws IllegalStateException
 * while logging is off. So enabled must be true and backend assigned before any call.
 * recordAppState, also reachable through the outbound hook, writes keys for network, connection,
 * focus and the active baby or parent station. It catches any exception it hits.
 */
package com.eldalix.ttm.backend.common.core.logging;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.eldalix.ttm.backend.common.tasks.applifestyle.AppFocus;
import com.eldalix.ttm.backend.common.tasks.applifestyle.AppSession;
import com.eldalix.ttm.backend.common.tasks.stations.sender.ReceiverVideoState;
import com.eldalix.ttm.backend.common.tasks.xmpp.XmppDevice;
import com.eldalix.ttm.backend.monitors.tasks.stations.StationStateManager;
import com.eldalix.ttm.backend.monitors.tasks.stations.babystation.BabyStation;
import com.eldalix.ttm.backend.monitors.tasks.stations.babystation.BabyStationLullabyPlayer;
import com.eldalix.ttm.backend.monitors.tasks.stations.babystation.BabyToParentSession;
import com.eldalix.ttm.backend.monitors.tasks.stations.parentstation.ParentStation;
import com.eldalix.ttm.backend.monitors.tasks.stations.parentstation.ParentToBabySession;
import com.eldalix.ttm.backend.monitors.tasks.stations.parentstation.RestoreParentStation;
import java.util.Iterator;

import javax.annotation.Nonnull;

import pb.PbComm;

@SuppressWarnings("unused")
public class CrashlyticsLogger {

	/**
	 * backend is used without a null check, so it must be assigned before any logging method runs.
	 */
	public static boolean enabled = false;
	public static CrashlyticsLoggerInbound backend;

	/**
	 * Shared instance for the two setters, which unlike the static methods skip the enabled check
	 * and call the backend directly.
	 */
	public static final CrashlyticsLogger instance = new CrashlyticsLogger();

	public void setXmppUser(@Nonnull String bareJid) {
		backend.setUserId(bareJid);
	}

	public void setUsername(@Nonnull String username) {
		backend.setUsername(username);
	}

	public static void log(@Nonnull String message) {
		Preconditions.checkState(enabled);
		backend.log(message);
	}

	/**
	 * Copies each parameter into a backend custom key using its toString form, then records the
	 * exception. A null map only skips the copying. Guava's ImmutableMap holds no null values, so
	 * every value has a toString.
	 */
	public static void logWithParams(@Nonnull CrashlyticsException ex) {
		Preconditions.checkState(enabled);
		if (ex.getParams() != null) {
			Iterator iterator = ex.getParams().keySet().iterator();
			while (iterator.hasNext()) {
				String key = (String) iterator.next();
				backend.setCustomKey(key, ex.getParams().get(key).toString());
			}
		}
		// The enabled check runs again inside logException, so each exception is checked twice on
		// this path.
		CrashlyticsLogger.logException(ex);
	}

	public static void logException(@Nonnull Exception ex) {
		Preconditions.checkState(enabled);
		// Device state keys are written before the exception is recorded, so the report carries
		// them.
		backend.reportDeviceState();
		backend.recordException(ex);
	}

	/**
	 * recordException, logError, dLog and logMessage each forward unchanged to logException,
	 * logWithParams, logException and log respectively.
	 */
	public static void recordException(@Nonnull Exception ex) {
		logException(ex);
	}

	public static void logError(@Nonnull CrashlyticsException ex) {
		logWithParams(ex);
	}

	public static void dLog(@Nonnull Exception ex) {
		logException(ex);
	}

	public static void logMessage(@Nonnull String message) {
		log(message);
	}

	/**
	 * Exposes recordAppState as a CrashlyticsLoggerOutbound callback; each refreshState call
	 * rebuilds the full key snapshot, including its enabled check.
	 */
	public static final CrashlyticsLoggerOutbound outbound = new CrashlyticsLoggerOutbound() {
		@Override
		public void refreshState() {
			recordAppState();
		}
	};

	public static void recordAppState() {
		Preconditions.checkState(enabled);

		// A missing singleton, station or null field ends key writing at that point. Keys already
		// written stay, and the exception text is stored under cannotSetupKeysForCrashlytics
		// instead of propagating.
		try { // because we do not want to crash in crash report
			// Global
			backend.setCustomKey("NETWORK_STATUS", AppSession.getInstance().networkStatusMonitor.currentStatus.name());
			backend.setCustomKey("CONNECTION_STATE", AppSession.getInstance().getConnectionState().name());
			backend.setCustomKey("APP_FOCUS", AppFocus.getInstance().state.name());
			backend.setCustomKey("APP_STATION_STATE", StationStateManager.getInstance().state.name());
			backend.setBooleanKey("anythingToRestore", RestoreParentStation.hasConnectedParentStations());

			// Station
			boolean isParentStation = StationStateManager.getInstance().state == StationStateManager.AppStationState.ParentStation;
			// At most one of the two flags is true, since both compare the same state value; for
			// any other state neither station block runs and only the global keys are written.
			boolean isBabyStation = StationStateManager.getInstance().state == StationStateManager.AppStationState.BabyStation;


			if (isBabyStation) {
				BabyStation station = StationStateManager.getInstance().getBabyStation();
				backend.setBooleanKey("actAsBaby", true);
				backend.setMonitoringTime(station.sessionElapsed());
				backend.setCustomKey("babyStationConnectionsState", station.monitoringState.name());
				ImmutableList<BabyToParentSession> babyToParentSessions = station.getSessions();
				if (babyToParentSessions != null) {
					if (babyToParentSessions.size() > 0) {
						// Sessions are numbered from 1, so two sessions yield keys
						// babyToParentSession1 and babyToParentSession2, each holding one
						// comma-separated summary string.
						int i = 0;
						for (BabyToParentSession session : babyToParentSessions) {
							i++;
							String key = "babyToParentSession" + i;
							final StringBuilder sessionData = new StringBuilder();
							sessionData.append("isActivityLogUpdateEnabled=" + session.activityLogActive + ", ");
							sessionData.append("isVideoRunning=" + session.webRtcChannel.videoBroadcasting + ", ");
							sessionData.append("isReceivingVideo=" + session.videoReceiving + ", ");
							sessionData.append("isRecordingVideo=" + session.recordingActive + ", ");
							sessionData.append("isShouldSendPushNotificationsUpdates=" + session.backgroundMode + ", ");
							if (session.device != null) {
								appendDevice(sessionData, session.device);
								sessionData.append(", ");
							}
							sessionData.append("state{");
							// The remote state and its video quality settings are read without
							// null checks; a null there is caught below and ends the snapshot.
							sessionData.append("networkType=" + session.remoteStationState.state.getNetworkType().name() + ", ");
							sessionData.append("monitoringModeType=" + session.remoteStationState.state.getMonitoringMode().name() + ", ");
							sessionData.append("hasVideoQualitySettings=" + session.remoteStationState.state.hasVideoQualitySettings() + ", ");
							sessionData.append("videoQualitySettings-onCellular=" + session.remoteStationState.state.getVideoQualitySettings().getOnCellular().name() + ", ");
							sessionData.append("videoQualitySettings-onWifi=" + session.remoteStationState.state.getVideoQualitySettings().getOnWifi().name() + ", ");
							sessionData.append("}, ");

							// The session's station is cast to BabyStation; any other type throws
							// ClassCastException, which the catch records.
							BabyStationLullabyPlayer player = ((BabyStation)session.station).lullabyPlayer;

							if (player != null) {
								sessionData.append("lullabyPlayer{");
								// isAvailable and isStopping are written as the constants true and
								// false, not read from the player.
								sessionData.append("isAvailable=" + true + ", ");
								sessionData.append("isPlaying=" + player.isPlaying() + ", ");
								sessionData.append("isStopping=" + false + ", ");
								sessionData.append("isTimerEnabled=" + player.settings.timerEnabled);
								sessionData.append("}");
							}
							backend.setCustomKey(key, sessionData.toString());
						}
					}
				}
			}

			if (isParentStation) {
				ParentStation station = StationStateManager.getInstance().getParentStation();
				backend.setBooleanKey("actAsParent", true);
				// Station
				backend.setBooleanKey("isMonitoringActive", station.getFirstSession() != null);
				backend.setBooleanKey("isHardOfflineModeActive", station.hardOffline);
				// Settings
				backend.setBooleanKey("isBackgroundMonitoringEnabledInSettings", ParentStation.settings.isBackgroundMonitoringEnabled());
				// Connected station
				ParentToBabySession session = station.getFirstSession();
				if (session == null) {
					backend.setCustomKey("station", "No station connected");
				} else {
					if (session.device != null) {
						final StringBuilder sessionData = new StringBuilder();
						appendDevice(sessionData, session.device);
						backend.setCustomKey("station-remote-device", sessionData.toString());
					}

					if (session.video != null) {
						final StringBuilder sessionData = new StringBuilder();
						sessionData.append("isVideoBroadcastingRunning=" + session.video.broadcasting + ", ");
						sessionData.append("isVideoReceivingRunning=" + (session.video.state == ReceiverVideoState.RUNNING) + ", ");
						backend.setCustomKey("station-video", "video{" + sessionData.toString() + "}");
					}

					if (session.activityLogFunctionality != null) {
						// Stores the session's monitoringSessionId under the key
						// station-startTime.
						backend.setCustomKey("station-startTime", String.valueOf(session.activityLogFunctionality.monitoringSessionId));
					}

					if (session.stateProxy.currentState != null) {
						final StringBuilder sessionData = new StringBuilder();
						sessionData.append("currentState{");
						// Battery is reported very low only when a status exists, says low and is
						// not CHARGING; a missing status gives false.
						sessionData.append("isBatteryVeryLow=" + (session.stateProxy.currentState.batteryStatus != null && session.stateProxy.currentState.batteryStatus.isLow() && session.stateProxy.currentState.batteryStatus.state != PbComm.BatteryStatus.BatteryState.CHARGING) + ", ");
						sessionData.append("voiceState=" + session.stateProxy.currentState.voiceState.name() + ", ");
						sessionData.append("remainingTrialTime=" + session.stateProxy.currentState.lastUpdateTime + ", ");
						sessionData.append("}");

						backend.setCustomKey("station-currentState", sessionData.toString());
					}
				}
			}

		} catch (Exception e) {
			// Something went wrong...
			backend.setCustomKey("cannotSetupKeysForCrashlytics", e.toString());
		}
	}

	/**
	 * Appends device{name=..., type=..., isMyDevice=..., presence=..., } with a separator left
	 * before the closing brace; presence is dereferenced, so it must be non-null.
	 */
	public static void appendDevice(@Nonnull StringBuilder sb, @Nonnull XmppDevice device) {
		sb.append("device{");
		sb.append("name=" + device.name + ", ");
		sb.append("type=" + device.deviceType + ", ");
		sb.append("isMyDevice=" + device.isMyDevice() + ", ");
		sb.append("presence=" + device.presence.toString() + ", ");
		sb.append("}");
	}
}
