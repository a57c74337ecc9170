package com.eldalix.android.ttmonitor.ui.parent_station.views

import android.content.Context
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import com.eldalix.android.ttmonitor.Stations
import com.eldalix.android.ttmonitor.ui.parent_station.BasePreviewFragment
import com.eldalix.android.ttmonitor.ui.parent_station.ParentStationViewModel
import com.eldalix.android.ttmonitor.utils.AndroidUtils
import com.eldalix.ttm.backend.monitors.tasks.stations.parentstation.ParentToBabySession
import com.eldalix.ttm.backend.monitors.tasks.stations.parentstation.PushToTalkFunctionality

/**
 * The panel under a station's preview that talks back to the baby station: push to talk (the
 * baby monitor) or the command panel (the pet monitor). Talking opens the panel and starts the
 * focused session's push to talk; the microphone's level is shown while it runs. The preview
 * that holds the panel hears its events ([ActionListener]) and lays itself out around it
 * ([panelListener]).
 */
abstract class BasePanelFragment(@LayoutRes layoutRes: Int) : Fragment(layoutRes) {

    /** The preview that holds this panel hears when talking starts and ends. */
    interface ActionListener : StationsPanelListener {
        fun onTalkStarted()

        /** The video preview's name: the talk panel opened (talking) or closed. */
        fun onTalkStarted(isTalking: Boolean) {}

        fun onTalkEnded()
        fun onTalkPanelCancelled()
    }

    /** A button of the stations panel was tapped (the video preview's panel). */
    interface StationsPanelListener {
        fun onButtonClick(button: ParentStationViewModel.Buttons)
    }

    var actionListener: ActionListener? = null

    private val stationModel: ParentStationViewModel by activityViewModels()

    /** The preview that lays itself out around the panel (full screen, or with the panel). */
    var panelListener: BasePreviewFragment? = null

    var stationsPanelListener: StationsPanelListener? = null

    /** The baby station's camera (and so its light) is available. */
    var cameraAvailable = false
        private set

    var talkModeEnabled = false
        private set

    var talkPanelOpened = false
        private set

    private val volumeListener = PushToTalkFunctionality.PushToTalkListener { volume -> onAudioLevel(volume) }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        (parentFragment as? ActionListener)?.let { actionListener = it }
    }

    /** The focused session, while the parent station runs. */
    val session: ParentToBabySession?
        get() = if (Stations.ParentStation.isRunning()) Stations.ParentStation.getParentStation().multiParentStation.currentSession else null

    fun isPortrait(): Boolean = !AndroidUtils.isLandscape(resources)

    /** Talking is possible: a session is connected. */
    fun isTalkAvailable(): Boolean = session != null

    /** The video is not dimmed while the talk button shows. */
    open fun isVideoDimmingDisabled(): Boolean = false

    // region Talking

    /** The user asked to talk: [onRequested] shows that, and the microphone is attached. */
    fun requestTalking(onRequested: () -> Unit) {
        onRequested()
        onStartTalking(true)
    }

    fun setTalkModeEnabled(enabled: Boolean) {
        if (talkModeEnabled == enabled) return
        talkModeEnabled = enabled
        if (enabled) onStartTalking(true) else onStopTalking(true)
    }

    fun setTalkPanelOpened(opened: Boolean) {
        talkPanelOpened = opened
        // The preview's talk button ended the talk (the screen's model no longer talks).
        if (talkModeEnabled && stationModel.isTalking.value != true) setTalkModeEnabled(false)
        if (opened) {
            onPreparing()
            panelListener?.showPanelLayout()
        } else {
            if (talkModeEnabled) setTalkModeEnabled(false)
            panelListener?.showFullscreenLayout()
        }
    }

    /** The panel was closed without talking. */
    fun collapse() {
        setTalkPanelOpened(false)
        actionListener?.onTalkPanelCancelled()
    }

    fun setCameraAvailable(available: Boolean) {
        cameraAvailable = available
        setFlashlightAvailable(available)
    }

    /** The video preview's names: talk mode on or off, the talk panel shown, the light usable. */
    fun onTalkModeChanged(enabled: Boolean) = setTalkModeEnabled(enabled)

    open fun onTalkPanelShown(isTalking: Boolean) {}

    open fun onLightStateChanged(available: Boolean) = setFlashlightAvailable(available)

    /** The panel shows over the video (true) or not. */
    open fun onPanelVisible(visible: Boolean) {}

    open fun onTalkStartRequested() {
        actionListener?.onTalkStarted()
    }

    open fun onTalkStopRequested() {}

    /** Starts the focused session's push to talk: the microphone's sound goes to the baby station. */
    fun activateTalking() {
        val pushToTalk = session?.pushToTalk ?: return
        pushToTalk.listeners.setListener(volumeListener)
        pushToTalk.startPushToTalk(PanelErrorHandler(this, PanelErrorHandler.TYPE_CALL_INITIAL))
    }

    /** Stops the push to talk and detaches the microphone. */
    fun deactivateTalking() {
        val pushToTalk = session?.pushToTalk ?: return
        pushToTalk.stopPushToTalk(PanelErrorHandler(this, PanelErrorHandler.TYPE_CALL_ESTABLISHED))
        detachVolumeListener()
    }

    /** The session no longer reports the microphone's level to this panel. */
    private fun detachVolumeListener() {
        val pushToTalk = session?.pushToTalk ?: return
        pushToTalk.listeners.setListener(PushToTalkFunctionality.PushToTalkListener { _ -> })
    }

    override fun onDestroy() {
        detachVolumeListener()
        super.onDestroy()
    }

    // endregion

    // region The panel's looks (a panel overrides what it shows)

    /** The panel opens: the buttons it offers appear. */
    open fun onPreparing() {}

    open fun onStartTalking(anim: Boolean) {
        onTalkStartRequested()
        activateTalking()
    }

    open fun onStopTalking(anim: Boolean) {
        onTalkStopRequested()
        deactivateTalking()
        actionListener?.onTalkEnded()
    }

    /** Talking became possible (true) or ended (false). */
    open fun onAvailabilityChanged(anim: Boolean) {}

    open fun resetPushToTalkState() {}

    open fun setIndicatorVisible(isVisible: Boolean) {}

    /** The microphone's level while talking, 0.0 to 1.0. */
    open fun onAudioLevel(level: Double) {}

    open fun setButtonState(isActive: Boolean) {}

    open fun setFlashlightAvailable(available: Boolean) {}

    // endregion
}
