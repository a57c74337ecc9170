/*
 * Runs the baby station screen: it shows the local camera preview, monitoring status, motion
 * detection state, lullaby progress and connected parent devices, and it reacts to user taps. It
 * acts as the camera and display platform for the shared BabyStation object in the activity view
 * model, and it listens to that station's events, settings and lullaby player. Station requests
 * such as startCamera, changeCamera, takePhoto, dimScreen or turnOnFlashlight are carried out
 * through a MyCameraManager that is created in onCreate and released in onDestroy. Listeners and
 * platform hooks are attached in onStart and onResume and detached in onPause and onStop, so
 * station callbacks reach this fragment only while it is visible. A flag set in exitBabyStationUI
 * stops frame handling and most lifecycle work once the screen starts to leave.
 */
package com.eldalix.android.ttmonitor.ui.baby_station

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.core.app.NavUtils
import androidx.core.content.ContextCompat
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import by.kirich1409.viewbindingdelegate.viewBinding
import com.google.common.collect.ImmutableMap
import com.eldalix.android.ttmonitor.BuildConfig
import com.eldalix.android.ttmonitor.MyApp
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.Stations
import com.eldalix.android.ttmonitor.databinding.FragmentBabyStationBinding
import com.eldalix.android.ttmonitor.extensions.logout
import com.eldalix.android.ttmonitor.extensions.navigateSafe
import com.eldalix.android.ttmonitor.extensions.setOnBackPressedListener
import com.eldalix.android.ttmonitor.extensions.toLabel
import com.eldalix.android.ttmonitor.helpers.AudioVolumeHelper
import com.eldalix.android.ttmonitor.helpers.FlashlightState
import com.eldalix.ttm.backend.monitors.tasks.stations.babystation.CameraInfoCallback
import com.eldalix.android.ttmonitor.manager.PermissionManager
import com.eldalix.android.ttmonitor.platform.platform_classes.camera.MyCameraManager
import com.eldalix.android.ttmonitor.platform.platform_classes.core.Core
import com.eldalix.android.ttmonitor.platform.platform_classes.core.Singletons
import com.eldalix.android.ttmonitor.platform.platform_classes.utils.TimeFormatter
import com.eldalix.android.ttmonitor.platform.platform_classes.video.RemoteVideoAdapter
import com.eldalix.android.ttmonitor.service.DebugFeaturesService
import com.eldalix.android.ttmonitor.ui.base_fragment.BaseFragment
import com.eldalix.android.ttmonitor.ui.dialogs.CommonDialog
import com.eldalix.android.ttmonitor.ui.dialogs.MotionDetectionErrorPopupDialogFragment
import com.eldalix.android.ttmonitor.ui.dialogs.MotionDetectionInfoPopupDialogFragment
import com.eldalix.android.ttmonitor.ui.dialogs.MotionDetectionSetupPopupDialogFragment
import com.eldalix.android.ttmonitor.ui.parent_station.views.PSDisplayMode
import com.eldalix.android.ttmonitor.ui.settings.baby_station.NoiseSensitivityDialogFragment
import com.eldalix.android.ttmonitor.utils.AndroidUtils
import com.eldalix.android.ttmonitor.view.actionmenu.BasicMenuItem
import com.eldalix.android.ttmonitor.view.actionmenu.MyDroppyMenuPopup
import com.eldalix.ttm.backend.common.core.callbacks.BoolCallback
import com.eldalix.ttm.backend.common.core.callbacks.SimpleCallback
import com.eldalix.ttm.backend.common.core.logging.CrashlyticsLogger
import com.eldalix.ttm.backend.common.tasks.debugsettings.DebugSettings
import com.eldalix.ttm.backend.common.tasks.p2p.webrtc.WebRtcVideoQuality
import com.eldalix.ttm.backend.common.tasks.stations.sender.LowLightMode
import com.eldalix.ttm.backend.common.types.MicSensitivityLevel
import com.eldalix.ttm.backend.common.video.PhotoAssetCallback
import com.eldalix.ttm.backend.common.video.motiondetection.CameraMotionDetectionSensitivity
import com.eldalix.ttm.backend.common.video.motiondetection.CameraMotionDetector
import com.eldalix.ttm.backend.common.video.motiondetection.CameraMotionDetectorInterruption
import com.eldalix.ttm.backend.common.video.motiondetection.CameraMotionDetectorState
import com.eldalix.ttm.backend.monitors.configuration.MonitorsConfiguration
import com.eldalix.ttm.backend.monitors.dao.AvatarsDao
import com.eldalix.ttm.backend.monitors.database.model.DbAvatar
import com.eldalix.ttm.backend.monitors.tasks.stations.babystation.BabyStationListener
import com.eldalix.ttm.backend.monitors.tasks.lullabies.player.StationLullabyPlayer
import com.eldalix.ttm.backend.monitors.tasks.lullabies.player.StationLullabyPlayerListener
import com.eldalix.ttm.backend.monitors.tasks.stations.babystation.BabyStation
import com.eldalix.ttm.backend.monitors.tasks.stations.babystation.BabyStationGuiChangeCameraCallback
import com.eldalix.ttm.backend.monitors.tasks.stations.babystation.BabyStationInternalState
import com.eldalix.ttm.backend.monitors.tasks.stations.babystation.BabyStationLullabyPlayer
import com.eldalix.ttm.backend.monitors.tasks.stations.babystation.BabyStationMonitoringState
import com.eldalix.ttm.backend.monitors.tasks.stations.babystation.BabyToParentSession
import com.eldalix.ttm.backend.monitors.tasks.stations.babystation.CameraAndDisplay
import com.eldalix.ttm.backend.monitors.tasks.stations.babystation.ImageExposureState
import com.eldalix.ttm.backend.monitors.tasks.stations.babystation.InMonitoringPushNotifications
import com.eldalix.ttm.backend.monitors.tasks.stations.babystation.settings.BabyStationSettingsListener
import com.eldalix.ttm.backend.monitors.tasks.stations.parentstation.ParentStationLullabyPlayerController
import java.util.Comparator
import java.util.concurrent.atomic.AtomicInteger
import org.json.JSONException
import org.json.JSONObject
import org.webrtc.CameraId
import org.webrtc.CameraVideoCapturer
import org.webrtc.VideoFrame
import org.webrtc.VideoFrameExtended
import pb.PbComm

class BabyStationFragment : BaseFragment(R.layout.fragment_baby_station), View.OnClickListener,
    BabyStationSettingsListener, BabyStationListener,

    CameraAndDisplay.CameraPlatformInbound,
    StationLullabyPlayerListener {

    /**
     * Bound to the fragment's view, so it may only be read between onViewCreated and
     * onDestroyView.
     */
    private val binding: FragmentBabyStationBinding by viewBinding()
    /**
     * Shared with other fragments of the same activity, so the station and flags such as
     * isVolumeWarningShown and isScheduledStartHandled survive when this fragment is recreated.
     */
    private val viewModel: BabyStationViewModel by activityViewModels()
    /**
     * Queried for the avatar list by showAvatarMenu and updateTitleBox; the list size decides
     * whether the title opens the avatar menu.
     */
    private val avatarsManager = AvatarsDao()
    private val debugSettings: DebugSettings = DebugSettings.getInstance()
    /**
     * Used by updateTimerLabel to format the rounded monitoring duration.
     */
    private val timeFormatter: TimeFormatter = TimeFormatter.create()
    /**
     * Assigned in onViewCreated, either to the instance already registered under the
     * "fragment_dim" tag or to a new one. onStart, dimScreen and undimScreen read it without an
     * initialization check, so they rely on onViewCreated having run first.
     */
    private lateinit var dimScreenFragment: DimScreenFragment
    /**
     * Set to true only in exitBabyStationUI and never reset here. Once true, camera frames and
     * exposure changes are ignored, onPause and onStop skip the station cleanup, and taps no
     * longer count as user interaction.
     */
    private var isPlayingLullaby = false
    /**
     * Guards handleStopButton so a second stop request is ignored until the station reports that
     * its sessions have stopped.
     */
    private var isStopping = false
    /**
     * Null in screenshot mode because onCreate returns before creating it; every use goes through
     * a safe call, so camera requests do nothing there.
     */
    private var cameraManager: MyCameraManager? = null
    private var menuPopup: MyDroppyMenuPopup? = null
    /**
     * Holds the station's startCamera callback when exposure was not yet acquired; camera event 5
     * completes it.
     */
    private var snapshotCallback: SimpleCallback? = null
    /**
     * Decides whether camera frames are drawn into the local preview. startCamera and undimScreen
     * set it to true and dimScreen sets it to false, so a dimmed screen stops drawing while frames
     * still reach motion detection.
     */
    private var isFirstStart = true

    /**
     * Draws frames of the remote "see me" video. It is added in onResume and removed in onPause
     * and by the video's stop button; every frame object is cast to VideoFrame.
     */
    private val remoteVideoListener = object : RemoteVideoAdapter() {
        override fun onRemoteFrame(frameObject: Any) {
            binding.seeMeVideo.onFrame(frameObject as VideoFrame)
        }
    }

    // Falls back to the "not available" box when the camera did not start in time
    private val previewTimeoutRunnable = Runnable {
        // Acts only while the loader is still visible. A start result that arrived before the
        // timeout has already removed this runnable and replaced the loader.
        if (binding.beforeFullscreenLoader.visibility == View.VISIBLE) {
            displayCameraNotAvailableBox()
        }
    }

    /**
     * Remaining time is measured against the track length in single-track mode and against the
     * lullaby timer otherwise. For example, a 1,800,000 ms timer at position 600,000 leaves
     * 1,200,000 ms, formatted with the indicator's own formatter.
     */
    override fun onPositionChanged(player: StationLullabyPlayer, position: Long) {
        val remainingTime =
            (if (player.isSingleTrackMode()) player.getTrackDuration() else player.getSettings().getTimerDuration()) - position
        val lullabyIndicator = binding.lullabyIndicator
        lullabyIndicator.binding.timeLabel.text =
            TimeFormatter.formatRemainingTime(lullabyIndicator.timeFormatter, remainingTime)
    }

    /**
     * Reverses dimScreen: it dismisses the overlay if it is shown, restarts the noise meter
     * animation paused by setScreenDimmed, and sets isFirstStart back so frames are drawn again.
     */
    override fun undimScreen() {
        if (dimScreenFragment.isAdded) {
            dimScreenFragment.dismiss()
        }
        binding.bottomBar.noiseMeterAnimator.resume()

        isFirstStart = true
    }

    override fun onPlayerStateChanged(player: StationLullabyPlayer) {
        // The indicator is visible only while the player is playing; any other state hides it.
        if (player.isPlaying()) {
            updateBottomBarLullabyIndicator(player)
        } else {
            binding.lullabyIndicator.visibility = View.GONE
        }
    }

    override fun onVolumeChanged(volume: Double) {
        // Each volume value from the station moves the bottom bar's noise meter directly.
        binding.bottomBar.setNoiseMeter(volume)
    }

    override fun onAvatarChanged() {
        // Reads the current avatar from the station settings instead of taking it as an argument,
        // so the title always matches the stored setting.
        updateTitleBox(viewModel.babyStation.settings.getAvatar())
    }

    /**
     * Calls handleStopButton only after the user confirms. It is used by the stop button and by
     * the back button while active monitoring is running.
     */
    fun confirmStopBurstDialog() {
        CommonDialog.showConfirmation(
            requireActivity(),
            getString(R.string.bs_really_stop_dialog_message),
            ::handleStopButton,
            getString(R.string.bs_really_stop_dialog_title),
            getString(R.string.button_stop),
        )
    }

    /**
     * With the front camera there is no LED, so the screen flashlight dialog is found by its tag
     * and dismissed. With the rear camera the flash is turned off under the manager's lock, and
     * only if it is currently on.
     */
    fun disableSystemTorch() {
        if (cameraManager?.isFrontCamera() == true) {
            val fragment = childFragmentManager.findFragmentByTag("DisplayFlashlightDialogFragment")
            val flashlightDialogFragment = (fragment as? DisplayFlashlightDialogFragment)
            flashlightDialogFragment?.dismiss()
        } else {
            cameraManager?.let { manager ->
                synchronized(manager.lock) {
                    if (manager.isTorchOn) {
                        manager.capturer?.setFlash(false)
                        manager.isTorchOn = false
                    }
                }
            }
        }
    }

    /**
     * With the front camera the brightness is shown on a full-screen dialog. An open dialog only
     * gets its brightness updated; otherwise a new one is created with the brightness in its
     * arguments. With the rear camera the LED flash is used and the brightness value is ignored.
     */
    fun enableSystemTorch(brightness: Float) {
        if (cameraManager?.isFrontCamera() == true) {
            // Show torch screen
            var isDialogUpdated = false

            (childFragmentManager.findFragmentByTag("DisplayFlashlightDialogFragment") as? DisplayFlashlightDialogFragment)?.let {
                it.updateBrightness(brightness)
                isDialogUpdated = true
            }

            // A new dialog is shown only while the fragment is resumed, because committing a
            // fragment transaction after the state is saved throws. When the fragment is not
            // resumed and no dialog exists, the request is dropped.
            if (!isDialogUpdated && isResumed) {
                val fragment = DisplayFlashlightDialogFragment().apply {
                    arguments = Bundle().apply {
                        putFloat("brightness", brightness)
                    }
                }
                fragment.show(
                    childFragmentManager,
                    "DisplayFlashlightDialogFragment"
                )
            }
        } else {
            cameraManager?.let { manager ->
                synchronized(manager.lock) {
                    // The flag and setFlash change together inside the lock, so changeCamera,
                    // which takes the same lock, never sees the flag set while the flash state
                    // differs.
                    if (!manager.isTorchOn) {
                        manager.isTorchOn = true
                        manager.capturer?.setFlash(true)
                    }
                }
            }
        }
    }

    /**
     * Mic sensitivity changes do not affect this screen.
     */
    override fun onMicSensitivityChanged(level: MicSensitivityLevel) = Unit

    /**
     * Replaces the preview with a "not available" message and a preview image. When camera
     * permission is missing, it also shows an action button that either asks again or opens the
     * system app settings.
     */
    private fun displayCameraNotAvailableBox() {
        // The timeout runnable and the camera disconnect callback can run after the fragment is
        // detached; requireContext below would then throw, so the method returns early.
        if (!isAdded) return
        hideMotionDetectionViews()

        with(binding) {
            cameraNotAvailableLabel.visibility = View.VISIBLE
            cameraTextureView.visibility = View.GONE
            beforeFullscreenLoader.visibility = View.GONE

            // On a phone in landscape the preview image is hidden; tablets and portrait show the
            // placeholder drawable.
            if (AndroidUtils.isLandscape(resources) && !AndroidUtils.isTablet()) {
                imagePreview.visibility = View.GONE
            } else {
                imagePreview.visibility = View.VISIBLE
                imagePreview.setImageResource(R.drawable.bs_monitor_preview_camera_not_available)
            }

            cameraNotAvailableLabel.setText(R.string.camera_not_available)

            // With permission granted the label stays "camera not available" and the action button
            // keeps whatever visibility it had, which displayBeforeFullscreenLoader and
            // enterBabyStationUI set to gone.
            if (!PermissionManager.hasCameraPermission(requireContext())) {
                val allowCameraButton = actionButton.also {
                    it.setOnClickListener {
                        requestPermissions(arrayOf(Manifest.permission.CAMERA), 0)
                    }
                    it.visibility = View.VISIBLE
                }

                // When the system says a rationale should be shown, the button asks for permission
                // again. Otherwise the label says the camera is disabled and the button opens this
                // app's details page in the system settings. The second click listener replaces
                // the first.
                if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                    cameraNotAvailableLabel.setText(R.string.bs_allow_camera_title)
                    allowCameraButton.setText(R.string.button_allow)
                } else {
                    cameraNotAvailableLabel.setText(R.string.camera_disabled)
                    allowCameraButton.setText(R.string.settings)
                    allowCameraButton.setOnClickListener {
                        startActivity(
                            Intent(
                                Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.parse("package:" + requireContext().packageName)
                            )
                        )
                    }
                }
            }
        }
    }

    /**
     * Switches from the loader to the live preview after the camera has started or changed camera.
     * It also clears both camera-change progress bars, which ends the busy state that onClick
     * checks before allowing another switch.
     */
    fun enterBabyStationUI() {
        with(binding) {
            actionButton.visibility = View.GONE
            switchCameraProgressBar.visibility = View.GONE
            zoomProgressBar.visibility = View.GONE
            imagePreview.visibility = View.GONE
            cameraNotAvailableLabel.visibility = View.GONE
            cameraTextureView.visibility = View.VISIBLE

            // Front camera frames are mirrored so the preview looks like a mirror to the person in
            // front of the device.
            cameraTextureView.setMirror(cameraManager?.isFrontCamera() == true)

            // The switch button appears only when the device reports more than one camera; with
            // exactly one it stays hidden.
            val isMultiCameraSupported = MyCameraManager.availableCameras.size > 1

            if (isMultiCameraSupported) {
                btnSwitchCamera.visibility = View.VISIBLE
            } else {
                btnSwitchCamera.visibility = View.GONE
            }

            // Screenshot mode has no running station, so motion detection and zoom controls, which
            // read station state, are skipped there.
            if (!BuildConfig.isInScreenshotMode) {
                updateMotionDetectionStatus(viewModel.babyStation.motionDetector.getState())

                val stationCameraManager = viewModel.babyStation.cameraAndDisplay.stationCameraManager
                val camera = cameraManager?.currentCamera

                // The zoom button is offered only when more than one camera shares the current
                // camera's facing. Its label comes from camera.toLabel(). With a single camera per
                // facing both views are hidden.
                if (stationCameraManager.getCamerasWithPosition(camera?.facing).size > 1) {
                    zoomLevelLabel.text = camera?.toLabel()
                    zoomLevelLabel.visibility = View.VISIBLE
                    btnZoomLevel.visibility = View.VISIBLE
                } else {
                    zoomLevelLabel.visibility = View.GONE
                    btnZoomLevel.visibility = View.GONE
                }
            }

            // The loader is hidden last; previewTimeoutRunnable checks this loader to decide
            // whether the start timed out.
            beforeFullscreenLoader.visibility = View.GONE
        }
    }

    override fun turnOffFlashlight() {
        // postValue lets the station call this from any thread. The observer set up in
        // registerViewModelObservers then runs disableSystemTorch on the main thread with
        // brightness 1.0.
        viewModel.flashlightState.postValue(FlashlightState(false, 1.0f))
    }

    /**
     * Hides every camera control and the preview and shows only the loader. It is used while a
     * camera start is pending and after stopCamera.
     */
    private fun displayBeforeFullscreenLoader() {
        binding.apply {
            cameraTextureView.visibility = View.GONE
            cameraNotAvailableLabel.visibility = View.GONE
            imagePreview.visibility = View.GONE
            btnSwitchCamera.visibility = View.GONE
            btnZoomLevel.visibility = View.GONE
            zoomLevelLabel.visibility = View.GONE
            actionButton.visibility = View.GONE
            beforeFullscreenLoader.visibility = View.VISIBLE
        }
    }

    override fun fetchCameraInfo(callback: CameraAndDisplay.FetchCameraInfoCallback) {
        // Forwards the request to the camera manager and passes its result unchanged to the
        // station's callback. Without a camera manager the callback is never called.
        cameraManager?.fetchCameraInfo { cameraInfo ->
            callback.onCameraInfoFetched(cameraInfo)
        }
    }

    /**
     * Used before the station's motion state is known and whenever the camera cannot be used.
     */
    private fun hideMotionDetectionViews() {
        binding.btnMotionDetection.visibility = View.GONE
        binding.motionDetectionImage.visibility = View.GONE
        binding.motionDetectionWarningImage.visibility = View.GONE
    }

    /**
     * Leaves the station screen for the parent activity. Both guards make it run at most once per
     * fragment and only when the station reached INITIALIZED; in any other state the call does
     * nothing.
     */
    fun exitBabyStationUI() {
        if (isPlayingLullaby) return
        if (viewModel.babyStation.internalState != BabyStationInternalState.INITIALIZED) return

        // The flag is set before anything else, so a second back press or button tap during the
        // exit returns at the first check.
        isPlayingLullaby = true

        // Every station, lullaby, settings and camera listener is detached before the station is
        // released, so no callback reaches this fragment while it is being torn down.
        viewModel.babyStation.babyStationListeners.set(null)
        viewModel.babyStation.lullabyPlayer?.removeListener(this)
        viewModel.babyStation.settings.listeners.remove(this)
        cameraManager?.listener = null

        Stations.BabyStation.release()

        // These view model flags are reset so the next entry into the station shows the low-volume
        // warning and runs the scheduled-start check again.
        viewModel.isVolumeWarningShown = false
        viewModel.isScheduledStartHandled = false
        viewModel.isRemoteVideoVisible.postValue(false)

        // The parent activity is started with FLAG_ACTIVITY_CLEAR_TOP so any existing instance is
        // brought forward instead of stacked. This activity is then finished with a slide
        // transition. Without an attached activity nothing happens after the release.
        activity?.let { activity ->
            val upIntent = NavUtils.getParentActivityIntent(activity)
            upIntent?.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            activity.startActivity(upIntent)

            activity.finish()
            activity.overridePendingTransition(
                R.anim.slide_in_left,
                R.anim.slide_out_right
            )
        }
    }

    /**
     * Motion sensitivity changes arrive through onMotionDetectorState instead, which redraws the
     * indicator.
     */
    override fun onMotionSensitivityChanged(sensitivity: CameraMotionDetectionSensitivity) {
    }

    override fun onPlaybackStarted(lullabyPlayer: StationLullabyPlayer) {
        // A started playback shows the indicator right away instead of waiting for a state change.
        updateBottomBarLullabyIndicator(lullabyPlayer)
    }

    /**
     * Motion detection views are shown only when sensitivity is not OFF, the local camera has
     * STARTED and camera permission is granted; otherwise all three are hidden.
     */
    private fun updateMotionDetectionStatus(detectorState: CameraMotionDetectorState) {
        val sensitivity = detectorState.sensitivity

        if (sensitivity != CameraMotionDetectionSensitivity.OFF &&
            cameraManager?.state == MyCameraManager.CameraState.STARTED &&
            PermissionManager.hasCameraPermission(requireContext())
        ) {
            with(binding) {
                btnMotionDetection.visibility = View.VISIBLE
                motionDetectionImage.visibility = View.VISIBLE
                motionDetectionWarningImage.visibility = View.VISIBLE
            }

            val motionState = detectorState.motionState
            val interruptions = detectorState.interruptions

            // Only builds with the isBarkio flag switch the icon drawable. No motion, or motion
            // with an interruption, uses the low icon; motion without an interruption uses the
            // full icon.
            if (BuildConfig.isBarkio) {
                binding.motionDetectionImage.setImageResource(
                    when (motionState) {
                        CameraMotionDetector.MotionState.NO_MOTION ->
                            R.drawable.ic_settings_motion_detection_low

                        else -> {
                            if (interruptions.isEmpty()) {
                                R.drawable.ic_settings_motion_detection
                            } else {
                                R.drawable.ic_settings_motion_detection_low
                            }
                        }
                    }
                )
            }
            // The tint follows the same rule in every build. NO_MOTION gives white_32. Any other
            // state is full white when there are no interruptions and white_32 when there are. For
            // example, motion with a LOW_CAMERA_EXPOSURE interruption gives a dim icon plus the
            // warning image.
            binding.motionDetectionImage.imageTintList =
                when (motionState) {
                    CameraMotionDetector.MotionState.NO_MOTION ->
                        ColorStateList.valueOf(
                            ContextCompat.getColor(requireContext(), R.color.white_32)
                        )

                    else -> {
                        if (interruptions.isEmpty()) {
                            ColorStateList.valueOf(
                                ContextCompat.getColor(requireContext(), R.color.white)
                            )
                        } else {
                            ColorStateList.valueOf(
                                ContextCompat.getColor(requireContext(), R.color.white_32)
                            )
                        }
                    }
                }

            // The warning image is shown exactly when at least one interruption is present.
            if (interruptions.isEmpty()) {
                binding.motionDetectionWarningImage.visibility = View.GONE
            } else {
                binding.motionDetectionWarningImage.visibility = View.VISIBLE
            }
        } else {
            with(binding) {
                btnMotionDetection.visibility = View.GONE
                motionDetectionImage.visibility = View.GONE
                motionDetectionWarningImage.visibility = View.GONE
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Screenshot mode sets up no back handler and no camera manager, so every camera call
        // later in this class does nothing.
        if (BuildConfig.isInScreenshotMode) {
            return
        }

        // While active monitoring is running, back counts as user interaction and asks whether to
        // stop instead of leaving. In every other state it leaves: builds with the isBetterspace
        // flag finish the whole task, and others go through exitBabyStationUI.
        setOnBackPressedListener {
            // A station that is not ready only gets an exception logged; there is no return, so
            // the code falls through to the leave path below.
            if (!Stations.BabyStation.isReady()) {
                CrashlyticsLogger.logException(
                    IllegalStateException("Baby station is not ready to use")
                )
            } else if (viewModel.babyStation.monitoringState === BabyStationMonitoringState.ACTIVE_MONITORING_RUNNING) {
                viewModel.babyStation.cameraAndDisplay.onUserInteraction()
                confirmStopBurstDialog()
                return@setOnBackPressedListener
            }

            if (BuildConfig.isBetterspace) {
                requireActivity().finishAffinity()
            } else {
                CrashlyticsLogger.log("onBackPressed()")
                exitBabyStationUI()
            }
        }

        // The manager is created once per fragment instance and outlives the view. It is stopped
        // in onStop and released in onDestroy. It shares the EGL context from Singletons with the
        // remote video renderer.
        cameraManager = MyCameraManager(
            object : MyCameraManager.CameraListener {
                override fun onError(e: Exception) {
                    e.printStackTrace()
                }

                override fun onCameraOpened() {
                }

                // Frames are ignored after exitBabyStationUI or while the fragment is not resumed.
                override fun onFrame(videoFrame: VideoFrameExtended) {
                    if (!isPlayingLullaby && isResumed) {
                        // Drawing into the preview happens only while isFirstStart is true, so a
                        // dimmed screen skips rendering.
                        if (isFirstStart) {
                            binding.cameraTextureView.onFrame(videoFrame)
                        }

                        // Motion detection gets every frame while the station is ready and the
                        // camera is in use, including frames that are not drawn. The frame's
                        // rotation and its own canDetectMotionOnThisFrame flag are passed along.
                        if (Stations.BabyStation.isReady() && viewModel.isCameraInUse.value == true) {
                            viewModel.babyStation.motionFrameProcessor.processFrame(
                                videoFrame,
                                videoFrame.rotation,
                                videoFrame.canDetectMotionOnThisFrame
                            )
                        }
                    }
                }

                // Event 5 completes the startCamera callback stored in snapshotCallback, if any.
                // Event 6 pauses the station's dim timer and event 7 resumes it. Every other event
                // is ignored.
                override fun onCameraEvent(cameraEvent: Int) {
                    when (cameraEvent) {
                        5 -> {
                            snapshotCallback?.onComplete()
                        }

                        6 -> {
                            viewModel.babyStation.cameraAndDisplay.pauseDimTimer()
                        }

                        7 -> {
                            viewModel.babyStation.cameraAndDisplay.resumeDimTimer()
                        }
                    }
                }

                override fun onCameraDisconnected() {
                    // The disconnect can arrive off the main thread, so the view update is posted
                    // to the UI thread; it does nothing when the activity is gone.
                    activity?.runOnUiThread { displayCameraNotAvailableBox() }
                }

                // The new state is stored on the station's camera manager every time, but the
                // display listener is notified only when the value differs from the stored one.
                // Repeated identical states therefore cause no redraw.
                override fun onCameraExposureStateChanged(exposureState: ImageExposureState) {
                    if (!isPlayingLullaby && isResumed) {
                        val stationCameraManager = viewModel.babyStation.cameraAndDisplay.stationCameraManager
                        val isChanged = stationCameraManager.cameraExposureState != exposureState
                        stationCameraManager.cameraExposureState = exposureState
                        if (isChanged) {
                            viewModel.babyStation.cameraAndDisplay.listener?.let { listener ->
                                listener.onExposureChanged()
                            }
                        }
                    }
                }

                // Same pattern as the camera exposure callback, applied to the separately stored
                // video exposure state.
                override fun onVideoExposureStateChanged(exposureState: ImageExposureState) {
                    if (!isPlayingLullaby && isResumed) {
                        val stationCameraManager = viewModel.babyStation.cameraAndDisplay.stationCameraManager
                        val isChanged = stationCameraManager.videoExposureState != exposureState
                        stationCameraManager.videoExposureState = exposureState
                        if (isChanged) {
                            viewModel.babyStation.cameraAndDisplay.listener?.let { listener ->
                                listener.onExposureChanged()
                            }
                        }
                    }
                }
            },
            MyApp.getAppContext(),
            Singletons.eglBase.eglBaseContext,
            true
        )
    }

    /**
     * Puts the overlay into its DIMMED state and pauses the noise meter animation; undimScreen
     * resumes it.
     */
    private fun setScreenDimmed() {
        dimScreenFragment.dimState = DimScreenFragment.DimState.DIMMED
        dimScreenFragment.updateDimState()
        binding.bottomBar.noiseMeterAnimator.pause()
    }

    /**
     * Debug overlay loop. While the debug setting is on and at least one station is connected, it
     * gathers one "connectionState, videoQuality" line per session, then runs again one second
     * later. It ends when the fragment is not resumed or the station is not ready.
     */
    private fun updateVideoCodecFps() {
        if (!isResumed) return
        if (!Stations.BabyStation.isReady()) return

        val webRtcInfo = binding.webRtcInfo
        val visibility: Int
        if (debugSettings.getBool("webRtcInfoEnabled") && viewModel.babyStation.hasConnectedStations()) {
            val onStatsCollected: (String) -> Unit = { stats ->
                activity?.runOnUiThread { binding.webRtcInfo.text = stats }
            }
            val sessions = viewModel.babyStation.copyOfConnectedStations
            // Each session writes its line into its own slot on that session channel's executor
            // thread. The atomic counter detects the last write, so the text is posted only after
            // all slots are filled. With two sessions, for example, the second increment reaches 2
            // and both lines are joined with a newline.
            val sessionStats = Array(sessions.size) { "" }
            val collectedCount = AtomicInteger(0)
            for (session in sessions) {
                val index = sessions.indexOf(session)
                val channel = session.directChannel
                // Connection state and quality are read on the calling thread; only the string
                // building runs on the executor.
                val connectionState = channel.connectionState
                val videoBitrate = session.videoQualityManager.currentQuality
                channel.executor.execute {
                    sessionStats[index] = "$connectionState, $videoBitrate"
                    if (collectedCount.incrementAndGet() == sessions.size) {
                        onStatsCollected(sessionStats.joinToString("\n"))
                    }
                }
            }
            visibility = View.VISIBLE
        } else {
            visibility = View.GONE
        }
        webRtcInfo.visibility = visibility
        // The next run is always scheduled, even when the overlay is hidden, so switching the
        // debug setting on takes effect within a second.
        binding.webRtcInfo.postDelayed({ updateVideoCodecFps() }, 1000L)
    }

    /**
     * Shows the lullaby indicator. The loop mark appears only when looping is enabled and the
     * player is not in single-track mode.
     */
    private fun updateBottomBarLullabyIndicator(player: StationLullabyPlayer) {
        binding.lullabyIndicator.visibility = View.VISIBLE
        binding.lullabyIndicator.setIsLooped(player.getSettings().isLoopEnabled() && !player.isSingleTrackMode())
    }

    /**
     * Display pop up menu for switching avatar
     */
    fun showAvatarMenu() {
        // Only one popup is open at a time; the previous one is dismissed before a new one is
        // built.
        menuPopup?.dismiss()

        val avatarList = avatarsManager.getAvatars()

        val monitoringMenuBuilder = MyDroppyMenuPopup.MyBuilder(requireActivity(), binding.avatarSpinnerLayout)
        // Menu item ids are avatar ids converted to Int. A click sets the first avatar whose
        // converted id matches, and an unknown id is ignored.
        monitoringMenuBuilder.onItemClick = { menuId: Int, _: BasicMenuItem ->
            avatarList.firstOrNull { it.getId().toInt() == menuId }?.let {
                viewModel.babyStation.settings.setAvatar(it)
            }
            Unit
        }
        monitoringMenuBuilder.anchorDirection = MyDroppyMenuPopup.AnchorDirection.TOP_CENTER
        // The popup is anchored top-centre on the title with a 4 dp vertical offset and no
        // horizontal offset.
        val dp4 = AndroidUtils.dpToPx(4f)
        monitoringMenuBuilder.xOffset = 0
        monitoringMenuBuilder.yOffset = dp4
        for (avatar in avatarList) {
            monitoringMenuBuilder.addAvatarItem(avatar.getId().toInt(), avatar)
        }
        menuPopup = monitoringMenuBuilder.build().apply {
            setDisplayMode(PSDisplayMode.VIDEO)
            show()
        }
    }

    /**
     * No native handle is provided for this platform.
     */
    override fun getNativeHandle(): Any? = null

    override fun onDestroy() {
        super.onDestroy()
        // The camera manager lives as long as the fragment instance, not its view, so it is
        // released here rather than in onDestroyView.
        cameraManager?.release()
    }

    /**
     * Builds the station menu under the given anchor. Item ids come from the companion constants
     * and are matched again in onItemClick.
     */
    fun showMenu(v: View) {
        menuPopup?.dismiss()

        val upMenuBuilder = MyDroppyMenuPopup.MyBuilder(requireActivity(), v)
        upMenuBuilder.addItem(
            getString(R.string.noise_sensitivity_title),
            ACTION_NOISE_SENSITIVITY, R.drawable.ic_settings_noise_sensitivity
        )
        upMenuBuilder.addItem(
            getString(R.string.motion_detection_title),
            ACTION_MOTION_DETECTION, R.drawable.ic_settings_motion_detection
        )
        upMenuBuilder.addItem(
            getString(R.string.my_dog_title),
            ACTION_EDIT_AVATARS, R.drawable.ic_settings_avatars
        )
        upMenuBuilder.addSeparator()
        // Lullaby and night light entries appear only in builds with the isBibino flag. Scheduled
        // start depends on the monitors configuration, and logout only appears in builds with the
        // isBetterspace flag.
        if (BuildConfig.isBibino) {
            upMenuBuilder.addItem(
                getString(R.string.lullabies_title),
                ACTION_LULLABY, R.drawable.ic_action_lullaby
            )
        }
        upMenuBuilder.addItem(
            getString(R.string.button_dim_screen),
            ACTION_DIM_SCREEN, R.drawable.ic_action_dim
        )
        if (BuildConfig.isBibino) {
            upMenuBuilder.addItem(
                getString(R.string.night_light_title),
                ACTION_NIGHT_LIGHT, R.drawable.ic_action_night_light
            )
        }
        if (MonitorsConfiguration.getInstance().isScheduledStartEnabled) {
            upMenuBuilder.addItem(
                getString(R.string.scheduled_start_title),
                ACTION_SCHEDULED_START, R.drawable.ic_lullaby_clock
            )
        }
        if (BuildConfig.isBetterspace) {
            upMenuBuilder.addSeparator()
            upMenuBuilder.addItem(
                getString(R.string.button_logout),
                ACTION_LOGOUT, R.drawable.ic_my_account_logout
            )
        }
        // Each menu id leads to one action: a station call, a child dialog, logout, or navigation
        // to another destination.
        upMenuBuilder.onItemClick = { menuId: Int, _: BasicMenuItem ->
            when (menuId) {
                ACTION_DIM_SCREEN -> {
                    viewModel.babyStation.cameraAndDisplay.requestScreenDim()
                }

                ACTION_NOISE_SENSITIVITY -> {
                    NoiseSensitivityDialogFragment()
                        .show(childFragmentManager, "dialog_noise_sensitivity")
                }

                ACTION_MOTION_DETECTION -> {
                    MotionDetectionSetupPopupDialogFragment()
                        .show(childFragmentManager, "MotionDetectionSetupPopupDialogFragment")
                }

                ACTION_LOGOUT -> {
                    requireActivity().logout()
                }

                ACTION_LULLABY -> {
                    // Navigation happens only while this fragment is the current destination,
                    // because navigating with an action from another destination throws.
                    if (findNavController().currentDestination?.id == R.id.babyStationFragment) {
                        findNavController().navigate(
                            BabyStationFragmentDirections.actionBabyStationFragmentToBSLullabyPlayerFragment()
                        )
                    }
                }

                ACTION_NIGHT_LIGHT -> {
                    // An existing night light dialog is found by its tag so a second tap does not
                    // create a duplicate.
                    val nightLightFragment = childFragmentManager
                        .findFragmentByTag("fragment_night_light") as? NightLightFragment
                        ?: NightLightFragment()

                    // An existing night light fragment is reused, and it is shown only if
                    // nightLightFragment.isAdded is false.
                    if (!nightLightFragment.isAdded) {
                        nightLightFragment.show(childFragmentManager, "fragment_night_light")
                    }
                }

                ACTION_SCHEDULED_START -> {
                    // Resetting this flag makes onStart run the scheduled-start check again after
                    // the user returns from the schedule settings.
                    viewModel.isScheduledStartHandled = false

                    navigateSafe(
                        BabyStationFragmentDirections.actionBabyStationFragmentToScheduleSettingsFragment(),
                        null
                    )
                }

                ACTION_EDIT_AVATARS -> {
                    navigateSafe(
                        BabyStationFragmentDirections.actionBabyStationFragmentToAvatarEditFragment(),
                        null
                    )
                }
            }
            Unit
        }
        // The waiting-state menu button gets extra 12 dp and 4 dp offsets; the monitoring button
        // uses the builder defaults.
        upMenuBuilder.setMinWidth(AndroidUtils.dpToPx(112f))

        if (v == binding.btnMenuWaiting) {
            upMenuBuilder.xOffset = AndroidUtils.dpToPx(12f)
            upMenuBuilder.yOffset = AndroidUtils.dpToPx(4f)
        }

        menuPopup = upMenuBuilder.build().apply {
            setDisplayMode(PSDisplayMode.VIDEO)
            show()
        }
    }

    override fun onParentStationReady(controller: ParentStationLullabyPlayerController) {
        // Once a parent station takes over lullaby control, this screen hides its own indicator.
        binding.lullabyIndicator.visibility = View.GONE
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // The isInitialized check covers a view destroyed before onViewCreated assigned the field.
        // dismissAllowingStateLoss is used because the state may already be saved at this point.
        if (::dimScreenFragment.isInitialized && dimScreenFragment.isAdded) {
            dimScreenFragment.dismissAllowingStateLoss()
        }
    }

    /**
     * Shows the loader and starts the camera. When the camera can't be used,
     * the callback gets false right away.
     */
    fun initAndStartCameraPreview(snapshotSavedCallback: BoolCallback?) {
        // The camera can be opened only with CAMERA permission granted and at least one available
        // camera. Otherwise the callback gets false at once and the loader is not shown.
        val isNotAbleToOpenCamera =
            !(ContextCompat.checkSelfPermission(Core.appContext, Manifest.permission.CAMERA) ==
                    PackageManager.PERMISSION_GRANTED &&
                    MyCameraManager.availableCameras.size > 0)

        if (isNotAbleToOpenCamera) {
            snapshotSavedCallback?.onResult(false)
        } else {
            displayBeforeFullscreenLoader()

            // After 10,000 ms without a start result the timeout runnable shows the "not
            // available" box.
            view?.postDelayed(previewTimeoutRunnable, 10000L)

            // The start result can arrive on another thread. UI changes are posted to the UI
            // thread, where the timeout is cancelled first so it cannot replace the outcome shown.
            cameraManager?.start(BoolCallback { success ->
                activity?.runOnUiThread {
                    view?.removeCallbacks(previewTimeoutRunnable)
                    if (success) {
                        enterBabyStationUI()
                    } else {
                        displayCameraNotAvailableBox()
                    }
                }
                // The caller's callback runs on the result thread, not inside the posted block, so
                // it may run before the UI has switched.
                snapshotSavedCallback?.onResult(success)
            })
        }
    }

    override fun onPlaybackStopped(player: StationLullabyPlayer) {
        // Stopped playback hides the indicator.
        binding.lullabyIndicator.visibility = View.GONE
    }

    /**
     * Stops active monitoring on user request. It notifies each connected parent with a push
     * notification and asks the station to stop all connected sessions.
     */
    fun handleStopButton() {
        if (isStopping) {
            return
        }
        // Only active monitoring can be stopped; in every other state, and during a stop already
        // in progress, the call does nothing.
        if (viewModel.babyStation.monitoringState !== BabyStationMonitoringState.ACTIVE_MONITORING_RUNNING) {
            return
        }

        // The stop button is replaced by a progress bar. setupBottomBarLayoutsView and
        // setupWaitingViewForNoActiveMonitoring hide that bar again when the station reports the
        // new state.
        with(binding) {
            stopProgressBar.visibility = View.VISIBLE
            btnStop.visibility = View.INVISIBLE
        }
        isStopping = true

        val babyStation = viewModel.babyStation
        // isStopping is cleared on the UI thread when stopAllSessions completes, which allows a
        // later stop again.
        val onStopped: () -> Unit = {
            activity?.runOnUiThread { isStopping = false }
        }
        BabyStation.LOGGER.info("Stop initiated from BS UI.")
        // The monitoring id goes into the notification's custom data so parents can match it to
        // their session.
        val customData = ImmutableMap.of<String, Any>("monitoringId", babyStation.monitoringId)
        val alert = JSONObject()
        try {
            alert.put("loc-key", "parentStation.monitoringStopped.message")
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        // The aps payload carries the localisation key and content-available set to 1, and the
        // JSON payload carries the same "monitoringStopped" type with the custom data.
        val notification = InMonitoringPushNotifications.buildPushNotification(
            InMonitoringPushNotifications.buildApsPayload(
                "monitoringStopped",
                alert,
                false,
                null,
                ImmutableMap.of("content-available", 1)
            ),
            InMonitoringPushNotifications.buildJsonPayload("monitoringStopped", customData),
            ""
        )
        // The same notification object is sent to every connected session's remote JID before the
        // sessions are stopped.
        babyStation.forEachConnectedSession { session -> InMonitoringPushNotifications.sendPushNotification(session.remoteJid, notification) }
        // The sessions to stop come from a copy of the connected stations, and the reason is a
        // user stop.
        babyStation.stopAllSessions(
            babyStation.copyOfConnectedStations,
            PbComm.StopFromBSRpcReasonCode.STOP_REASON_USER_STOP
        ) { onStopped() }
    }

    override fun getVideoQuality(): WebRtcVideoQuality {
        // This platform always asks for high WebRTC video quality.
        return WebRtcVideoQuality.HIGH
    }

    /**
     * Switches the bottom bar to the monitoring layout and refreshes buttons, the dim overlay
     * info, the title and the timer. With isInit true the switch is animated; onResume passes
     * false for an instant change.
     */
    private fun setupBottomBarLayoutsView(isInit: Boolean) {
        menuPopup?.let {
            it.dismiss()
            menuPopup = null
        }

        val bottomBar = binding.bottomBar
        // The layout change runs only on the first switch into MODE_MONITORING; later calls only
        // refresh the data below.
        if (bottomBar.mode != BSBottomBarView.Mode.MODE_MONITORING) {
            bottomBar.mode = BSBottomBarView.Mode.MODE_MONITORING
            val height = bottomBar.measuredHeight.toFloat()
            val bottomBarBinding = bottomBar.binding
            bottomBarBinding.monitoringLayout.translationY = height
            val monitoringLayout = bottomBarBinding.monitoringLayout
            monitoringLayout.visibility = View.VISIBLE
            val waitingLayout = bottomBarBinding.waitingLayout
            // Animated path: the waiting layout slides down by the bar's measured height over 300
            // ms, is hidden, and then the monitoring layout slides up from that height to 0 over
            // another 300 ms.
            if (isInit) {
                waitingLayout.animate()
                    .translationY(height)
                    .setInterpolator(AccelerateDecelerateInterpolator())
                    .setDuration(300L)
                    .withEndAction {
                        waitingLayout.visibility = View.GONE
                        monitoringLayout.animate().translationY(0f).setDuration(300L)
                    }
            } else {
                waitingLayout.visibility = View.GONE
                waitingLayout.translationY = height
                monitoringLayout.translationY = 0f
            }
        }

        val babyStation = viewModel.babyStation
        // The bottom bar shows the latest stop time among scheduler tasks. Tasks without a stop
        // time are skipped. For example, tasks stopping at 1,000 and 5,000 give 5,000. A disabled
        // scheduler, or no task with a stop time, gives null.
        val schedulerStopTime: Long? = if (babyStation.schedulerSettings.enabled) {
            babyStation.scheduler.getTasks().stream()
                .map { it.getStopTime() }
                .filter { it != null }
                .max(Comparator.naturalOrder<Long>())
                .orElse(null)
        } else {
            null
        }
        binding.bottomBar.setSchedulerStopTime(schedulerStopTime)

        // The waiting menu and back button become invisible rather than gone, so the layout keeps
        // their space.
        with(binding) {
            btnMenuWaiting.visibility = View.INVISIBLE
            btnBack.visibility = View.INVISIBLE
            btnMenuMonitoring.visibility = View.VISIBLE
            btnStop.visibility = View.VISIBLE
            stopProgressBar.visibility = View.GONE
        }

        // The dim overlay is told monitoring is running and gets no scheduled start time.
        dimScreenFragment.isMonitoring = true
        dimScreenFragment.scheduledStartTime = null
        dimScreenFragment.updateMonitoringInfo()

        // Screenshot mode sets the title and timer itself with sample values.
        if (!BuildConfig.isInScreenshotMode) {
            updateTitleBox(viewModel.babyStation.settings.getAvatar())
            updateTimerLabel(viewModel.babyStation.getMonitoringDuration())
        }
    }

    /**
     * Shows how long monitoring has been running in the bottom bar
     *
     * @param time amount of time counted in milliseconds
     */
    fun updateTimerLabel(time: Long) {
        // Works in milliseconds and rounds only short durations. For example, 10,000 shows
        // "monitoring started"; 20,000 is shown as 15,000; 45,000 is shown as 30,000; and 90,000
        // is formatted unchanged.
        var converterTime = time

        // under a minute the time is rounded to 30 s, under 30 s to 15 s
        if (time < 60000) {
            converterTime = 30000
            if (time < 30000) converterTime = 15000
        }

        val formattedTime = timeFormatter.formatDuration(converterTime, true)

        // under 15 seconds only "monitoring started" is shown
        val text =
            if (time < 15000)
                getString(R.string.bs_monitoring_started)
            else
                getString(
                    R.string.bs_monitoring_for_title,
                    formattedTime
                )

        binding.bottomBar.setMonitoringTime(text)
    }

    /**
     * Shows the waiting layout while no monitoring is active. It passes the scheduled start time
     * to both the bottom bar and the dim overlay, and swaps the stop and monitoring menu buttons
     * for the waiting menu and back button.
     */
    private fun setupWaitingViewForNoActiveMonitoring() {
        menuPopup?.let {
            it.dismiss(); menuPopup = null
        }

        val bottomBar = binding.bottomBar
        bottomBar.setWaitingMode(false)
        binding.bottomBar.setSchedulerStartTime(viewModel.babyStation.getScheduledStartTime())
        binding.btnMenuWaiting.visibility = View.VISIBLE

        // Builds with the isBetterspace flag leave through finishAffinity on back press, so the
        // back button is not shown there.
        if (BuildConfig.isBetterspace) {
            binding.btnBack.visibility = View.GONE
        } else {
            binding.btnBack.visibility = View.VISIBLE
        }

        binding.btnMenuMonitoring.visibility = View.INVISIBLE
        binding.btnStop.visibility = View.INVISIBLE
        binding.stopProgressBar.visibility = View.GONE

        dimScreenFragment.isMonitoring = false
        dimScreenFragment.scheduledStartTime = viewModel.babyStation.getScheduledStartTime()
        dimScreenFragment.updateMonitoringInfo()
    }

    /**
     * Undoes the hooks attached in onResume, so the station stops calling this fragment as its
     * camera and display platform while paused.
     */
    override fun onPause() {
        super.onPause()

        if (BuildConfig.isInScreenshotMode) {
            return
        }
        if (!Stations.BabyStation.isReady()) {
            return
        }

        // After the platform is cleared, the current low-light mode is dispatched again, as long
        // as the station camera manager is not released.
        if (!isPlayingLullaby && Stations.BabyStation.isReady()) {
            val cameraAndDisplay = viewModel.babyStation.cameraAndDisplay
            val stationCameraManager = cameraAndDisplay.stationCameraManager
            stationCameraManager.platformInbound.set(null)
            if (!stationCameraManager.isReleased) {
                stationCameraManager.platformInbound.dispatch { platform ->
                    platform.setLowLightMode(stationCameraManager.getLowLightMode())
                }
            }
            cameraAndDisplay.displayPlatform.set(null)
        }

        // The remote video and lullaby listeners are added again in onResume.
        viewModel.remoteVideoSession?.removeVideoListener(remoteVideoListener)

        viewModel.babyStation.lullabyPlayer?.removeListener(this)
    }

    /**
     * The title opens the avatar menu only when more than one avatar exists. With a null avatar
     * the default station title is shown and the image is hidden.
     */
    fun updateTitleBox(avatar: DbAvatar?) {
        if (avatarsManager.getAvatars().size > 1) {
            binding.avatarSpinnerLayout.setOnClickListener(this)
            binding.avatarSpinnerIcon.visibility = View.VISIBLE
        } else {
            binding.avatarSpinnerLayout.setOnClickListener(null)
            binding.avatarSpinnerIcon.visibility = View.GONE
        }

        if (avatar == null) {
            binding.avatarImg.visibility = View.GONE
            binding.avatarName.text = getString(R.string.baby_station_title)
        } else {
            binding.avatarName.text = avatar.getName()
            binding.avatarImg.visibility = View.VISIBLE
            binding.avatarImg.setAvatar(avatar)
        }
    }

    /**
     * Camera list changes need no UI update here.
     */
    fun onCamerasChanged() {
    }

    /**
     * Shows the connected parent devices: a count for two or more sessions and the remote device
     * name for exactly one. With none, the previous text stays. Screenshot mode uses a fixed
     * sample name.
     */
    fun updateConnectionStatus() {
        if (BuildConfig.isInScreenshotMode) {
            binding.bottomBar.setDevices(
                getString(R.string.bs_connected_to_parent, "Samsung Galaxy S10")
            )
        } else {
            val sessions = viewModel.babyStation.copyOfConnectedStations

            if (sessions.size > 1) {
                binding.bottomBar.setDevices(
                    getString(R.string.bs_connected_to_many, sessions.size)
                )
            } else if (sessions.size == 1) {
                binding.bottomBar.setDevices(
                    getString(
                        R.string.bs_connected_to_parent,
                        sessions.first().getRemoteDevice().name
                    )
                )
            }
        }
    }

    /**
     * Attaches this fragment as the station's camera and display platform and rebuilds the UI from
     * the current station state.
     */
    override fun onResume() {
        super.onResume()

        // Screenshot mode shows fixed sample data
        if (BuildConfig.isInScreenshotMode) {
            // Screenshot mode fills the screen with fixed sample values, such as a 1,560,000 ms
            // timer and a 0.375 noise level, and shows the preview controls without a camera.
            binding.screenshotBackground.visibility = View.VISIBLE
            setupBottomBarLayoutsView(false)
            updateTitleBox(AvatarsDao().getAvatar("avatar1"))
            updateTimerLabel(1560000L)
            updateConnectionStatus()
            binding.bottomBar.setNoiseMeter(0.375)
            binding.btnMotionDetection.visibility = View.GONE
            binding.motionDetectionImage.visibility = View.GONE
            binding.motionDetectionWarningImage.visibility = View.GONE

            enterBabyStationUI()
            return
        }

        // The platform is attached first, so the dispatches below reach this fragment.
        with(viewModel.babyStation.cameraAndDisplay) {
            stationCameraManager.platformInbound.set(this@BabyStationFragment)
            // The camera info the station queued before a platform was attached is fetched now.
            if (!stationCameraManager.isStarted) stationCameraManager.platformInbound.dispatch { CameraInfoCallback(stationCameraManager, 2).call(it) }
            if (!stationCameraManager.isReleased) {
                stationCameraManager.platformInbound.dispatch { platform ->
                    platform.setLowLightMode(stationCameraManager.getLowLightMode())
                }
            }
            displayPlatform.set(this@BabyStationFragment)
        }

        // The dim timer paused in onStop starts counting again.
        viewModel.babyStation.cameraAndDisplay.resumeDimTimer()

        updateTitleBox(viewModel.babyStation.settings.getAvatar())

        // No layout animation here; only station state changes that arrive through guiListener
        // animate the switch to monitoring.
        when (viewModel.babyStation.monitoringState) {
            BabyStationMonitoringState.NO_ACTIVE_MONITORING -> {
                setupWaitingViewForNoActiveMonitoring()
            }

            else -> {
                setupBottomBarLayoutsView(false)
                updateConnectionStatus()
            }
        }

        // Motion views are hidden at first and recomputed 500 ms later from the detector's state,
        // once the camera may have started.
        hideMotionDetectionViews()

        viewModel.remoteVideoSession?.let {
            it.addRemoteVideoListener(remoteVideoListener)
        }

        // The lullaby indicator is synced with the player's current state, because changes made
        // while paused were not received.
        viewModel.babyStation.lullabyPlayer
            ?.let { player ->
                player.addListener(this)

                if (player.isPlaying()) {
                    updateBottomBarLullabyIndicator(player)
                } else {
                    binding.lullabyIndicator.visibility = View.GONE
                }
            }

        // Starts the once-per-second debug stats loop when the debug setting is on.
        if (debugSettings.getBool("webRtcInfoEnabled")) {
            updateVideoCodecFps()
        }

        view?.postDelayed({
            updateMotionDetectionStatus(viewModel.babyStation.motionDetector.getState())
        }, 500L)
    }

    /**
     * guiListener switches between the waiting and monitoring layouts on the UI thread, with the
     * animated path, each time onConnectionsStateChanged fires. The fragment becomes the station's
     * single listener; onStop and exitBabyStationUI clear it again.
     */
    private fun addBabyStationListener() {
        guiListener = {
            activity?.runOnUiThread {
                if (viewModel.babyStation.monitoringState == BabyStationMonitoringState.NO_ACTIVE_MONITORING) {
                    setupWaitingViewForNoActiveMonitoring()
                } else {
                    setupBottomBarLayoutsView(true)
                    updateConnectionStatus()
                }
            }
        }
        viewModel.babyStation.babyStationListeners.set(this)
    }

    /**
     * Chooses the loader or the "not available" box before the camera starts, registers the
     * station and settings listeners, restores the dim overlay, and handles a pending scheduled
     * start once per view model.
     */
    override fun onStart() {
        super.onStart()

        if (BuildConfig.isInScreenshotMode) {
            return
        }

        // Same availability test as in initAndStartCameraPreview: CAMERA permission plus at least
        // one camera.
        val isCameraAvailable =
            ContextCompat.checkSelfPermission(Core.appContext, Manifest.permission.CAMERA) ==
                    PackageManager.PERMISSION_GRANTED &&
                    MyCameraManager.availableCameras.size > 0

        if (!isCameraAvailable) {
            displayCameraNotAvailableBox()
        } else {
            displayBeforeFullscreenLoader()
        }

        addBabyStationListener()

        viewModel.babyStation.settings.addListener(this)

        // When the overlay survived a stop, the idle timer decides its state. With the deadline
        // 5,000 ms ahead it returns to DIM_WILL_START. With the deadline passed, or no deadline,
        // it goes straight to dimmed.
        if (dimScreenFragment.isAdded) {
            val idleTimer = viewModel.babyStation.cameraAndDisplay.idleTimer
            val millisUntilFinished =
                idleTimer.deadline?.let {
                    it - System.currentTimeMillis()
                }

            if (millisUntilFinished != null && millisUntilFinished > 0) {
                dimScreenFragment.dimState = DimScreenFragment.DimState.DIM_WILL_START
                dimScreenFragment.updateDimState()
            } else {
                setScreenDimmed()
            }
        }

        // Runs once until the flag is reset by exitBabyStationUI or by choosing scheduled start in
        // the menu.
        if (!viewModel.isScheduledStartHandled) {
            val babyStation = viewModel.babyStation

            // With no active monitoring and a task scheduled for later, the user is asked whether
            // to start now. Confirming starts every task that reports isStartScheduledForNow.
            if (
                babyStation.monitoringState === BabyStationMonitoringState.NO_ACTIVE_MONITORING &&
                babyStation.scheduler.getTasks().stream().anyMatch {
                    it.isStartScheduledForLater()
                }
            ) {
                CommonDialog.showQuestion(
                    requireActivity(),
                    getString(R.string.scheduled_start_now_dialog_title),
                    getString(R.string.scheduled_start_now_dialog_message),
                    getString(R.string.button_start_monitoring),
                    getString(R.string.button_not_now),
                    {
                        viewModel.babyStation.scheduler.getTasks().stream().filter {
                            it.isStartScheduledForNow()
                        }.forEach {
                            it.startNow()
                        }
                    },
                    imageId = R.drawable.ic_clock_circled
                )
            } else if (
                viewModel.babyStation.schedulerSettings.enabled &&
                !viewModel.babyStation.scheduler.getTasks().stream().anyMatch {
                    it.isStartScheduledForLater()
                }
            ) {
                // An enabled scheduler with no start scheduled for later leads to a stop request.
                // handleStopButton does nothing unless active monitoring is running.
                handleStopButton()
            }

            viewModel.isScheduledStartHandled = true
        }

        // The debug motion text is updated here and cleared in onStop.
        if (debugSettings.isDebugFeaturesEnabled()) {
            DebugFeaturesService.updateMotionText(viewModel.babyStation.motionDetector.getState())
        }
    }

    /**
     * Stops everything tied to visibility. Pending view callbacks, such as the preview timeout,
     * the debug stats loop and the delayed motion update, are dropped, and the camera is stopped.
     */
    override fun onStop() {
        super.onStop()

        if (BuildConfig.isInScreenshotMode) {
            return
        }

        view?.handler?.removeCallbacksAndMessages(null)

        // Station listeners are detached only when the station is ready and the exit path has not
        // already detached them.
        if (!isPlayingLullaby && Stations.BabyStation.isReady()) {
            val babyStation = viewModel.babyStation
            babyStation.cameraAndDisplay.pauseDimTimer()
            babyStation.settings.listeners.remove(this)
            babyStation.babyStationListeners.set(null)
        }

        cameraManager?.stop()
        menuPopup?.dismiss()

        if (debugSettings.isDebugFeaturesEnabled()) {
            DebugFeaturesService.updateMotionText(null)
        }
    }

    private fun registerViewModelObservers() {
        // Both observers use viewLifecycleOwner, so they end with the view. A recreated view
        // registers them again and receives the latest values.
        viewModel.flashlightState.observe(viewLifecycleOwner) { state ->
            if (state.isEnabled) {
                enableSystemTorch(state.brightness)
            } else {
                disableSystemTorch()
            }
        }
        // A null value counts as not visible.
        viewModel.isRemoteVideoVisible.observe(viewLifecycleOwner) { isVisible ->
            binding.seeMeVideo.visibility = if (isVisible == true) View.VISIBLE else View.GONE
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        registerViewModelObservers()

        // The screen stays on while the station view is shown; dimming is done by the overlay, not
        // by the system.
        view.keepScreenOn = true
        view.post {
            view.requestApplyInsets()
        }

        // All buttons share onClick, which dispatches on the view id.
        with(binding) {
            btnStop.setOnClickListener(this@BabyStationFragment)
            btnBack.setOnClickListener(this@BabyStationFragment)
            btnMenuWaiting.setOnClickListener(this@BabyStationFragment)
            btnMenuMonitoring.setOnClickListener(this@BabyStationFragment)
            btnSwitchCamera.setOnClickListener(this@BabyStationFragment)
            btnZoomLevel.setOnClickListener(this@BabyStationFragment)
            btnMotionDetection.setOnClickListener(this@BabyStationFragment)
            mainLayout.setOnClickListener(this@BabyStationFragment)
        }

        // Screenshot mode only needs a dim fragment instance, so the field is initialized before
        // returning.
        if (BuildConfig.isInScreenshotMode) {
            dimScreenFragment = DimScreenFragment()
            return
        }

        // The remote video renderer shares the EGL context also passed to the camera manager.
        val sharedEglContext = Singletons.eglBase.eglBaseContext
        binding.seeMeVideo.apply {
            initRenderer(sharedEglContext)
            // Stopping the "see me" video tells station listeners, stops it in the station,
            // detaches the frame listener and hides the view.
            this.binding.stopButton.setOnClickListener {
                val babyStation = viewModel.babyStation
                babyStation.notifyListeners { listener -> listener.onRemoteVideoStopped() }
                babyStation.cameraAndDisplay.stopSeeMeVideo()
                viewModel.remoteVideoSession?.removeVideoListener(remoteVideoListener)
                viewModel.isRemoteVideoVisible.postValue(false)
            }
        }

        // The low-volume warning is shown at most once per view model, until exitBabyStationUI
        // resets the flag.
        if (
            AudioVolumeHelper.isVolumeLow(0, 0.5f) &&
            !viewModel.isVolumeWarningShown
        ) {
            binding.volumeWarning.show()
            viewModel.isVolumeWarningShown = true
        }

        // Tapping the lullaby indicator opens the player, with the same current-destination check
        // as the menu.
        with(binding.lullabyIndicator) {
            setDisplayMode(PSDisplayMode.VIDEO)
            setOnClickListener {
                if (findNavController().currentDestination?.id == R.id.babyStationFragment) {
                    findNavController().navigate(
                        BabyStationFragmentDirections.actionBabyStationFragmentToBSLullabyPlayerFragment()
                    )
                }
            }
        }

        // After recreation the dim dialog may already be registered under "fragment_dim", so that
        // instance is reused instead of adding a second one.
        dimScreenFragment =
            childFragmentManager.findFragmentByTag("fragment_dim") as? DimScreenFragment
                ?: DimScreenFragment()
    }

    /**
     * Marks the camera as not in use, which stops frames from reaching motion detection, and turns
     * the flashlight off. It stops capture and completes the callback before posting the loader to
     * the UI thread.
     */
    override fun stopCamera(callback: SimpleCallback?) {
        viewModel.isCameraInUse.postValue(false)
        viewModel.flashlightState.postValue(FlashlightState(false, 1.0f))
        cameraManager?.stop()

        // The callback, when the station gives one, is completed before the loader is posted to
        // the UI thread.
        callback?.onComplete()
        activity?.runOnUiThread { displayBeforeFullscreenLoader() }
    }

    override fun takePhoto(callback: PhotoAssetCallback) {
        // Forwards the snapshot request and hands the resulting asset to the station's callback
        // unchanged.
        cameraManager?.takeSnapshot { photoAsset ->
            callback.onPhotoAsset(photoAsset)
        }
    }

    /**
     * Nothing needs doing when the station's lullaby player is ready.
     */
    override fun onBabyStationReady(player: BabyStationLullabyPlayer) {
    }

    override fun dimScreen() {
        // Pending transactions are run first so isAdded reflects a show that was still queued.
        childFragmentManager.executePendingTransactions()

        // The dim fragment is shown only if dimScreenFragment.isAdded is false, so it is never added
        // twice.
        if (!dimScreenFragment.isAdded) {
            dimScreenFragment.show(
                childFragmentManager,
                "fragment_dim"
            )
        }

        // The dimmed state is applied and preview drawing stops; undimScreen reverses both.
        setScreenDimmed()

        isFirstStart = false
    }

    /**
     * Taps are ignored unless the fragment is resumed. Each tap other than during exit counts as
     * user interaction for the station's dim timer before the tapped view is handled.
     */
    override fun onClick(view: View) {
        if (!isResumed) {
            return
        }

        if (!isPlayingLullaby) {
            viewModel.babyStation.cameraAndDisplay.onUserInteraction()
        }

        when (view.id) {
            R.id.avatarSpinnerLayout -> {
                showAvatarMenu()
            }

            R.id.btnBack -> {
                CrashlyticsLogger.log("btnBack")
                exitBabyStationUI()
            }

            R.id.btnMenuMonitoring -> {
                showMenu(binding.btnMenuMonitoring)
            }

            R.id.btnMenuWaiting -> {
                showMenu(binding.btnMenuWaiting)
            }

            R.id.btnMotionDetection -> {
                // Without interruptions the info popup opens. Otherwise the error popup shows a
                // single interruption picked in a fixed order: lying device first, then flashlight
                // active, then low camera exposure, and a generic "unknown" value for anything
                // else.
                if (viewModel.babyStation.motionDetector.getState().interruptions.isEmpty()) {
                    MotionDetectionInfoPopupDialogFragment()
                        .show(childFragmentManager, "MotionDetectionInfoPopupDialogFragment")
                } else {
                    val interruptions = viewModel.babyStation.motionDetector.getState().interruptions
                    val interruption = when {
                        interruptions.contains(CameraMotionDetectorInterruption.LYING_DEVICE) ->
                            CameraMotionDetectorInterruption.LYING_DEVICE

                        interruptions.contains(CameraMotionDetectorInterruption.FLASHLIGHT_ACTIVE) ->
                            CameraMotionDetectorInterruption.FLASHLIGHT_ACTIVE

                        interruptions.contains(CameraMotionDetectorInterruption.LOW_CAMERA_EXPOSURE) ->
                            CameraMotionDetectorInterruption.LOW_CAMERA_EXPOSURE

                        else -> CameraMotionDetectorInterruption("unknown", "Unknown", false)
                    }
                    MotionDetectionErrorPopupDialogFragment.createForInterruption(interruption)
                        .show(childFragmentManager, "MotionDetectionErrorPopupDialogFragment")
                }
            }

            R.id.btnStop -> {
                confirmStopBurstDialog()
            }

            R.id.btnSwitchCamera, R.id.btnZoomLevel -> {
                // A visible progress bar means a camera change is still in flight, so further
                // switch or zoom taps are ignored. enterBabyStationUI hides both bars when the
                // change finishes.
                if (binding.switchCameraProgressBar.visibility == View.VISIBLE ||
                    binding.zoomProgressBar.visibility == View.VISIBLE
                ) {
                    return
                }

                // Both paths redraw the camera UI once the change finishes, whatever its result.
                val cameraChangedCallback = BabyStationGuiChangeCameraCallback { _, _ ->
                    activity?.runOnUiThread { enterBabyStationUI() }
                }

                if (view.id == R.id.btnSwitchCamera) {
                    with(binding) {
                        btnSwitchCamera.visibility = View.GONE
                        btnZoomLevel.visibility = View.GONE
                        zoomLevelLabel.visibility = View.GONE
                        switchCameraProgressBar.visibility = View.VISIBLE
                        zoomProgressBar.visibility = View.GONE
                    }
                    val stationCameraManager = viewModel.babyStation.cameraAndDisplay.stationCameraManager
                    // The next id comes from getNextCameraId with true. The change goes through
                    // the station's platform dispatch, which leads back to changeCamera on the
                    // attached platform.
                    val nextCameraId = stationCameraManager.getNextCameraId(true)
                    stationCameraManager.platformInbound.dispatch { platform ->
                        platform.changeCamera(nextCameraId, cameraChangedCallback)
                    }
                } else {
                    with(binding) {
                        btnZoomLevel.visibility = View.GONE
                        zoomLevelLabel.visibility = View.GONE
                        switchCameraProgressBar.visibility = View.GONE
                        zoomProgressBar.visibility = View.VISIBLE
                    }
                    val stationCameraManager = viewModel.babyStation.cameraAndDisplay.stationCameraManager
                    // Same flow as the switch button, but getNextCameraId is called with false and
                    // only the zoom progress bar is shown.
                    val nextCameraId = stationCameraManager.getNextCameraId(false)
                    stationCameraManager.platformInbound.dispatch { platform ->
                        platform.changeCamera(nextCameraId, cameraChangedCallback)
                    }
                }
            }

            R.id.mainLayout -> {
                // Screen taps go to the station only when it is ready.
                if (Stations.BabyStation.isReady()) {
                    viewModel.babyStation.cameraAndDisplay.onScreenTapped()
                }
            }
        }
    }

    override fun onPlaybackFailed(player: StationLullabyPlayer, e: Exception) {
    }

    /**
     * Any torch is turned off before the camera changes. The callback receives the result together
     * with whether the camera is now front-facing, and the UI is redrawn on the UI thread.
     */
    override fun changeCamera(
        cameraId: String,
        callback: BabyStationGuiChangeCameraCallback
    ) {
        disableSystemTorch()

        val switchCallback = BoolCallback { success ->
            activity?.runOnUiThread { enterBabyStationUI() }
            callback.onCameraChanged(success, cameraManager?.isFrontCamera() == true)
        }

        cameraManager?.run {
            // Asking for the current camera succeeds at once without touching the capturer.
            if (cameraId == currentCamera?.id) {
                switchCallback.onResult(true)
            } else {
                val switchHandler = object : CameraVideoCapturer.CameraSwitchHandler {
                    override fun onCameraSwitchDone(isFrontCamera: Boolean) {
                        switchCallback.onResult(true)
                    }

                    override fun onCameraSwitchError(errorDescription: String) {
                        switchCallback.onResult(false)
                    }
                }

                val cameraInfo = CameraId.parse(cameraId)
                // A different logical camera needs the capture restarted. Another camera within
                // the same logical camera is switched on the running capturer.
                val shouldChangeLogicalCamera =
                    !cameraInfo.isMatchingLogicalCamera(currentCamera?.id.toString())

                // Changes happen only while the manager is STARTED. The state check and field
                // updates share the lock used by the torch methods.
                synchronized(lock) {
                    if (state == MyCameraManager.CameraState.STARTED) {
                        if (shouldChangeLogicalCamera) {
                            // another logical camera is opened by restarting the capture
                            isSwitchingLogicalCamera = true
                            requestedCameraId = cameraInfo.cameraId
                            currentCamera = null
                            pendingSwitchHandler = switchHandler
                            stop()
                        } else {
                            (capturer as? CameraVideoCapturer)?.switchCamera(switchHandler, cameraId.trim())
                                ?: (capturer as? CameraVideoCapturer)?.switchCamera(switchHandler)
                        }
                    }
                }
            }
        }
    }

    /**
     * Marks the camera as in use and sets the requested camera id before starting, so the start
     * opens that camera.
     */
    override fun startCamera(
        cameraId: String,
        callback: SimpleCallback,
        snapshotSavedCallback: BoolCallback?
    ) {
        viewModel.isCameraInUse.postValue(true)

        cameraManager?.requestedCameraId = cameraId
        initAndStartCameraPreview(snapshotSavedCallback)

        // If exposure is already acquired, the station callback completes at once. Otherwise it is
        // stored and completed when camera event 5 arrives.
        if (cameraManager?.capturer?.isExposureAcquired == true) {
            callback.onComplete()
        } else {
            snapshotCallback = callback
        }

        // Frames are drawn into the preview again after a start.
        isFirstStart = true
    }

    override fun onPlaybackCompleted(player: StationLullabyPlayer) {
    }

    /**
     * Only the motion detection info popup is handled: its negative button opens the motion
     * detection setup popup.
     */
    override fun onDialogButtonClicked(menuId: Int, dialogTag: String) {
        when (dialogTag) {
            "MotionDetectionInfoPopupDialogFragment" -> {
                if (menuId == DialogInterface.BUTTON_NEGATIVE) {
                    MotionDetectionSetupPopupDialogFragment()
                        .show(
                            childFragmentManager,
                            "MotionDetectionSetupPopupDialogFragment"
                        )
                }
            }
        }
    }

    override fun setLowLightMode(mode: LowLightMode) {
        // The station's mode is converted to the capturer's mode; without a running capturer the
        // call does nothing.
        cameraManager
            ?.capturer?.let {
                it.setAutomaticLowLightMode(
                    MyCameraManager
                        .toCapturerLowLightMode(mode)
                )
            }
    }

    override fun turnOnFlashlight(brightness: Float) {
        // Goes through the view model like turnOffFlashlight, so the observer applies it on the
        // main thread.
        viewModel.flashlightState.postValue(
            FlashlightState(
                true,
                brightness
            )
        )
    }

    /** Run on each change of the station's monitoring state while the screen is started. */
    private var guiListener: (() -> Unit)? = null

    override fun onConnectionsStateChanged(newState: BabyStationMonitoringState) {
        // Does nothing until onStart has set guiListener.
        guiListener?.invoke()
    }

    /**
     * Each duration update from the station is passed to updateTimerLabel with its rounding.
     */
    override fun onDurationChanged(durationInMs: Long) = updateTimerLabel(durationInMs)

    /**
     * Station errors are only logged.
     */
    override fun onError(exception: Exception) = CrashlyticsLogger.logException(exception)

    /**
     * A new session updates the connected device text; ended sessions are not shown here.
     */
    override fun onSessionStarted(session: BabyToParentSession) = updateConnectionStatus()

    override fun onStationDisconnected() {}

    override fun onSessionPaused(session: BabyToParentSession) {}

    override fun onSessionEnded(session: BabyToParentSession) {}

    /**
     * This screen reports no session progress.
     */
    override fun getSessionProgress(session: BabyToParentSession) = 0f

    override fun onIndependentRunStarted() {}

    override fun onIndependentRunStopped() {}

    override fun onIndependentRunChanged() {}

    /**
     * Each detector state from the station redraws the motion indicator.
     */
    override fun onMotionDetectorState(state: CameraMotionDetectorState) = updateMotionDetectionStatus(state)

    override fun onPlaybackPaused(player: StationLullabyPlayer) {}

    override fun onSettingsLoaded() {}

    override fun onMicRangeChanged(range: Float) {}

    /**
     * Pausing only stops capture; the manager can start again later, unlike after releaseCamera.
     */
    override fun pauseCamera() {
        cameraManager?.stop()
    }

    override fun releaseCamera() {
        cameraManager?.release()
    }

    /**
     * Adapts the station's switch request to changeCamera. The SimpleCallback is always called,
     * then the optional BoolCallback gets the success flag.
     */
    override fun switchCamera(cameraId: String, callback: SimpleCallback, switchedCallback: BoolCallback?) =
        changeCamera(cameraId, BabyStationGuiChangeCameraCallback { success, _ ->
            callback.onDone()
            switchedCallback?.onResult(success)
        })

    override fun setZoom(zoom: Float) {
        cameraManager?.capturer?.setZoom(zoom)
    }

    override fun fetchCameraStatus(callback: SimpleCallback?) {
        // No status is fetched; the callback completes at once.
        callback?.onDone()
    }

    /**
     * Ids for showMenu items. They must be distinct, since onItemClick selects the action by id.
     */
    companion object {
        private const val ACTION_DIM_SCREEN = 1
        private const val ACTION_NOISE_SENSITIVITY = 2
        private const val ACTION_LULLABY = 3
        private const val ACTION_NIGHT_LIGHT = 4
        private const val ACTION_MOTION_DETECTION = 5
        private const val ACTION_SCHEDULED_START = 6
        private const val ACTION_LOGOUT = 7
        private const val ACTION_EDIT_AVATARS = 8
    }
}
