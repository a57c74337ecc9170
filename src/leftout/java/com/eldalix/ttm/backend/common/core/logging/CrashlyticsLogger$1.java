package com.eldalix.ttm.backend.common.core.logging;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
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

import javax.annotation.Nonnull;

import pb.PbComm;

/**
 * Outbound hook that records the current app state again whenever refreshState is called.
 */
public class CrashlyticsLogger$1 implements CrashlyticsLoggerOutbound {
    @Override
    public void refreshState() {
        recordAppState();
    }

	public static void recordAppState() {
		Preconditions.checkState(CrashlyticsLogger.enabled);

		try { // because we do not want to crash in crash report
			// Global
			CrashlyticsLogger.backend.setCustomKey("NETWORK_STATUS", AppSession.getInstance().networkStatusMonitor.status.name());
			CrashlyticsLogger.backend.setCustomKey("CONNECTION_STATE", AppSession.getInstance().getConnectionState().name());
			CrashlyticsLogger.backend.setCustomKey("APP_FOCUS", AppFocus.getInstance().state.name());
			CrashlyticsLogger.backend.setCustomKey("APP_STATION_STATE", StationStateManager.getInstance().state.name());
			CrashlyticsLogger.backend.setBooleanKey("anythingToRestore", RestoreParentStation.hasConnectedParentStations());

			// Station
			boolean isParentStation = StationStateManager.getInstance().state == StationStateManager.AppStationState.ParentStation;
			boolean isBabyStation = StationStateManager.getInstance().state == StationStateManager.AppStationState.BabyStation;


			if (isBabyStation) {
				BabyStation station = StationStateManager.getInstance().getBabyStation();
				CrashlyticsLogger.backend.setBooleanKey("actAsBaby", true);
				CrashlyticsLogger.backend.setLongKey("monitoringTime", station.getMonitoringDuration());
				CrashlyticsLogger.backend.setLongKey("remainingFreeTime", station.freeTimeCounter.getRemainingTime());
				CrashlyticsLogger.backend.setCustomKey("babyStationConnectionsState", station.connectionsState.name());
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
							CrashlyticsLogger.backend.setCustomKey(key, sessionData.toString());
						}
					}
				}
			}

			if (isParentStation) {
				ParentStation station = StationStateManager.getInstance().getParentStation();
				CrashlyticsLogger.backend.setBooleanKey("actAsParent", true);
				// Station
				CrashlyticsLogger.backend.setBooleanKey("isMonitoringActive", station.getFirstSession() != null);
				CrashlyticsLogger.backend.setBooleanKey("isHardOfflineModeActive", station.hardOffline);
				// Settings
				CrashlyticsLogger.backend.setBooleanKey("isBackgroundMonitoringEnabledInSettings", ParentStation.settings.isBackgroundMonitoringEnabled());
				// Connected station
				ParentToBabySession session = station.getFirstSession();
				// Without a session only the placeholder text is recorded and no per-session keys
				// are set.
				if (session == null) {
					CrashlyticsLogger.backend.setCustomKey("station", "No station connected");
				} else {
					if (session.xmppDevice != null) {
						final StringBuilder sessionData = new StringBuilder();
						appendDevice(sessionData, session.xmppDevice);
						CrashlyticsLogger.backend.setCustomKey("station-remote-device", sessionData.toString());
					}

					if (session.video != null) {
						final StringBuilder sessionData = new StringBuilder();
						sessionData.append("isVideoBroadcastingRunning=" + session.video.broadcasting + ", ");
						sessionData.append("isVideoReceivingRunning=" + session.video.running + ", ");
						CrashlyticsLogger.backend.setCustomKey("station-video", "video{" + sessionData.toString() + "}");
					}

					if (session.activityLog != null) {
						CrashlyticsLogger.backend.setLongKey("station-startTime", session.activityLog.stationId);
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

						CrashlyticsLogger.backend.setCustomKey("station-currentState", sessionData.toString());
					}
				}
			}

		} catch (Exception e) {
			// Something went wrong...
			CrashlyticsLogger.backend.setCustomKey("cannotSetupKeysForCrashlytics", e.toString());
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
}
