package com.eldalix.android.ttmonitor.ui.baby_station

import com.eldalix.android.ttmonitor.platform.platform_classes.utils.TimeFormatter
import com.eldalix.ttm.backend.common.comm.messages.CommonMessages
import com.eldalix.ttm.backend.common.core.utils.listeners.MainThreadListener
import com.eldalix.ttm.backend.common.networking.video.RemoteVideoListener
import com.eldalix.ttm.backend.common.tasks.debugsettings.DebugSettings
import com.eldalix.ttm.backend.common.tasks.p2p.webrtc.VideoProcessor
import com.eldalix.ttm.backend.common.tasks.stations.AbstractConnectedSession
import com.eldalix.ttm.backend.common.tasks.stations.sender.CameraFacing
import com.eldalix.ttm.backend.common.video.motiondetection.CameraMotionDetectionSensitivity
import com.eldalix.ttm.backend.common.video.motiondetection.CameraMotionDetector
import com.eldalix.ttm.backend.monitors.database.model.DbAvatar
import com.eldalix.ttm.backend.monitors.tasks.lullabies.player.StationLullabyPlayer
import com.eldalix.ttm.backend.monitors.tasks.stations.babystation.BabyStation
import com.eldalix.ttm.backend.monitors.tasks.stations.babystation.BabyStationCameraManager
import com.eldalix.ttm.backend.monitors.tasks.stations.babystation.BabyStationLullabyPlayer
import com.eldalix.ttm.backend.monitors.tasks.stations.babystation.BabyStationListener
import com.eldalix.ttm.backend.monitors.tasks.stations.babystation.BabyStationTask
import com.eldalix.ttm.backend.monitors.tasks.stations.babystation.BabyToParentSession
import com.eldalix.ttm.backend.monitors.tasks.stations.babystation.CameraAndDisplay
import com.eldalix.ttm.backend.monitors.tasks.stations.babystation.ImageExposureState
import com.eldalix.ttm.backend.monitors.tasks.stations.babystation.LullabyPlayerSettings
import com.eldalix.ttm.backend.monitors.tasks.stations.babystation.settings.LocalBabyStationSettings
import com.google.common.collect.ImmutableList

/*
 * The station's members under the names the baby station's screens use.
 */

/** The station's own settings. */
val BabyStation.settings: LocalBabyStationSettings
    get() = localSettings

fun LocalBabyStationSettings.getAvatar(): DbAvatar? = findAvatar()

fun LocalBabyStationSettings.setAvatar(avatar: DbAvatar) = setAvatarId(avatar.getServerId())

/** The parent stations connected now, as a list of their own. */
val BabyStation.copyOfConnectedStations: ImmutableList<BabyToParentSession>
    get() = ImmutableList.copyOf(getConnectedSessions())

fun BabyStation.forEachConnectedSession(action: (BabyToParentSession) -> Unit) =
    getConnectedSessions().forEach(action)

fun BabyStation.notifyListeners(callback: (BabyStationListener) -> Unit) =
    babyStationListeners.notifyListeners { callback(it) }

/** The scheduled monitoring is switched on. */
class SchedulerSettings(val enabled: Boolean)

val BabyStation.schedulerSettings: SchedulerSettings
    get() = SchedulerSettings(scheduledMonitoring.preferences.getBooleanOrDefault("scheduledMonitoring", false))

/** When scheduled monitoring starts next (ms since the epoch), null without a schedule. */
fun BabyStation.getScheduledStartTime(): Long? = if (schedulerSettings.enabled) nextScheduledTime() else null

fun BabyStation.getMonitoringDuration(): Long = sessionElapsed()

/**
 * The camera frames of the screen: each goes to the video of the connected parent stations, to a
 * running recording (and the video cache) and, when [canDetectMotion] and the sensitivity is not
 * OFF, to the motion detector's analyser.
 */
val BabyStation.motionFrameProcessor: VideoProcessor
    get() = VideoProcessor { frame, rotation, canDetectMotion ->
        forEachConnectedSession { it.webRtcChannel.videoProcessor?.processFrame(frame, rotation, false) }
        BabyStationTask(this, 1, frame).run()
        val detector = motionDetector
        val configuration = detector.sensitivity.configuration
        if (canDetectMotion && detector.sensitivity != CameraMotionDetectionSensitivity.OFF && configuration != null) {
            val detection = detector.frameAnalyzer.detectMotion(frame, configuration)
            synchronized(detector) {
                detector.motionFrameCount = if (detection.score >= configuration.threshold) detector.motionFrameCount + 1 else 0
                detector.motionState = if (detector.motionFrameCount >= configuration.requiredFrames)
                    CameraMotionDetector.MotionState.MOTION_DETECTED else CameraMotionDetector.MotionState.NO_MOTION
                detector.lastCheckTime = System.currentTimeMillis()
            }
            detector.handleStateChange()
        }
    }

/** The camera of the station and the slot of its platform camera. */
val CameraAndDisplay.stationCameraManager: BabyStationCameraManager
    get() = cameraManager

/** The slot of the platform display (dimming). */
val CameraAndDisplay.displayPlatform: MainThreadListener<CameraAndDisplay.CameraPlatformInbound>
    get() = platformListeners

val CameraAndDisplay.idleTimer
    get() = dimTimer

/** The screen is being looked at: the dim countdown stops. */
fun CameraAndDisplay.pauseDimTimer() = dimTimer.stop()

fun CameraAndDisplay.resumeDimTimer() = restartScreenDimmingIfNeeded()

fun CameraAndDisplay.requestScreenDim() = dimScreen()

/** A tap on the screen's controls undims it and starts the dim countdown again. */
fun CameraAndDisplay.onUserInteraction() = reset()

fun CameraAndDisplay.onScreenTapped() = reset()

/** Asks the parent stations that send their "see me" video to stop it. */
fun CameraAndDisplay.stopSeeMeVideo() {
    communicationProvider.ifPresent { provider ->
        (provider as? BabyStation)?.forEachConnectedSession {
            it.sendMessage(CommonMessages.StopVideoBroadcastingMessage())
        }
    }
}

val BabyStationCameraManager.platformInbound: MainThreadListener<CameraAndDisplay.CameraPlatformInbound>
    get() = platformListeners

/** The camera's platform slot was released with the station (no platform attached). */
val BabyStationCameraManager.isReleased: Boolean
    get() = !platformListeners.hasListener()

fun BabyStationCameraManager.getLowLightMode() = lowLightMode

var BabyStationCameraManager.cameraExposureState: ImageExposureState
    get() = exposureState
    set(value) {
        exposureState = value
    }

var BabyStationCameraManager.videoExposureState: ImageExposureState
    get() = ambientExposureState
    set(value) {
        ambientExposureState = value
    }

fun BabyStationCameraManager.getCamerasWithPosition(position: CameraFacing?) = camerasFor(position)

fun <T> MainThreadListener<T>.dispatch(callback: (T) -> Unit) = notifyListeners { callback(it) }

val AbstractConnectedSession<*>.directChannel
    get() = webRtcChannel

fun AbstractConnectedSession<*>.getRemoteDevice() = getDevice()

fun AbstractConnectedSession<*>.removeVideoListener(listener: RemoteVideoListener) =
    webRtcChannel.remoteVideoListeners.remove(listener)

fun DebugSettings.getBool(key: String) = getBoolean(key)

fun DebugSettings.isDebugFeaturesEnabled() = isMemoryInfoEnabled() || isMotionDetectionInfoEnabled()

/** A lullaby played once (not looped until the timer ends). */
fun StationLullabyPlayer.isSingleTrackMode() = !isLooping()

fun StationLullabyPlayer.getTrackDuration() = getDuration()

fun StationLullabyPlayer.getSettings(): LullabyPlayerSettings = (this as BabyStationLullabyPlayer).settings

fun LullabyPlayerSettings.getTimerDuration() = timerDurationMillis

fun LullabyPlayerSettings.isLoopEnabled() = timerEnabled

fun TimeFormatter.Companion.formatRemainingTime(formatter: TimeFormatter, remainingMillis: Long) =
    formatElapsedMillis(formatter, remainingMillis)
