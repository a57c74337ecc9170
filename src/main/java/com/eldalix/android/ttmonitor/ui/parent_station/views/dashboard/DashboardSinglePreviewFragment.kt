/*
 * Shows one monitored baby station on the parent dashboard in one of three modes: an avatar
 * preview, a live video view or an error panel. Session listeners added in onStart and removed in
 * onStop deliver state, video and volume events, and each handler checks monitoringMode to decide
 * which views get the update. showNormalMode, showVideoMode and showError set that mode and swap
 * view visibility. The first two do nothing while the session state carries an error, so the error
 * panel stays until onStateErrorChanged clears it. Text sizes are picked once, from the measured
 * height after layout.
 */
package com.eldalix.android.ttmonitor.ui.parent_station.views.dashboard

import android.annotation.SuppressLint
import android.content.res.ColorStateList
import android.os.Bundle
import android.util.TypedValue
import android.view.View

import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels

import by.kirich1409.viewbindingdelegate.viewBinding

import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.core.avatar_customization.LottieViewAvatarCustomizer
import com.eldalix.android.ttmonitor.databinding.FragmentDashboardSinglePreviewBinding
import com.eldalix.android.ttmonitor.extensions.launchInFragment
import com.eldalix.android.ttmonitor.extensions.errorDescription
import com.eldalix.android.ttmonitor.extensions.errorTitle
import com.eldalix.android.ttmonitor.platform.platform_classes.video.RemoteVideoAdapter
import com.eldalix.android.ttmonitor.ui.dialogs.CommonDialog
import com.eldalix.android.ttmonitor.ui.dialogs.LowBatteryPopupDialogFragment
import com.eldalix.android.ttmonitor.ui.parent_station.ParentStationViewModel
import com.eldalix.android.ttmonitor.view.actionmenu.MyDroppyMenuPopup
import com.eldalix.ttm.backend.common.tasks.battery.BatteryStatus
import com.eldalix.ttm.backend.common.tasks.stations.MotionState
import com.eldalix.ttm.backend.common.tasks.stations.StationDevice
import com.eldalix.ttm.backend.common.tasks.stations.VideoScaling
import com.eldalix.ttm.backend.common.tasks.stations.VoiceState
import com.eldalix.ttm.backend.common.tasks.stations.receiver.ReceiverStationVideoFlashlightState
import com.eldalix.ttm.backend.common.tasks.stations.receiver.StartVideoError
import com.eldalix.ttm.backend.common.tasks.stations.sender.ReceiverVideoState
import com.eldalix.ttm.backend.common.utils.DateUtils
import com.eldalix.ttm.backend.common.video.VideoCondition
import com.eldalix.ttm.backend.monitors.tasks.avatars.customization.BabyAvatarAppearance
import com.eldalix.ttm.backend.monitors.tasks.stations.MonitorState
import com.eldalix.ttm.backend.monitors.tasks.stations.StationAvatar
import com.eldalix.ttm.backend.monitors.tasks.stations.parentstation.ParentStation
import com.eldalix.ttm.backend.monitors.tasks.stations.parentstation.ParentStationError
import com.eldalix.ttm.backend.monitors.tasks.stations.parentstation.ParentStationStateProxy
import com.eldalix.ttm.backend.monitors.tasks.stations.parentstation.ParentStationVideoListener
import com.eldalix.ttm.backend.monitors.tasks.stations.parentstation.ParentToBabySession
import com.eldalix.ttm.backend.monitors.tasks.stations.parentstation.RecentActivityProcessor

import org.webrtc.VideoFrame

class DashboardSinglePreviewFragment :
    Fragment(R.layout.fragment_dashboard_single_preview),
    ParentStationStateProxy.UpdateListener {

    enum class MonitoringMode {
        VIDEO, NORMAL, ERROR
    }

    val binding by viewBinding(FragmentDashboardSinglePreviewBinding::class.java)
    internal val viewModel: ParentStationViewModel by activityViewModels()

    /**
     * Null until it is assigned from outside; every listener call below uses safe calls, so an
     * unset session skips registration and updates.
     */
    internal var session: ParentToBabySession? = null
    var menuPopup: MyDroppyMenuPopup? = null
    /**
     * Kept so updateStationName can fall back to the avatar name when the device is not enabled.
     */
    private var stationAvatar = StationAvatar()
    /**
     * Decides which views the state, activity and volume handlers write to.
     */
    var monitoringMode = MonitoringMode.NORMAL

    private val remoteVideoListener = object : RemoteVideoAdapter() {
        override fun onVideoFrame(frameObject: Any) {
            // The frame arrives untyped and is cast to a WebRTC VideoFrame, which the video view
            // renders.
            val frame = frameObject as VideoFrame
            with(binding.videoLayout) {
                videoView.onFrame(frame)
                // Scaling is re-read from the parent station settings on every frame, so a
                // settings change shows on the next frame.
                videoView.scaling = ParentStation.getParentStationSettings().videoSettings.videoScaling
            }
        }
    }

    private val videoListener = object : ParentStationVideoListener {
        override fun videoConditionDidChange(videoCondition: VideoCondition) {
            launchInFragment {
                // Branches follow the declaration order of VideoCondition
                when (videoCondition.ordinal) {
                    0 -> {
                        binding.videoLayout.videoConditionView.setVisibility(View.VISIBLE)
                        binding.videoLayout.videoConditionView.showNormal()
                        binding.videoLayout.videoPlaceholder.setVisibility(View.GONE)
                        binding.videoLayout.videoOverlay.setVisibility(View.GONE)
                    }
                    1 -> {
                        binding.videoLayout.videoConditionView.setVisibility(View.VISIBLE)
                        binding.videoLayout.videoConditionView.showWarning()
                        binding.videoLayout.videoPlaceholder.setVisibility(View.GONE)
                        binding.videoLayout.videoOverlay.setVisibility(View.GONE)
                    }
                    2 -> {
                        binding.videoLayout.videoOverlay.setVisibility(View.VISIBLE)
                        binding.videoLayout.videoPlaceholder.setVisibility(View.VISIBLE)
                        binding.videoLayout.videoConditionView.setVisibility(View.GONE)
                    }
                }
            }
        }

        override fun onVideoScalingChanged(videoScaling: VideoScaling) {

        }

        override fun onVideoReady() {

        }

        fun videoDidConnect() {
        }

        override fun onVideoStartError(error: StartVideoError) {
            launchInFragment {
                // Falls back to the avatar preview before showing the failure dialog.
                showNormalMode()
                CommonDialog.PredefinedDialogs.showVideoStartFailed(requireActivity())
            }
        }

        override fun onVideoStateChanged(videoState: ReceiverVideoState) {
            // Skips updates while a station is being removed, so the view is not switched for a
            // session that is going away.
            if (viewModel.isRemovingStation)
                return

            launchInFragment {
                // Branches follow the declaration order of ReceiverVideoState
                when (videoState.ordinal) {
                    // Ordinals 0 to 2 pass the state on so showVideoMode can choose between the
                    // live view and the placeholder; ordinal 3 returns to the avatar preview.
                    0, 1, 2 -> showVideoMode(videoState)
                    3 -> showNormalMode()
                }
            }
        }

        override fun onFlashlightStateChanged(flashlightState: ReceiverStationVideoFlashlightState) {
        }

        override fun onVideoStopped() {}

        override fun videoDidStop() {
            launchInFragment {
                showNormalMode()
            }
        }
    }

    private fun applyViewSize(size: ViewSize) {
        // COMPACT_MINI hides the error icon and uses the smallest text; BABY and COMPACT share
        // medium sizes; BABY_MAX only enlarges the error title, to 24sp.
        binding.avatarPreview.viewSize = size

        when (size) {
            ViewSize.COMPACT_MINI -> {
                binding.errorLayout.errorIcon.setVisibility(View.GONE)
                binding.errorLayout.errorTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
                binding.errorLayout.errorDescription.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
                binding.videoLayout.videoTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
            }
            ViewSize.BABY, ViewSize.COMPACT -> {
                binding.errorLayout.errorIcon.setVisibility(View.VISIBLE)
                binding.errorLayout.errorTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f)
                binding.errorLayout.errorDescription.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
                binding.videoLayout.videoTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            }
            ViewSize.BABY_MAX -> {
                binding.errorLayout.errorIcon.setVisibility(View.VISIBLE)
                binding.errorLayout.errorTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24f)
                binding.errorLayout.errorDescription.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
                binding.videoLayout.videoTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            }
        }
    }

    override fun onMotionDetectorProblem(problem: ParentStationStateProxy.MotionDetectorProblem) {
    }
    override fun onElapsedTime(position: Long) {

    }
    override fun onBatteryStatusChanged(batteryStatus: BatteryStatus) {
    }
    override fun onUpdateFinished() {}
    override fun onRefresh() {}

    override fun onStationDeviceChanged(device: StationDevice) {
        // The device parameter is not read; enabled state and device both come from the session,
        // which must be non-null here.
        val enabled = session?.stateProxy?.currentState?.device?.enabled == true
        val remoteDevice = session!!.device

        with(binding.avatarPreview.binding) {
            deviceNameView.setDevice(remoteDevice)
            // The device name row is shown only for an enabled device, matching
            // updateStationName's choice of name.
            deviceNameView.setVisibility(if (enabled) View.VISIBLE else View.GONE)
        }
        updateStationName()
    }

    private fun updateMenuButtonTint(forVideo: Boolean) {
        // White tint is used over video and the error panel, and the regular icon tint over the
        // avatar preview.
        if (forVideo) {
            binding.btnMenu.imageTintList = ColorStateList.valueOf(
                ContextCompat.getColor(binding.btnMenu.context, R.color.white)
            )
        } else {
            binding.btnMenu.imageTintList = ColorStateList.valueOf(
                ContextCompat.getColor(binding.btnMenu.context, R.color.icon_tint)
            )
        }
    }

    internal fun showNormalMode() {
        // An active error keeps the error panel in place.
        if (session?.stateProxy?.currentState?.error != null)
            return

        monitoringMode = MonitoringMode.NORMAL
        updateMenuButtonTint(false)
        binding.btnMenu.setVisibility(View.VISIBLE)

        // The mode is set first because onMonitorStateChanged branches on it; the session and its
        // monitorState must be non-null here.
        onMonitorStateChanged(session?.stateProxy?.currentState?.monitorState!!)

        binding.avatarPreview.setVisibility(View.VISIBLE)
        binding.videoLayout.root.setVisibility(View.GONE)
        binding.errorLayout.root.setVisibility(View.GONE)
    }

    private fun showVideoMode(videoState: ReceiverVideoState) {
        // Same guard as showNormalMode: no switch while the state carries an error.
        if (session?.stateProxy?.currentState?.error != null)
            return

        monitoringMode = MonitoringMode.VIDEO
        updateMenuButtonTint(true)
        binding.btnMenu.setVisibility(View.VISIBLE)

        onMonitorStateChanged(session?.stateProxy?.currentState?.monitorState!!)

        binding.avatarPreview.setVisibility(View.GONE)
        binding.videoLayout.root.setVisibility(View.VISIBLE)
        binding.errorLayout.root.setVisibility(View.GONE)

        // Branches follow the declaration order of ReceiverVideoState
        when (videoState.ordinal) {
            1, 2 -> {
                binding.videoLayout.videoView.setVisibility(View.GONE)
                binding.videoLayout.videoPlaceholder.setVisibility(View.VISIBLE)
                binding.videoLayout.videoOverlay.setVisibility(View.GONE)
            }
            0 -> {
                binding.videoLayout.videoView.setVisibility(View.VISIBLE)
                binding.videoLayout.videoPlaceholder.setVisibility(View.GONE)
                binding.videoLayout.videoOverlay.setVisibility(View.GONE)
            }
        }
    }

    public override fun onRecentActivityUpdated(deltaTimeMs: Long?, type: RecentActivityProcessor.RecentActivityType) {
        launchInFragment {
            // A null delta means there is no activity time to show, so nothing changes.
            if (deltaTimeMs == null)
                return@launchInFragment

            // The last-activity text is written only when the station reports no motion and
            // silence, so an ongoing event is not overwritten.
            if (session?.stateProxy?.currentState?.motionState != MotionState.NO_MOTION ||
                session?.stateProxy?.currentState?.voiceState != VoiceState.SILENT
            )
                return@launchInFragment
            when (monitoringMode) {
                MonitoringMode.NORMAL -> binding.avatarPreview.updateLastActivity(deltaTimeMs, type)
                MonitoringMode.VIDEO -> binding.videoLayout.videoStatus.setLastActivity(deltaTimeMs, type)
                MonitoringMode.ERROR -> {
                }
            }
        }
    }

    public override fun onVolumeChanged(noiseLevel: Double) {
        // Runs directly rather than through launchInFragment; in ERROR mode no meter is updated.
        when (monitoringMode) {
            MonitoringMode.NORMAL ->
                binding.avatarPreview.binding.noiseMeter.setNoiseLevel(noiseLevel)
            MonitoringMode.VIDEO ->
                binding.videoLayout.videoStatus.binding.noiseMeter.setNoiseLevel(noiseLevel)
            else -> {
            }
        }
    }

    public override fun onMonitorStateChanged(monitorState: MonitorState) {
        launchInFragment {
            when (monitoringMode) {
                MonitoringMode.NORMAL -> {
                    // In normal mode the menu icon turns white for any state other than PEACE.
                    updateMenuButtonTint(monitorState != MonitorState.PEACE)

                    val state = session?.stateProxy?.currentState
                    state?.recentActivityType?.let { type ->
                        binding.avatarPreview.updateLastActivity(
                            session?.stateProxy?.activityProcessor?.orElse(null)?.lastActivityTime?.let {
                                DateUtils.elapsedSince(
                                    it
                                )
                            },
                            type
                        )
                    }
                    binding.avatarPreview.setMonitorState(monitorState)
                }
                MonitoringMode.VIDEO -> {
                    binding.videoLayout.videoStatus.setMonitorState(monitorState)
                    updateStationName()
                }
                MonitoringMode.ERROR -> {
                }
            }
        }
    }

    fun showLowBatteryPopup() {
        val popup =
            if (session != null) LowBatteryPopupDialogFragment.newInstance(
                session!!.device.name,
                session!!.stateProxy.currentState.avatar.name
            ) else LowBatteryPopupDialogFragment()
        popup.show(childFragmentManager, null)
    }

    public override fun onAvatarChanged(stationAvatar: StationAvatar?) {
        // A null avatar is replaced by a default StationAvatar, so updateStationName always has an
        // avatar to read.
        this.stationAvatar = stationAvatar ?: StationAvatar()

        if (monitoringMode == MonitoringMode.NORMAL) {
            // Only the visible avatar preview is refreshed; in video mode the stored avatar is
            // used later for the station name.
            binding.avatarPreview.updateStationAvatar(this.stationAvatar)
        }

        session?.let {
            // Re-running the monitor state refresh updates the tint, last activity or station name
            // for the new avatar.
            onMonitorStateChanged(it.stateProxy.currentState.monitorState)
        }
    }

    public override fun onPause() {
        super.onPause()
        val preview = binding.avatarPreview
        // Mirrors the condition under which onViewCreated builds the resting customizer, so only a
        // customizer built there is stopped.
        if ((preview.viewSize == ViewSize.BABY || preview.viewSize == ViewSize.BABY_MAX) && (preview.stationAvatar.appearance is BabyAvatarAppearance)) {
            preview.restingCustomizer?.stop()
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    public override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding.btnMenu.setOnClickListener(DashboardClickHandler(0, this))

        val preview = binding.avatarPreview

        // Reads the size the preview holds at this point; the size chosen from the measured height
        // below is applied afterwards.
        if (preview.viewSize == ViewSize.BABY || preview.viewSize == ViewSize.BABY_MAX) {
            // A non-baby appearance leaves restingCustomizer unset.
            val babyAppearance = preview.stationAvatar.appearance as? BabyAvatarAppearance
            babyAppearance?.let {
                val builder = LottieViewAvatarCustomizer.Builder()
                builder.setLottieView(preview.binding.lottieResting)
                builder.appearance = it
                preview.restingCustomizer = builder.build()
            }
        }

        val v = binding.root

        // Before the first layout, or while a layout is pending, the measured height is not final,
        // so sizing waits for the next layout pass.
        if (!ViewCompat.isLaidOut(v) || v.isLayoutRequested()) {
            v.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(
                    v: View,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int
                ) {
                    // Removed at once so sizing runs only on the first layout change.
                    v.removeOnLayoutChangeListener(this)

                    val height = binding.root.getMeasuredHeight()
                    // The first size whose range (minSize, maxSize] holds the height wins; with
                    // ranges (0, 200] and (200, 400], a height of 300 picks the second; if none
                    // matches, no size is applied and the layout defaults stay.
                    for (size in ViewSize.values()) {
                        if (height > size.minSize && height <= size.maxSize) {
                            applyViewSize(size)
                            break
                        }
                    }
                }
            })
        } else {
            val height = v.getMeasuredHeight()
            for (size in ViewSize.values()) {
                if (height > size.minSize && height <= size.maxSize) {
                    applyViewSize(size)
                    break
                }
            }
        }
    }

    override fun onStop() {
        super.onStop()
        // Undoes the registrations made in onStart, so a stopped fragment gets no session
        // callbacks.
        session?.removeUpdateListener(this)
        session?.webRtcChannel?.remoteVideoListeners?.remove(this.remoteVideoListener)
        session?.video?.listeners?.remove(videoListener)

        // Closes any open menu so it does not outlive the visible fragment.
        menuPopup?.dismissMenu()
    }

    override fun onStateErrorChanged(error: ParentStationError?) {
        if (error != null) {
            showError(error)
        } else {
            // When the error clears, the fragment returns to video if the video is not STOPPED and
            // to the avatar preview otherwise.
            if (session?.video?.state != ReceiverVideoState.STOPPED) {
                showVideoMode(session?.video?.state!!)
            } else {
                showNormalMode()
            }
        }
    }

    private fun showError(error: ParentStationError) {
        monitoringMode = MonitoringMode.ERROR
        updateMenuButtonTint(true)
        // The menu is hidden while an error is shown; onStateErrorChanged brings it back through
        // the mode methods.
        binding.btnMenu.setVisibility(View.GONE)
        binding.avatarPreview.setVisibility(View.GONE)
        binding.videoLayout.root.setVisibility(View.GONE)

        binding.errorLayout.root.setVisibility(View.VISIBLE)
        // Title and description come from the errorTitle and errorDescription extensions on
        // ParentStationError.
        binding.errorLayout.errorTitle.setText(error.errorTitle())
        binding.errorLayout.errorDescription.setText(error.errorDescription())
    }

    private fun updateStationName() {
        binding.videoLayout.stationName.text =
            if (session?.stateProxy?.currentState?.device?.enabled == true) session!!.device.name else stationAvatar.name
    }

    public override fun onStart() {
        super.onStart()
        session?.addStateListener(this)
        session?.addRemoteVideoListener(remoteVideoListener)

        session?.video?.let {
            it.listeners.add(videoListener)
            // Replays the current video state at once so the view matches the session without
            // waiting for the next change.
            videoListener.onVideoStateChanged(it.state)
        }

        session?.stateProxy?.currentState?.let {
            // Applied after the replay; the error guards in showNormalMode and showVideoMode then
            // keep this panel from being replaced.
            it.error?.let { error ->
                showError(error)
            }
        }

        // A video left paused is resumed when the fragment becomes visible again.
        if (session?.video?.state == ReceiverVideoState.PAUSED) {
            session?.video?.resumeVideo()
        }
    }

    companion object
}
