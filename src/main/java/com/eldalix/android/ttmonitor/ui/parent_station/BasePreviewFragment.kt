package com.eldalix.android.ttmonitor.ui.parent_station

import androidx.annotation.LayoutRes
import com.google.common.collect.ImmutableList
import com.eldalix.android.ttmonitor.Stations
import com.eldalix.android.ttmonitor.ui.base_fragment.BaseFragment
import com.eldalix.ttm.backend.common.tasks.battery.BatteryStatus
import com.eldalix.ttm.backend.common.tasks.stations.StationDevice
import com.eldalix.ttm.backend.monitors.tasks.lullabies.player.StationLullabyPlayer
import com.eldalix.ttm.backend.monitors.tasks.lullabies.player.StationLullabyPlayerListener
import com.eldalix.ttm.backend.monitors.tasks.stations.MonitorState
import com.eldalix.ttm.backend.monitors.tasks.stations.StationAvatar
import com.eldalix.ttm.backend.monitors.tasks.stations.babystation.BabyStationLullabyPlayer
import com.eldalix.ttm.backend.monitors.tasks.stations.parentstation.MultiParentStationListener
import com.eldalix.ttm.backend.monitors.tasks.stations.parentstation.ParentStationError
import com.eldalix.ttm.backend.monitors.tasks.stations.parentstation.ParentStationLullabyPlayerController
import com.eldalix.ttm.backend.monitors.tasks.stations.parentstation.ParentStationStateProxy
import com.eldalix.ttm.backend.monitors.tasks.stations.parentstation.ParentStationStopReason
import com.eldalix.ttm.backend.monitors.tasks.stations.parentstation.ParentToBabySession
import com.eldalix.ttm.backend.monitors.tasks.stations.parentstation.RecentActivityProcessor

/**
 * A preview of the focused baby station in the parent station: while the screen is started it
 * hears the focused session's state (avatar, awake or sleeping, noise level, battery, monitoring
 * time, recent activity, errors) and its lullaby player, and follows the change of the focused
 * station. Each state arrives at both names the previews use (the baby preview's and the video
 * preview's); a preview overrides the ones it shows.
 */
abstract class BasePreviewFragment(@LayoutRes layoutRes: Int) : BaseFragment(layoutRes),
    ParentStationStateProxy.UpdateListener, StationLullabyPlayerListener, MultiParentStationListener {

    /** The session whose state this preview shows while it is started. */
    var shownSession: ParentToBabySession? = null
        private set

    override fun onStart() {
        super.onStart()
        if (!Stations.ParentStation.isRunning()) return
        val multiParentStation = Stations.ParentStation.getParentStation().multiParentStation
        multiParentStation.listeners.addListener(this)
        multiParentStation.currentSession?.let { attach(it) }
    }

    override fun onStop() {
        super.onStop()
        if (Stations.ParentStation.isRunning()) {
            Stations.ParentStation.getParentStation().multiParentStation.listeners.removeListener(this)
        }
        detach()
    }

    private fun attach(session: ParentToBabySession) {
        shownSession = session
        session.addStateListener(this)
        session.lullabyPlayerController?.listeners?.addListener(this)
        // What the session knows already is shown at once.
        val state = session.stateProxy.currentState
        onAvatarChanged(state.avatar)
        onStationDeviceChanged(state.device)
        state.batteryStatus?.let { onBatteryStatusChanged(it) }
        onMonitorStateChanged(state.monitorState)
        onVolumeChanged(state.level)
        onStateErrorChanged(state.error)
        session.stateProxy.publishState(this)
    }

    private fun detach() {
        shownSession?.let {
            it.removeStateListener(this)
            it.lullabyPlayerController?.listeners?.removeListener(this)
        }
        shownSession = null
    }

    // region The focused station

    override fun onCurrentSessionChanged(oldSession: ParentToBabySession?, newSession: ParentToBabySession) {
        onFocusedStationDidChange(oldSession, newSession)
    }

    /** Another baby station is shown: its state replaces the old one's. */
    open fun onFocusedStationDidChange(oldStation: ParentToBabySession?, newFocusedStation: ParentToBabySession) {
        detach()
        if (isAdded) attach(newFocusedStation)
    }

    override fun onUpdated() {}

    override fun onSessionsChanged(sessions: ImmutableList<ParentToBabySession>) {}

    override fun onSessionStopped(ptBSession: ParentToBabySession, stopReason: ParentStationStopReason, sessionsCreated: ImmutableList<*>) {}

    // endregion

    // region The station's state (ParentStationStateProxy.UpdateListener)

    override fun onAvatarChanged(avatar: StationAvatar?) {
        onAvatar(avatar)
    }

    final override fun onRecentActivityUpdated(deltaTimeMs: Long?, activityType: RecentActivityProcessor.RecentActivityType) {
        onRecentActivity(deltaTimeMs, activityType)
        updatedLastActivity(deltaTimeMs, activityType)
    }

    final override fun onElapsedTime(ms: Long) {
        onMonitoringTimeChanged(ms)
        updateMonitoringTime(ms)
    }

    final override fun onVolumeChanged(level: Double) {
        onNoiseLevelChanged(level)
        onNoiseLevel(level)
    }

    override fun onStationDeviceChanged(device: StationDevice) {
        onDeviceChanged(device)
    }

    final override fun onStateErrorChanged(error: ParentStationError?) {
        onError(error)
        onParentStationError(error)
    }

    override fun onBatteryStatusChanged(batteryStatus: BatteryStatus) {
        onBatteryStatus(batteryStatus)
    }

    override fun onUpdateFinished() {}

    override fun onRefresh() {}

    override fun onMonitorStateChanged(monitorState: MonitorState) {
        onMonitorState(monitorState)
    }

    override fun onMotionDetectorProblem(problem: ParentStationStateProxy.MotionDetectorProblem) {
        onMotionProblem(problem)
    }

    // The baby preview's names (it also overrides the listener's own ones).
    open fun onRecentActivity(lastActivityTime: Long?, type: RecentActivityProcessor.RecentActivityType) {}
    open fun onMonitoringTimeChanged(duration: Long) {}
    open fun onNoiseLevelChanged(decibels: Double) {}
    open fun onError(error: ParentStationError?) {}

    // The video preview's names.
    open fun onAvatar(avatar: StationAvatar?) {}
    open fun updatedLastActivity(time: Long?, type: RecentActivityProcessor.RecentActivityType) {}
    open fun updateMonitoringTime(time: Long) {}
    open fun onNoiseLevel(level: Double) {}
    open fun onDeviceChanged(device: StationDevice) {}
    open fun onParentStationError(error: ParentStationError?) {}
    open fun onBatteryStatus(batteryStatus: BatteryStatus) {}
    open fun onMonitorState(monitorState: MonitorState) {}
    open fun onMotionProblem(problem: ParentStationStateProxy.MotionDetectorProblem) {}

    // endregion

    // region The lullaby player (StationLullabyPlayerListener)

    override fun onPlaybackStarted(player: StationLullabyPlayer) {
        onLullabyPlaying(player)
        onLullabyPlaying(player.isLooping)
        onLullabyShown()
        onLullabyLooped(player.isLooping)
    }

    override fun onPlayerStateChanged(player: StationLullabyPlayer) {
        onLullabyStateChanged(player)
        onLullabyChanged(player)
    }

    override fun onPlaybackPaused(player: StationLullabyPlayer) {
        onPlayingLullabyPause()
        onLullabyStateChanged(player)
    }

    override fun onPlaybackCompleted(player: StationLullabyPlayer) {
        onPlaybackStopped(player)
    }

    override fun onPlaybackStopped(player: StationLullabyPlayer) {
        onLullabyStopped(player)
        onLullabyStopped()
        onLullabyHidden()
    }

    override fun onPlaybackFailed(player: StationLullabyPlayer, error: Exception) {
        onLullabyError(player, error)
    }

    override fun onPositionChanged(player: StationLullabyPlayer, time: Long) {
        onLullabyTimeUpdated(player, time)
        onLullabyTimeUpdated(time)
    }

    override fun onParentStationReady(controller: ParentStationLullabyPlayerController) {}

    override fun onBabyStationReady(player: BabyStationLullabyPlayer) {
        onBabyStationLullabyPlayerUpdated(player)
    }

    open fun onLullabyPlaying(player: StationLullabyPlayer) {}
    open fun onLullabyPlaying(isLooped: Boolean) {}
    open fun onLullabyStateChanged(player: StationLullabyPlayer) {}
    open fun onLullabyChanged(player: StationLullabyPlayer) {}
    open fun onPlayingLullabyPause() {}
    open fun onLullabyStopped(player: StationLullabyPlayer) {}
    open fun onLullabyStopped() {}
    open fun onLullabyError(player: StationLullabyPlayer, e: Exception) {}
    open fun onLullabyTimeUpdated(player: StationLullabyPlayer, newElapsedTime: Long) {}
    open fun onLullabyTimeUpdated(time: Long) {}
    open fun onBabyStationLullabyPlayerUpdated(player: BabyStationLullabyPlayer) {}
    open fun onLullabyShown() {}
    open fun onLullabyHidden() {}
    open fun onLullabyLooped(loopedList: Boolean) {}

    // endregion

    // region Layout

    /** The sub-info bar below the preview got its first chip ([onShown]) or lost its last one. */
    open fun onShown() {
        onSubInfoBarShown()
    }

    open fun onHidden() {}

    open fun onSubInfoBarShown() {}

    /** The indicator of a lullaby playing on the baby station (running: its time runs). */
    open fun showLullabyIndicator(isRunning: Boolean) {}

    open fun hideLullabyIndicator() {}

    /** The preview takes the whole screen (the panel below is closed). */
    open fun showFullscreenLayout() {}

    /** The preview makes room for the panel below it. */
    open fun showPanelLayout() {}

    open fun showPreviewExtras() {}

    open fun hidePreviewExtras() {}

    // endregion
}
