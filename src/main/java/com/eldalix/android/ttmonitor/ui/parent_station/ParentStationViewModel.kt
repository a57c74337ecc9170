package com.eldalix.android.ttmonitor.ui.parent_station

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.eldalix.android.ttmonitor.Stations
import com.eldalix.android.ttmonitor.helpers.Event
import com.eldalix.ttm.backend.common.comm.core.utils.Jid
import com.eldalix.ttm.backend.common.core.logging.CrashlyticsLogger
import com.eldalix.ttm.backend.common.video.VideoCondition
import com.eldalix.ttm.backend.monitors.tasks.stations.parentstation.ParentStation
import com.eldalix.ttm.backend.monitors.tasks.stations.parentstation.ParentToBabySession

class ParentStationViewModel : ViewModel() {

    val isLoading = MutableLiveData<Boolean>().apply { value = false }
    val isMonitoring = MutableLiveData<Boolean>().apply { value = false }
    val isTalking = MutableLiveData<Boolean>().apply { value = false }
    val videoCondition = MutableLiveData<VideoCondition>().apply { value = VideoCondition.OK }
    val buttonEvent = MutableLiveData<Event<Buttons>>()
    val menuEvent = MutableLiveData<Event<MenuButtons>>()
    val talkEvent = MutableLiveData<Event<Boolean>>()
    val isNightMode = MutableLiveData<Boolean>()

    var lastFocusedSession: ParentToBabySession? = null
    var isVideoActive = false
    var focusedJid: Jid? = null
    val parentStation: ParentStation get() = Stations.ParentStation.parentStation

    var zoomScale = 1f
    var isRefreshRequired = false
    var lastVideoTime = 0L

    /**
     * Keeps the last known focused session, so a momentary null from sessions still returns the
     * previous one.
     */
    val focusedSession: ParentToBabySession
        get() {
            parentStation.multiParentStation.currentSession?.let {
                if (it != lastFocusedSession) {
                    lastFocusedSession = it
                }
            }

            // Without a known focused session, report it and fall back to the first session
            return lastFocusedSession ?: run {
                CrashlyticsLogger.log("Unknown focused station")
                CrashlyticsLogger.logException(Exception("Unknown focused station"))
                // With no sessions at all, reading index 0 throws.
                parentStation.multiParentStation.sortedSessions[0]
            }
        }

    /**
     * Clearing the events stops a newly attached observer from replaying the last button or menu
     * click. talkEvent, focusedJid, lastFocusedSession, zoomScale, isRefreshRequired and
     * lastVideoTime are kept. isNightMode becomes false instead of its initial unset state.
     */
    fun reset() {
        isLoading.value = false
        isMonitoring.value = false
        isTalking.value = false
        videoCondition.value = VideoCondition.OK
        isNightMode.value = false
        buttonEvent.value = null
        menuEvent.value = null
        isVideoActive = false
    }

    /**
     * Updates the observed value first, then passes the mode to the parent station.
     */
    fun setNightModeEnabled(enabled: Boolean) {
        this.isNightMode.value = enabled
        parentStation.setNightMode(enabled)
    }

    /** Whether the parent station's sound is muted (the mute switch of the screen's menu). */
    val isMuteModeActive = MutableLiveData<Boolean>().apply { value = false }

    /** A flag that survives resetState (set by the screens that must not lose it on a restore). */
    val preservedFlag = MutableLiveData<Boolean>().apply { value = false }

    /** Whether the notifications the parent station needs may be shown. */
    val notificationsAvailableEvent = MutableLiveData<Event<Boolean>>()

    /** Set by the dashboard's remove-station action before the session goes (its tile ignores the video's last changes). */
    var isRemovingStation = false

    /** The session shown in the single-station view, under the name the preview screens read. */
    val focusedStation: ParentToBabySession
        get() = focusedSession

    /** A restore or a new connection starts from a clean screen state. */
    fun resetState() {
        reset()
        preservedFlag.value = false
        isMuteModeActive.value = false
        lastFocusedSession = null
        focusedJid = null
    }

    /** Mutes or unmutes the parent station's sound and shows it. */
    fun setMuteModeEnabled(enabled: Boolean) {
        isMuteModeActive.value = enabled
        if (Stations.ParentStation.hasInstance()) {
            parentStation.setMuted(enabled)
        }
    }

    /** A preview shows again: the mute switch follows the parent station's sound. */
    fun reset(session: ParentToBabySession) {
        isMuteModeActive.value = parentStation.muted
    }

    /** The stop of the monitoring went through: nothing is monitored or loading any more. */
    fun onSessionsStopped() {
        isMonitoring.value = false
        isLoading.value = false
    }

    enum class Buttons {
        START_VIDEO,
        STOP_VIDEO,
        LIGHT,
        STOP,
        OPEN_TALK_PANEL,
        CLOSE_TALK_PANEL,
        LAST_NOISE,
        DASHBOARD
    }

    enum class MenuButtons {
        ACTIVITY_LOG,
        EVERY_NOISE,
        SETTINGS,
        LULLABIES,
        NIGHT_MODE
    }
}
