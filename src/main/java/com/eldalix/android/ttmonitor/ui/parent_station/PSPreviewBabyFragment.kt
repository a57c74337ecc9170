/*
 * Drives the parent-station preview screen for a baby monitor, showing avatar, monitor state,
 * noise level, battery, monitoring time, recent activity and lower info bars from callbacks it
 * overrides. Most state callbacks first check isUpdatesAllowed, so updates are dropped while video
 * mode is not stopped. Errors hide the preview and show an error panel, and resetPanels restores
 * the normal layout. In screenshot mode the fragment skips normal listener wiring, subscribes to
 * the event bus and fills the views with fixed demo data. The lifecycle methods pair each setup
 * with a teardown: bus registration with unregistration, and avatar customizers built on view
 * creation with disposal on view destruction.
 */
package com.eldalix.android.ttmonitor.ui.parent_station

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Rational
import android.view.View
import androidx.camera.core.processing.DispatchRunnable
import androidx.core.content.ContextCompat
import by.kirich1409.viewbindingdelegate.viewBinding
import com.eldalix.android.ttmonitor.BuildConfig
import com.eldalix.android.ttmonitor.BusProvider
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.activity.ScreenshotKeyCode
import com.eldalix.android.ttmonitor.activity.ScreenshotsActivity
import com.eldalix.android.ttmonitor.databinding.FragmentPsPreviewBabyBinding
import com.eldalix.android.ttmonitor.extensions.errorDescription
import com.eldalix.android.ttmonitor.extensions.errorTitle
import com.eldalix.android.ttmonitor.extensions.removeParentFullscreenInsets
import com.eldalix.android.ttmonitor.extensions.setupFullscreenInsets
import com.eldalix.android.ttmonitor.platform.platform_classes.utils.TimeFormatter
import com.eldalix.android.ttmonitor.ui.parent_station.views.ViewActionRunnable
import com.eldalix.android.ttmonitor.ui.parent_station.views.PSButtonBarView
import com.eldalix.android.ttmonitor.ui.parent_station.views.infobars.PSSubInfoBarView
import com.eldalix.android.ttmonitor.utils.AndroidUtils
import com.eldalix.android.ttmonitor.view.actionmenu.MyDroppyMenuPopup
import com.eldalix.ttm.backend.common.tasks.battery.BatteryStatus
import com.eldalix.ttm.backend.common.tasks.stations.StationDevice
import com.eldalix.ttm.backend.common.tasks.stations.sender.ReceiverVideoState
import com.eldalix.ttm.backend.monitors.MonitorsAppState
import com.eldalix.ttm.backend.common.tasks.cloudaccount.CloudAccount
import com.eldalix.ttm.backend.monitors.dao.AvatarsDao
import com.eldalix.ttm.backend.monitors.tasks.avatars.customization.BabyAvatarAppearance
import com.eldalix.ttm.backend.monitors.tasks.stations.MonitorState
import com.eldalix.ttm.backend.monitors.tasks.stations.StationAvatar
import com.eldalix.ttm.backend.monitors.tasks.stations.parentstation.ParentStationError
import com.eldalix.ttm.backend.monitors.tasks.stations.parentstation.ParentStationStateProxy
import com.eldalix.ttm.backend.monitors.tasks.stations.parentstation.RecentActivityProcessor
import org.greenrobot.eventbus.Subscribe
import pb.PbComm

class PSPreviewBabyFragment : PSPreviewFragment(R.layout.fragment_ps_preview_baby), PSSubInfoBarView.VisibilityListener {
    val binding: FragmentPsPreviewBabyBinding by viewBinding(FragmentPsPreviewBabyBinding::class.java)

    /**
     * Bound to the main looper; onPause removes every callback and message still queued on it.
     */
    val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Used by onMonitoringTimeChanged to turn durations into minute text.
     */
    val timeFormatter = TimeFormatter.create()

    /**
     * Dismissed in onStop so no popup stays open after the fragment stops.
     */
    var menuPopup: MyDroppyMenuPopup? = null

    // region Demo state

    @Subscribe
    fun onScreenshotKeyEvent(event: ScreenshotKeyCode) {
        // Only key codes 7 and 8 do anything, selecting demo states 1 and 2; all other codes are
        // ignored. Events arrive only while the fragment is registered on the bus, which happens
        // only in screenshot mode.
        when (event.keyCode) {
            7 -> showDemoState(1)
            8 -> showDemoState(2)
        }
    }

    /** Shows static data to preview UI states for screen captures. */
    fun showDemoState(type: Int) {
        // Runs first so views hidden by an earlier error state become visible again before demo
        // data is applied.
        resetPanels()

        // 26 * 1000 * 60 = 1,560,000 ms, so the monitoring time shows 26 minutes. The state
        // callbacks below pass their isUpdatesAllowed check because it returns true in screenshot
        // mode.
        onMonitoringTimeChanged(26 * 1000 * 60L)
        // 2 * 1000 * 60 = 120,000 ms, used as the last-activity time.
        val lastActivityTime = 2 * 1000 * 60L
        val activityType = RecentActivityProcessor.RecentActivityType.NOISE
        onRecentActivity(lastActivityTime, activityType)

        view?.background = ColorDrawable(ContextCompat.getColor(requireContext(), R.color.fragment_background))

        onBatteryStatusChanged(BatteryStatus(68, PbComm.BatteryStatus.BatteryState.DISCHARGING))
        onTalkPanelToggled(false)

        binding.buttonsBox.setOnButtonClickListener(object : PSButtonBarView.OnButtonClick {
            override fun onVideoClick() {
                // Casts the host activity, so this listener assumes the demo runs inside
                // ScreenshotsActivity.
                val activity = activity as ScreenshotsActivity
                activity.showFragment(PSPreviewVideoFragment())
            }

            override fun onMenuButtonClick() {}

            override fun onExtraButtonClick() {}
        })
        // A type outside 0 to 2 leaves the monitor state and avatar as they were. Type 0 sends the
        // recent activity a second time after changing the avatar.
        when (type) {
            0 -> {
                binding.fragmentPsPreviewBaby.setMonitorState(MonitorState.PEACE)
                onAvatarChanged(StationAvatar(AvatarsDao().getAvatar("avatar1")))
                onRecentActivity(lastActivityTime, activityType)
            }
            1 -> {
                binding.fragmentPsPreviewBaby.setMonitorState(MonitorState.PEACE)
                onAvatarChanged(StationAvatar(AvatarsDao().getAvatar("avatar2")))
            }
            2 -> {
                binding.fragmentPsPreviewBaby.setMonitorState(MonitorState.NOISY)
                onAvatarChanged(StationAvatar(AvatarsDao().getAvatar("avatar1")))
            }
        }
    }

    // endregion

    // region Lifecycle

    override fun onResume() {
        super.onResume()
        // Screenshot mode skips all video-return and camera handling below.
        if (BuildConfig.isInScreenshotMode) return
        // Runs only when returning from video; the flag is cleared at the end of this block so the
        // light button is restored only once per return.
        if (viewModel.isVideoActive) {
            if (BuildConfig.isBibino) {
                binding.buttonsBox.run {
                    setLayoutTransition(null)
                    setLightButtonVisible(true, true)
                    postDelayed(ViewActionRunnable(this, 0), 400)
                }
                panelFragment!!.collapse()
            } else if (viewModel.isLoading.value == false) {
                binding.buttonsBox.run {
                    setLayoutTransition(null)
                    setLightButtonVisible(true, true)
                    postDelayed(
                        ViewActionRunnable(
                            this,
                            0
                        ), 400
                    )
                }
            } else {
                binding.buttonsBox.setLightButtonVisible(false, true)
            }

            viewModel.isVideoActive = false
        }
        // The camera counts as available when the manager reports a nonzero count or
        // getCameras(null) returns at least one camera.
        val lightAvailable = viewModel.focusedStation.video.cameraManager.run { count > 0 || getCameras(null).size > 0 }
        binding.buttonsBox.setCameraIsAvailable(lightAvailable)
        panelFragment!!.setCameraAvailable(lightAvailable)
        // Throws if the parent fragment is not a ParentStationFragment.
        val parent = parentFragment as ParentStationFragment

        // Sets a 4:3 picture-in-picture aspect ratio whenever a PiP manager exists.
        val rational = Rational(4, 3)
        parent.pipModeManager?.run {
            aspectRatio = rational
            update()
        }
    }

    override fun onPause() {
        super.onPause()
        mainHandler.removeCallbacksAndMessages(null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must run before the screenshot-mode return so both paths get fullscreen insets.
        activity?.window?.setupFullscreenInsets(view, isFullscreen = true)

        // Screenshots listener
        if (BuildConfig.isInScreenshotMode) {
            val bus = BusProvider.bus
            // Checks registration first so a recreated view does not register the same subscriber
            // twice.
            if (!bus.isRegistered(this)) {
                bus.register(this)
            }
            binding.fragmentPsPreviewBaby.buildCustomizers()
            view.postDelayed(DelayedActionRunnable(this, 1), 200)
            // Skips the click and panel listener wiring, so in screenshot mode only the demo
            // button listener set by showDemoState is active.
            return
        }

        binding.fragmentPsPreviewBaby.setLastActivityClickListener(PreviewBabyClickListener(this, 0))
        binding.fragmentPsPreviewButtonsParent.setOnClickListener(PreviewBabyClickListener(this, 1))
        binding.fragmentPsPreviewButtonsSettings.setOnClickListener(PreviewBabyClickListener(this, 2))
        binding.buttonsBox.setOnButtonClickListener(this)
        binding.fragmentVideoAudioInfobarsLowerPanel.visibilityListener = this
        binding.fragmentVideoAudioInfobarsLowerPanel.setLullabyOnClickListener(PreviewBabyClickListener(this, 3))
        binding.fragmentVideoAudioInfobarsLowerPanel.setMotionErrorOnClickListener(PreviewBabyClickListener(this, 4))

        panelFragment!!.panelListener = this
        binding.fragmentPsPreviewBaby.buildCustomizers()
    }

    override fun onStop() {
        super.onStop()
        menuPopup?.dismissMenu()
    }

    override fun onDestroyView() {
        // Matches the registration done in onViewCreated for screenshot mode.
        if (BuildConfig.isInScreenshotMode && BusProvider.bus.isRegistered(this)) {
            BusProvider.bus.unregister(this)
        }
        binding.fragmentVideoAudioInfobarsLowerPanel.visibilityListener = null
        val animView = binding.fragmentPsPreviewBaby
        // Only baby avatar appearances have resting and awake customizers to dispose. Each one is
        // nulled after disposal so it is not disposed twice.
        if (animView.stationAvatar.appearance is BabyAvatarAppearance) {
            animView.restingCustomizer?.dispose()
            animView.restingCustomizer = null
            animView.awakeCustomizer?.dispose()
            animView.awakeCustomizer = null
        }
        // Cleared so buildCustomizers rebuilds them when the view is created again.
        animView.customizersBuilt = false

        // Called last because the binding is still accessed in the steps above.
        super.onDestroyView()
    }

    // endregion

    // region Panels

    override fun showFullscreenLayout() {
        val constraintSet = PSPreviewFragment.createConstraintSet(binding.mainLayout, true)

        // When isAdded is false, the constraints are applied at once without animation.
        if (isAdded) {
            PSPreviewFragment.animateConstraintSet(binding.mainLayout, constraintSet)
        } else {
            constraintSet.applyTo(binding.mainLayout)
        }
    }

    override fun showPanelLayout() {
        // Do not trigger back-scene migration from fullscreen if error is shown
        if (viewModel.focusedStation.stateProxy.currentState.error != null) return

        val constraintSet = PSPreviewFragment.createConstraintSet(binding.mainLayout, false)

        if (isAdded) {
            PSPreviewFragment.animateConstraintSet(binding.mainLayout, constraintSet)
        } else {
            constraintSet.applyTo(binding.mainLayout)
        }

    }

    override fun onExtraButtonClick() {}

    override fun onVideoClick() {
        // Debounce: if the last video start was 500 ms ago, which is under the 1000 ms limit, the
        // click is ignored.
        if (System.currentTimeMillis() - viewModel.lastVideoTime < MIN_VIDEO_DEBOUNCE_TIME_MILLIS) return

        MonitorsAppState.getInstance()

        // Only for non-premium accounts, the fullscreen insets are removed and insets are
        // requested again before the video starts.
        if (!CloudAccount.isCurrentPremium()) {
            activity?.window?.removeParentFullscreenInsets(requireView())
            activity?.window?.decorView?.requestApplyInsets()
        }

        super.onVideoClick()
    }

    fun isUpdatesAllowed(): Boolean {
        // Ignore updates from non-preview sources while video mode is not idle
        return BuildConfig.isInScreenshotMode || (isAdded && viewModel.focusedStation.video.videoState == ReceiverVideoState.STOPPED)
    }

    override fun onMuted() {
        binding.fragmentVideoAudioInfobarsLowerPanel.setMuted(true)
    }

    override fun onVolumeAudibleChanged(isAudible: Boolean) {
        binding.fragmentVideoAudioInfobarsLowerPanel.setIsLowVolume(!isAudible)
    }

    override fun showPreviewExtras() {
        binding.fragmentPsPreviewContentEveryNoise?.visibility = View.VISIBLE
        binding.fragmentPsPreviewBaby.binding.freemiumView?.visibility = View.VISIBLE
    }

    override fun hidePreviewExtras() {
        binding.fragmentPsPreviewContentEveryNoise?.visibility = View.GONE
        binding.fragmentPsPreviewBaby.binding.freemiumView?.visibility = View.GONE
    }

    override fun onTalkModeChanged(talkEnabled: Boolean) {
        // Only Barkio builds reflect the talk state on the button bar; others keep the talk button
        // closed.
        if (BuildConfig.isBarkio) {
            binding.buttonsBox.setTalkEnabled(talkEnabled)
        } else {
            binding.buttonsBox.setTalkOpened(false)
        }
        panelFragment!!.setTalkModeEnabled(talkEnabled)
    }

    override fun onTalkPanelToggled(opened: Boolean) {
        panelFragment!!.setTalkPanelOpened(opened)
        if (BuildConfig.isBarkio) {
            binding.buttonsBox.setTalkOpened(opened)
        } else {
            binding.buttonsBox.setTalkOpened(false)
        }
    }

    /**
     * Undoes what onError hides. The lower info panel is shown again only when it has items.
     */
    fun resetPanels() {
        binding.apply {
            fragmentVideoErrorConnection.root.visibility = View.INVISIBLE
            fragmentPsPreviewButtonsSettings.visibility = View.VISIBLE
            fragmentPsPreviewBaby.visibility = View.VISIBLE
            if (fragmentVideoAudioInfobarsLowerPanel.hasItems) {
                fragmentVideoAudioInfobarsLowerPanel.visibility = View.VISIBLE
            }
            // While loading, talk mode is disabled; when the value is false or null, only the talk
            // panel is closed.
            if (viewModel.isLoading.value == true) {
                onTalkModeChanged(false)
            } else {
                onTalkPanelToggled(false)
            }
        }
    }

    override fun onError(error: ParentStationError?) {
        // Ignore errors for inactive video mode
        if (!isUpdatesAllowed()) {
            return
        }
        // Handle global video preview error - with video activated button it's a place
        // where we show parent station errors
        if (error == null) {
            resetPanels()
        } else {
            // Display error in general place for video connection.
            val title = error.errorTitle()
            binding.fragmentVideoErrorConnection.apply {
                fragmentErrorTitle.text = title
                fragmentErrorDesc.text = error.errorDescription()
                root.visibility = View.VISIBLE
            }

            binding.apply {
                fragmentPsPreviewBaby.visibility = View.INVISIBLE
                // Tablets drop the settings button from the layout with GONE, while phones use
                // INVISIBLE so it keeps its space.
                if (AndroidUtils.isTablet(resources)) {
                    fragmentPsPreviewButtonsSettings.visibility = View.GONE
                } else {
                    fragmentPsPreviewButtonsSettings.visibility = View.INVISIBLE
                }
                fragmentVideoAudioInfobarsLowerPanel.visibility = View.GONE
            }
            // Talk is closed and disabled while an error is shown; resetPanels later closes the
            // talk panel or disables talk mode again, depending on loading.
            panelFragment!!.setTalkPanelOpened(false)
            binding.buttonsBox.setTalkEnabled(false)
        }
    }

    override fun onPlaybackPositionChanged(playbackTime: Long) {
        binding.fragmentVideoAudioInfobarsLowerPanel.setLullabyPlaybackTime(playbackTime)
    }

    // endregion

    // region State updaters

    override fun onRecentActivity(lastActivityTime: Long?, type: RecentActivityProcessor.RecentActivityType) {
        // Ignore updates from non-preview sources while video mode is not idle
        if (!isUpdatesAllowed()) {
            return
        }
        // The update is dropped if activity returns null.
        activity?.runOnUiThread(DispatchRunnable(15, this, lastActivityTime, type))
    }

    override fun onMotionDetectorProblem(problem: ParentStationStateProxy.MotionDetectorProblem) {
        // Ignore updates from non-preview sources while video mode is not idle
        if (!isUpdatesAllowed()) {
            return
        }
        binding.fragmentVideoAudioInfobarsLowerPanel.setMotionError(problem)
    }

    override fun onStationDeviceChanged(device: StationDevice) {
        // Indicators are enabled only when more than one station is connected. Unlike most state
        // callbacks, this one is not gated by isUpdatesAllowed.
        val indicatorsEnabled = viewModel.parentStation.connectedStations.size > 1
        val remoteDevice = viewModel.focusedStation.device
        binding.fragmentPsPreviewBaby.apply {
            this.indicatorsEnabled = indicatorsEnabled
            this.binding.deviceNameView.setDevice(remoteDevice)
            this.binding.deviceNameViewAwake.setDevice(remoteDevice)
            updateIndicatorVisibility()
        }
    }

    override fun onMonitoringTimeChanged(duration: Long) {
        // Ignore updates from non-preview sources while video mode is not idle
        if (!isUpdatesAllowed()) {
            return
        }
        // Durations under one minute show "<" before the formatted 60,000 ms: 45,000 ms gives "<"
        // plus one minute. 1,560,000 ms is formatted as 26 minutes.
        binding.fragmentPsPreviewMonitoringTime.setMonitoringTime(
            if (duration < 60000) "<" + timeFormatter.formatMinuteDuration(
                60000,
                true
            ) else timeFormatter.formatMinuteDuration(duration, true)
        )
    }

    override fun onLullabyPlaying(isLooped: Boolean) {
        binding.fragmentVideoAudioInfobarsLowerPanel.setLullabyIsLooped(isLooped)
        binding.fragmentVideoAudioInfobarsLowerPanel.setPlayingLullaby(true)
    }

    override fun onNoiseLevelChanged(decibels: Double) {
        // Ignore updates from non-preview sources while video mode is not idle
        if (!isUpdatesAllowed()) {
            return
        }
        binding.fragmentPsPreviewBaby.binding.noiseLevelView.setNoiseLevel(decibels)
    }

    override fun onAvatarChanged(avatar: StationAvatar?) {
        // Ignore updates from non-preview sources while video mode is not idle
        if (!isUpdatesAllowed()) {
            return
        }
        // A null avatar falls back to the default station avatar.
        binding.fragmentPsPreviewBaby.updateStationAvatar(avatar ?: StationAvatar.createDefault())
    }

    override fun onBatteryStatusChanged(batteryStatus: BatteryStatus) {
        // Ignore updates from non-preview sources while video mode is not idle
        if (!isUpdatesAllowed()) {
            return
        }
        binding.fragmentPsPreviewMonitoringTime.setBattery(batteryStatus)
    }

    override fun onMonitorStateChanged(monitorState: MonitorState) {
        // Ignore updates from non-preview sources while video mode is not idle
        if (!isUpdatesAllowed()) {
            return
        }
        binding.fragmentPsPreviewBaby.setMonitorState(monitorState)
    }

    override fun onPlayingLullabyPause() {
        binding.fragmentVideoAudioInfobarsLowerPanel.setPlayingLullaby(false)
    }

    // endregion

    companion object {
        /**
         * Used by onVideoClick as the minimum gap between video starts.
         */
        private const val MIN_VIDEO_DEBOUNCE_TIME_MILLIS = 1000L
    }
}
