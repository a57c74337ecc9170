package com.eldalix.ttm.backend.core.logging;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.j2objc.annotations.ObjectiveCName;
import com.eldalix.ttm.backend.app.tasks.applifestyle.AppFocus;
import com.eldalix.ttm.backend.app.tasks.applifestyle.AppSession;
import com.eldalix.ttm.backend.app.tasks.stations.StationStateManager;
import com.eldalix.ttm.backend.app.tasks.stations.babystation.BabyStation;
import com.eldalix.ttm.backend.app.tasks.stations.babystation.BabyStationLullabyPlayer;
import com.eldalix.ttm.backend.app.tasks.stations.babystation.BabyToParentSession;
import com.eldalix.ttm.backend.app.tasks.stations.parentstation.ParentStation;
import com.eldalix.ttm.backend.app.tasks.stations.parentstation.ParentToBabySession;
import com.eldalix.ttm.backend.app.tasks.stations.parentstation.RestoreParentStation;
import com.eldalix.ttm.backend.app.tasks.xmpp.XmppDevice;

import java.util.Iterator;

import javax.annotation.Nonnull;

import pb.PbComm;

@SuppressWarnings("unused")
public class CrashlyticsLogger {

	/**
	 * inbound is used without a null check, so it must be assigned before any logging method runs.
	 */
	public static boolean enabled = false;
	public static CrashlyticsLoggerInbound inbound;

	public static void log(@Nonnull String message) {
		Preconditions.p(enabled);
		inbound.log(message);
	}

	public static void logWithParams(@Nonnull CrashlyticsException ex) {
		Preconditions.p(enabled);
		if (ex.getParams() != null) {
			// Each param becomes a custom key holding its value's toString(); ImmutableMap holds
			// no null values.
			Iterator iterator = ex.getParams().j_4().j_4();
			while (iterator.hasNext()) {
				String key = (String) iterator.next();
				inbound.setCustomKey(key, ex.getParams().get(key).toString());
			}
		}
		// Param keys are set first so they are already present when the exception is recorded.
		CrashlyticsLogger.logException(ex);
	}

	public static void logException(@Nonnull Exception ex) {
		Preconditions.p(enabled);
		// Attach the current app state (connection, focus, stations) to the report
		recordAppState();
		// State keys are written and flushed before the exception is recorded, so the report
		// carries them.
		inbound.flush();
		inbound.recordException(ex);
	}

	public static void recordAppState() {
		Preconditions.p(enabled);

		try { // because we do not want to crash in crash report
			// Global
			inbound.setCustomKey("NETWORK_STATUS", AppSession.getInstance().networkStatusMonitor.status.name());
			inbound.setCustomKey("CONNECTION_STATE", AppSession.getInstance().getConnectionState().name());
			inbound.setCustomKey("APP_FOCUS", AppFocus.getInstance().state.name());
			inbound.setCustomKey("APP_STATION_STATE", StationStateManager.getInstance().state.name());
			inbound.setBooleanKey("anythingToRestore", RestoreParentStation.hasConnectedParentStations());

			// Station
			boolean isParentStation = StationStateManager.getInstance().state == StationStateManager.AppStationState.ParentStation;
			boolean isBabyStation = StationStateManager.getInstance().state == StationStateManager.AppStationState.BabyStation;


			if (isBabyStation) {
				BabyStation station = StationStateManager.getInstance().getBabyStation();
				inbound.setBooleanKey("actAsBaby", true);
				inbound.setLongKey("monitoringTime", station.getMonitoringDuration());
				inbound.setLongKey("remainingFreeTime", station.freeTimeCounter.getRemainingTime());
				inbound.setCustomKey("babyStationConnectionsState", station.connectionsState.name());
				ImmutableList<BabyToParentSession> babyToParentSessions = station.getSessions();
				if (babyToParentSessions != null) {
					if (babyToParentSessions.size() > 0) {
						// Keys are numbered from 1: babyToParentSession1, babyToParentSession2 and
						// so on.
						int i = 0;
						for (BabyToParentSession session : babyToParentSessions) {
							i++;
							String key = "babyToParentSession" + i;
							final StringBuilder sessionData = new StringBuilder();
							sessionData.append("isActivityLogUpdateEnabled=" + session.activityLogActive + ", ");
							sessionData.append("isVideoRunning=" + session.directChannel.videoRunning + ", ");
							sessionData.append("isReceivingVideo=" + session.videoReceiving + ", ");
							sessionData.append("isRecordingVideo=" + session.recordingActive + ", ");
							sessionData.append("isShouldSendPushNotificationsUpdates=" + session.backgroundMode + ", ");
							// The device block and its separator are written only when a device is
							// present.
							if (session.xmppDevice != null) {
								appendDevice(sessionData, session.xmppDevice);
								sessionData.append(", ");
							}
							sessionData.append("state{");
							sessionData.append("networkType=" + session.remoteStationState.state.getNetworkType().name() + ", ");
							sessionData.append("monitoringModeType=" + session.remoteStationState.state.getMonitoringModeType().name() + ", ");
							sessionData.append("hasVideoQualitySettings=" + session.remoteStationState.state.hasVideoQualitySettings() + ", ");
							sessionData.append("videoQualitySettings-onCellular=" + session.remoteStationState.state.getVideoQualitySettings().getOnCellular().name() + ", ");
							sessionData.append("videoQualitySettings-onWifi=" + session.remoteStationState.state.getVideoQualitySettings().getOnWifi().name() + ", ");
							sessionData.append("}, ");

							// Casts session.station to BabyStation; any other type throws and ends
							// up in the catch below.
							BabyStationLullabyPlayer player = ((BabyStation)session.station).lullabyPlayer;

							if (player != null) {
								sessionData.append("lullabyPlayer{");
								sessionData.append("isAvailable=" + true + ", ");
								sessionData.append("isPreparing=" + player.isPreparing() + ", ");
								sessionData.append("isPlaying=" + player.isPlaying() + ", ");
								sessionData.append("isStopping=" + false + ", ");
								sessionData.append("isTimerEnabled=" + player.settings.enabled);
								sessionData.append("}");
							}
							inbound.setCustomKey(key, sessionData.toString());
						}
					}
				}
			}

			if (isParentStation) {
				ParentStation station = StationStateManager.getInstance().getParentStation();
				inbound.setBooleanKey("actAsParent", true);
				// Station
				inbound.setBooleanKey("isMonitoringActive", station.getFirstSession() != null);
				inbound.setBooleanKey("isHardOfflineModeActive", station.hardOffline);
				// Settings
				inbound.setBooleanKey("isBackgroundMonitoringEnabledInSettings", ParentStation.settings.isBackgroundMonitoringEnabled());
				// Connected station
				ParentToBabySession session = station.getFirstSession();
				// Without a session only the placeholder text is recorded and no per-session keys
				// are set.
				if (session == null) {
					inbound.setCustomKey("station", "No station connected");
				} else {
					if (session.xmppDevice != null) {
						final StringBuilder sessionData = new StringBuilder();
						appendDevice(sessionData, session.xmppDevice);
						inbound.setCustomKey("station-remote-device", sessionData.toString());
					}

					if (session.video != null) {
						final StringBuilder sessionData = new StringBuilder();
						sessionData.append("isVideoBroadcastingRunning=" + session.video.broadcasting + ", ");
						sessionData.append("isVideoReceivingRunning=" + session.video.running + ", ");
						inbound.setCustomKey("station-video", "video{" + sessionData.toString() + "}");
					}

					if (session.activityLog != null) {
						inbound.setLongKey("station-startTime", session.activityLog.stationId);
					}

					if (session.stateProxy.state != null) {
						final StringBuilder sessionData = new StringBuilder();
						sessionData.append("currentState{");
						// Very low means the battery reports low and is not charging; a missing
						// status counts as false.
						sessionData.append("isBatteryVeryLow=" + (session.stateProxy.state.batteryStatus != null && session.stateProxy.state.batteryStatus.isLow() && session.stateProxy.state.batteryStatus.state != PbComm.BatteryStatus.BatteryState.CHARGING) + ", ");
						sessionData.append("lastNoise=" + session.stateProxy.state.sessionId + ", ");
						sessionData.append("voiceState=" + session.stateProxy.state.voiceState.name() + ", ");
						sessionData.append("remainingTrialTime=" + session.stateProxy.state.lastSeen.longValue() + ", ");
						sessionData.append("}");

						inbound.setCustomKey("station-currentState", sessionData.toString());
					}
				}
			}

		} catch (Exception e) {
			// Something went wrong...
			inbound.setCustomKey("cannotSetupKeysForCrashlytics", e.toString());
		}
	}

	/**
	 * Writes "device{name=..., type=..., isMyDevice=..., presence=..., }" into sb; callers add any
	 * separator after it.
	 */
	public static void appendDevice(@Nonnull StringBuilder sb, @Nonnull XmppDevice device) {
		sb.append("device{");
		sb.append("name=" + device.name + ", ");
		sb.append("type=" + device.deviceType + ", ");
		sb.append("isMyDevice=" + device.isMyDevice() + ", ");
		sb.append("presence=" + device.presence.toString() + ", ");
		sb.append("}");
	}

	@SuppressWarnings("UnnecessaryInterfaceModifier")
	public interface CrashlyticsLoggerInbound {
		void setUserIdentifier(@Nonnull String identifier);
		void leaveBreadcrumb(@Nonnull String message);
		void log(@Nonnull String message);
		void setCustomKey(@Nonnull String key, @Nonnull String value);
		void setBooleanKey(@Nonnull String key, @Nonnull Boolean value);
		void setLongKey(@Nonnull String key, @Nonnull Long value);
		void recordException(@Nonnull Exception ex);
		void flush();
		@ObjectiveCName("setOutbound:")
		void setOutbound(@Nonnull CrashlyticsLoggerOutbound outbound);
	}

	@SuppressWarnings("UnnecessaryInterfaceModifier")
	public interface CrashlyticsLoggerOutbound {
		void refreshState();
	}
}
