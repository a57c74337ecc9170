/*
 * Shows a monitored station's live video inside the parent station screen, with a small local
 * camera preview, the info bars, and recording, flashlight, low-light and talk controls. The
 * lifecycle methods drive the flow: onStart creates the local camera manager and starts the remote
 * video, onResume and onPause attach and detach the video listener, and onStop tears things down.
 * Remote frames arrive through videoFrameAdapter, and session events arrive through videoListener.
 * Local camera frames go through the MyCameraManager listener and are drawn only while
 * viewModel.isLoading is true. Controls are shown and hidden by cloning the videoParent
 * ConstraintSet, editing it and applying it with a transition.
 */
package com.eldalix.android.ttmonitor.ui.parent_station

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.transition.AutoTransition
import android.transition.TransitionManager
import android.util.Rational
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar

import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.core.view.children
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope

import by.kirich1409.viewbindingdelegate.viewBinding

import com.eldalix.android.ttmonitor.BuildConfig
import com.eldalix.android.ttmonitor.MyApp
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.Stations
import com.eldalix.android.ttmonitor.databinding.FragmentPsPreviewVideoBinding
import com.eldalix.android.ttmonitor.extensions.applyInsets
import com.eldalix.android.ttmonitor.extensions.launchOnLifecycle
import com.eldalix.android.ttmonitor.extensions.message
import com.eldalix.android.ttmonitor.extensions.title
import com.eldalix.android.ttmonitor.platform.platform_classes.CrashlyticsHelper
import com.eldalix.android.ttmonitor.platform.platform_classes.camera.MyCameraManager
import com.eldalix.android.ttmonitor.platform.platform_classes.core.Singletons
import com.eldalix.android.ttmonitor.platform.platform_classes.utils.TimeFormatter
import com.eldalix.android.ttmonitor.platform.platform_classes.video.RemoteVideoAdapter
import com.eldalix.android.ttmonitor.ui.dialogs.CommonDialog
import com.eldalix.android.ttmonitor.ui.parent_station.views.BasePanelFragment
import com.eldalix.android.ttmonitor.ui.parent_station.views.CameraSelectorPopup
import com.eldalix.android.ttmonitor.ui.parent_station.views.LowLightModeSelectorPopup
import com.eldalix.android.ttmonitor.ui.parent_station.views.PSBlinkingDotView
import com.eldalix.android.ttmonitor.ui.parent_station.views.infobars.PSSubInfoBarView
import com.eldalix.android.ttmonitor.ui.purchase.FreemiumBannerType
import com.eldalix.android.ttmonitor.ui.purchase.PremiumFragmentNavigator
import com.eldalix.android.ttmonitor.ui.share.ShareType
import com.eldalix.android.ttmonitor.ui.share.ShareVideoFragment
import com.eldalix.android.ttmonitor.utils.AndroidUtils
import com.eldalix.android.ttmonitor.view.actionmenu.MyDroppyMenuPopup
import com.eldalix.ttm.backend.common.tasks.battery.BatteryStatus
import com.eldalix.ttm.backend.common.tasks.cloudaccount.CloudAccount
import com.eldalix.ttm.backend.common.tasks.stations.AbstractConnectedSession
import com.eldalix.ttm.backend.common.tasks.stations.StationDevice
import com.eldalix.ttm.backend.common.tasks.stations.VideoScaling
import com.eldalix.ttm.backend.common.tasks.stations.receiver.ReceiverStationVideoFlashlightState
import com.eldalix.ttm.backend.common.tasks.stations.receiver.StartVideoError
import com.eldalix.ttm.backend.common.tasks.stations.sender.LowLightMode
import com.eldalix.ttm.backend.common.tasks.stations.sender.ReceiverCameraManagerListener
import com.eldalix.ttm.backend.common.tasks.stations.sender.ReceiverVideoState
import com.eldalix.ttm.backend.common.video.VideoCondition
import com.eldalix.ttm.backend.monitors.MonitorsAppState
import com.eldalix.ttm.backend.monitors.tasks.activitylog.ActivityLogVideoPreview
import com.eldalix.ttm.backend.monitors.tasks.activitylog.ActivityLogVideoPreviewCallback
import com.eldalix.ttm.backend.monitors.tasks.stations.MonitorState
import com.eldalix.ttm.backend.monitors.tasks.stations.StationAvatar
import com.eldalix.ttm.backend.monitors.tasks.stations.babystation.ImageExposureState
import com.eldalix.ttm.backend.monitors.tasks.stations.parentstation.ParentStationError
import com.eldalix.ttm.backend.monitors.tasks.stations.parentstation.ParentStationStateProxy
import com.eldalix.ttm.backend.monitors.tasks.stations.parentstation.ParentStationVideo
import com.eldalix.ttm.backend.monitors.tasks.stations.parentstation.ParentStationVideoListener
import com.eldalix.ttm.backend.monitors.tasks.stations.parentstation.ParentStationVideoRecordingState
import com.eldalix.ttm.backend.monitors.tasks.stations.parentstation.ParentToBabySession
import com.eldalix.ttm.backend.monitors.tasks.stations.parentstation.RecentActivityProcessor

import io.alterac.blurkit.BlurKit

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import org.webrtc.VideoFrame
import org.webrtc.VideoFrameExtended

import pb.PbComm

/**
 * Fragment behind the video preview; it also receives sub-info-bar visibility changes and station
 * camera callbacks, and it registers itself as the panel fragment's stationsPanelListener.
 */
class PSPreviewVideoFragment : PSPreviewFragment(R.layout.fragment_ps_preview_video),
	PSSubInfoBarView.VisibilityListener, ReceiverCameraManagerListener {

	val binding: FragmentPsPreviewVideoBinding by viewBinding()
	private val timeFormatter = TimeFormatter.create()

	/**
	 * True between registerVideoListeners and unregisterVideoListeners, so a second registration
	 * or an unneeded removal in onResume and onStop can be detected.
	 */
	private var videoListenersRegistered = false
	/**
	 * Local camera used for the small preview. It is created lazily in onStart and released in
	 * onDestroy, or in onStop when the stop is not a configuration change.
	 */
	private var cameraManager: MyCameraManager? = null
	var actionMenuPopup: MyDroppyMenuPopup? = null
	var cameraSelectorPopup: CameraSelectorPopup? = null
	var lowLightModeSelectorPopup: LowLightModeSelectorPopup? = null
	/**
	 * Chooses between the two layouts in applyControlsLayout; hideControls resets it to false.
	 */
	var expanded = false
	private var videoFrameAdapter: RemoteVideoAdapter? = null
	private var dialog: AlertDialog? = null
	private var videoRegistered = false
	/**
	 * Last flashlight state reported by the session, kept even when it was not applied, so it can
	 * be replayed when the video state callback fires.
	 */
	private var flashlightState: ReceiverStationVideoFlashlightState? = null

	/**
	 * Tapping the video shows the controls; hideControls removes this listener and showControls
	 * puts it back.
	 */
	private val clickListener = View.OnClickListener {
		showControls(true)
	}

	/**
	 * Receives the focused session's video events. It is added in registerVideoListeners, removed
	 * in onPause and unregisterVideoListeners, and added back in onResume.
	 */
	private val videoListener = object : ParentStationVideoListener {

		// The state is shown only while the video is RUNNING, but it is always stored, so the
		// branch taken for the first declared video state can apply it later.
		override fun onFlashlightStateChanged(flashlightState: ReceiverStationVideoFlashlightState) {
			if (isAdded && viewModel.focusedStation.video.state == ReceiverVideoState.RUNNING) {
				applyFlashlightState(flashlightState, true)
			}
			this@PSPreviewVideoFragment.flashlightState = flashlightState
		}

		override fun onVideoStateChanged(state: ReceiverVideoState) {
			if (!isAdded) {
				return
			}
			// branches follow the declaration order of ReceiverVideoState
			when (state.ordinal) {
				0 -> {
					flashlightState?.let {
						applyFlashlightState(it, true)
					}
					updateProgressCircle()
				}
				// The next two declared states bring back the progress circle and the renderer,
				// hiding nothing.
				1, 2 ->
					binding.run {
						progressCircle.visibility = View.VISIBLE
						videoRenderer.visibility = View.VISIBLE
					}
				else -> {}
			}
		}

		override fun onVideoReady() {
		}

		override fun videoConditionDidChange(videoCondition: VideoCondition) {
			// Posted to the lifecycle scope so the LiveData value is set on the main thread,
			// whichever thread the callback runs on.
			lifecycleScope.launch {
				viewModel.videoCondition.value = videoCondition
			}
		}

		override fun onVideoStartError(e: StartVideoError) {
			if (!isAdded) {
				return
			}
			// The video is stopped through the same button path the user would take, before the
			// reason is shown: the premium screen for a freemium daily limit, otherwise a generic
			// video error dialog.
			onButtonClick(ParentStationViewModel.Buttons.STOP_VIDEO)
			if (e == StartVideoError.FREEMIUM_DAILY_USAGE_LIMIT_EXCEEDED && CloudAccount.isFreemium()) {
				PremiumFragmentNavigator.openPremium(
					this@PSPreviewVideoFragment,
					FreemiumBannerType.VIDEO_USAGE_LIMIT,
					null
				)
			} else {
				CommonDialog.PredefinedDialogs.showVideoError(requireActivity())
			}
		}

		override fun onVideoStopped() {
			if (!isAdded) {
				return
			}
			CommonDialog.show(
				requireActivity(),
				getString(R.string.see_me_stopped_title),
				getString(R.string.see_me_stopped_message),
				icon = R.drawable.ic_dialog_face_fail_circled
			)
			viewModel.isLoading.value = false
		}

		override fun videoDidStop() {
			// Read before launching, so the coroutine uses the parent captured at callback time;
			// the launch ties the call to the view lifecycle.
			val parent = parentFragment!!
			viewLifecycleOwner.lifecycleScope.launch {
				(parent as ParentStationFragment).onVideoDidStop()
			}
		}

		override fun onVideoScalingChanged(videoScaling: VideoScaling) {
		}
	}

	/**
	 * Both sub-info-bar callbacks rebuild the video constraints, with true when the bar shows and
	 * false when it hides; the change is animated only while the fragment is added.
	 */
	override fun onSubInfoBarShown() {
		binding.run {
			val constraintSet = createConstraintSet(videoParent, true)
			if (isAdded) {
				animateConstraintSet(videoParent, constraintSet)
			} else {
				constraintSet.applyTo(videoParent)
			}
		}
	}

	override fun onHidden() {
		binding.run {
			val constraintSet = createConstraintSet(videoParent, false)
			if (isAdded) {
				animateConstraintSet(videoParent, constraintSet)
			} else {
				constraintSet.applyTo(videoParent)
			}
		}
	}

	override fun onActivityCreated(savedInstanceState: Bundle?) {
		super.onActivityCreated(savedInstanceState)
		if (BuildConfig.isInScreenshotMode) {
			return
		}

		// isLoading switches the local camera preview. True initialises the renderer once, sizes
		// the preview, starts capture and shows the panel. False stops capture, hides and releases
		// the renderer, and clears isInitialized so the next true initialises it again.
		viewModel.isLoading.observe(viewLifecycleOwner, Observer { isLoading ->
			if (isLoading) {
				binding.previewView.let {
					val zoomScale = viewModel.zoomScale
					if (!it.isInitialized) {
						it.binding.videoRenderer.init(Singletons.eglBase.eglBaseContext, null)
						it.binding.videoRenderer.setEnableHardwareScaler(true)
						it.isInitialized = true
					}

					// The longer side stays at 96 dp and the other side scales with zoomScale. At
					// zoomScale 2 the preview is 96 dp wide and 48 dp high; at 0.5 it is 48 dp
					// wide and 96 dp high; at 1 it is 96 by 96.
					val height = if (zoomScale > 1f) {
						96f / zoomScale
					} else {
						96f
					}
					val width = if (zoomScale < 1f) {
						96f * zoomScale
					} else {
						96f
					}

					it.layoutParams.height = AndroidUtils.dp(height)
					it.layoutParams.width = AndroidUtils.dp(width)

					it.requestLayout()
					it.binding.videoRenderer.visibility = View.VISIBLE
					it.binding.placeholderView.visibility = View.INVISIBLE
					it.binding.activityLabel.visibility = View.INVISIBLE
				}
				// Capture starts once the renderer is ready for its frames.
				cameraManager?.startCapture(null)
				panelFragment!!.onPanelVisible(true)
			} else {
				cameraManager?.stopCapture()
				binding.previewView.let {
					it.binding.videoRenderer.visibility = View.GONE
					it.binding.placeholderView.visibility = View.GONE
					it.binding.activityLabel.visibility = View.GONE
					it.binding.videoRenderer.release()
					it.isInitialized = false
				}
				panelFragment!!.onPanelVisible(false)
			}
		})

		// A null condition matches no branch and leaves the views unchanged.
		viewModel.videoCondition.observe(viewLifecycleOwner, Observer { condition ->
			// branches follow the declaration order of VideoCondition
			when (condition?.ordinal) {
				// The first two declared conditions both show the flashing icon and hide the
				// overlay and the blurred backdrop; they differ only in whether the icon blinks.
				0 -> {
					binding.run {
						flashingIcon.visibility = View.VISIBLE
						smallOverlay.root.visibility = View.INVISIBLE
						backgroundLabel.visibility = View.GONE
						flashingIcon.stopBlinking()
					}
				}
				1 -> {
					binding.run {
						flashingIcon.visibility = View.VISIBLE
						smallOverlay.root.visibility = View.INVISIBLE
						backgroundLabel.visibility = View.GONE
						flashingIcon.startBlinking()
					}
				}
				// The third declared condition freezes the view: the current renderer image is
				// captured with its transform, shrunk, blurred and shown behind the small overlay,
				// and the local talk is then stopped.
				2 -> {
					binding.progressCircle.visibility = View.GONE
					binding.flashingIcon.visibility = View.INVISIBLE
					binding.smallOverlay.root.visibility = View.VISIBLE

					// A renderer that has not been laid out yet has zero size, so nothing is
					// captured and no backdrop is shown.
					if (binding.videoRenderer.width > 0 && binding.videoRenderer.height > 0) {
						val bitmap = binding.videoRenderer.bitmap
						if (bitmap != null) {
							val createdBitmap = Bitmap.createBitmap(
								bitmap,
								0,
								0,
								binding.videoRenderer.width,
								binding.videoRenderer.height,
								binding.videoRenderer.getTransform(null),
								true
							)

							// At 0.15 a 1080 by 1920 capture becomes 162 by 288 before blurring,
							// which keeps the blur cheap and softens the image further.
							val resizeRatio = 0.15f
							val small = Bitmap.createScaledBitmap(
								createdBitmap,
								(createdBitmap.width * resizeRatio).toInt(),
								(createdBitmap.height * resizeRatio).toInt(),
								true
							)
							BlurKit.getInstance().blur(small, BLUR_RADIUS)
							binding.backgroundLabel.visibility = View.VISIBLE
							binding.backgroundLabel.setImageBitmap(small)
						}
					}

					stopTalk()
				}
			}
		})
	}

	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?
	): View? {
		// Inflated here; the binding delegate then binds to this view.
		val view = inflater.inflate(R.layout.fragment_ps_preview_video, container, false)
		return view
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		// Receives remote frames from the session. Each frame is drawn into videoRenderer, and the
		// picture-in-picture aspect ratio is updated only when the frame shape changes.
		videoFrameAdapter = object : RemoteVideoAdapter() {

			// Starts at 1, so the first non-square frame always pushes a ratio to the
			// picture-in-picture manager.
			var aspectRatio = 1f

			override fun onFrame(frameObject: Any) {
				if (!isAdded) {
					return
				}
				val frame = frameObject as VideoFrame
				binding.videoRenderer.onFrame(frame)

				// A 1280 by 720 frame gives about 1.78 and Rational(1280, 720); later frames with
				// the same shape skip the update.
				val newAspect = frame.rotatedWidth.toFloat() / frame.rotatedHeight
				if (newAspect != aspectRatio) {
					val parent = parentFragment as ParentStationFragment
					val rational = Rational(
						frame.rotatedWidth,
						frame.rotatedHeight
					)
					parent.pipModeManager?.let {
						it.aspectRatio = rational
						it.update()
					}
					aspectRatio = newAspect
				}

				// Frames can arrive off the main thread, so the progress circle is updated on the
				// UI thread.
				activity?.runOnUiThread { updateProgressCircle() }
			}
		}
		if (BuildConfig.isInScreenshotMode) {
		}
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)

		// Insets are applied after a 100 ms delay, presumably once the window has been laid out;
		// this happens for non-premium accounts and in screenshot mode.
		if (!CloudAccount.isCurrentPremium() || BuildConfig.isInScreenshotMode) {
			launchOnLifecycle {
				delay(100)
				activity?.window?.applyInsets(view)
			}
		}

		// Screenshot mode fills the screen with fixed sample values and returns before any real
		// listener is wired. 1_560_000 ms is 26 minutes of monitoring time.
		if (BuildConfig.isInScreenshotMode) {
			launchOnLifecycle {
				delay(100)

				updateProgressCircleState()
				binding.activityIndicator.setLastActivity(0L, RecentActivityProcessor.RecentActivityType.NONE)
				updateMonitoringTime(1_560_000)
				onBatteryStatus(BatteryStatus(68, PbComm.BatteryStatus.BatteryState.DISCHARGING))
				binding.flashingIcon.visibility = View.INVISIBLE
				binding.screenshotImage.visibility = View.VISIBLE
				onTalkStarted(false)
				// In this mode the panel forwards every button except STOP_VIDEO, so the sample
				// screen cannot be closed by it.
				panelFragment!!.stationsPanelListener = object : BasePanelFragment.StationsPanelListener {
					override fun onButtonClick(button: ParentStationViewModel.Buttons) {
						if (button != ParentStationViewModel.Buttons.STOP_VIDEO) {
							this@PSPreviewVideoFragment.onButtonClick(button)
						}
					}
				}

				if (BuildConfig.isBibino) {
					this@PSPreviewVideoFragment.view?.postDelayed({ updateProgressCircle() }, 200)
				} else {
					binding.screenshotImage.setImageResource(R.drawable.img_ps_video)
				}
			}
			return
		}

		binding.run {
			progressCircle.visibility = View.VISIBLE

			recordButton.setOnClickListener { showRecordingButton() }
			// The action menu button hides the controls with animation, but keeps the info bar and
			// the stop button.
			actionMenu.setOnClickListener { hideControls(immediately = false, withAnimation = true) }
			flashingIcon.setClickListener(object : PSBlinkingDotView.ClickListener {
				override fun onWarningClick() {
					CommonDialog.show(
						requireActivity(),
						getString(R.string.slow_video_dialog_title),
						getString(R.string.slow_video_dialog_message),
						icon = R.drawable.ic_dialog_bad_video_circled
					)
				}
			})

			buttonBar.setOnButtonClickListener(this@PSPreviewVideoFragment)

			subInfobar.run {
				visibilityListener = this@PSPreviewVideoFragment
				setLullabyOnClickListener { showControls(true) }
				setMotionErrorOnClickListener { showControls(true) }
				setLowLightOnClickListener { showControls(true) }
			}

			videoRenderer.setOnClickListener(this@PSPreviewVideoFragment.clickListener)

			lightIntensityPanel.seekBar.setOnSeekBarChangeListener(object :
				SeekBar.OnSeekBarChangeListener {
				override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
				}

				override fun onStartTrackingTouch(seekBar: SeekBar?) {
				}

				// Intensity is sent only when the drag ends, as (progress + 1) / (max + 1). With
				// max 9, progress 0 gives 0.1 and progress 9 gives 1.0, so the value sent is never
				// 0.
				override fun onStopTrackingTouch(seekBar: SeekBar?) {
					val stationCameraManager = viewModel.focusedStation.video.cameraManager
					val intensity =
						(lightIntensityPanel.seekBar.progress.toFloat() + 1f) /
								(lightIntensityPanel.seekBar.max.toFloat() + 1f)
					stationCameraManager.setLightIntensity(intensity)
				}
			})

			videoRecordButton.setOnClickListener { stopRecording() }
			activityIndicator.setLastActivityClickListener { showControls(true) }
			// The menu (camera, recording, snapshot …) and the stop button.
			btnMenu.setOnClickListener(PreviewClickListener(this@PSPreviewVideoFragment, 1))
			btnStop.setOnClickListener(PreviewClickListener(this@PSPreviewVideoFragment, 0))

		}
		// Outside screenshot mode this fragment itself handles the panel's button clicks.
		panelFragment!!.stationsPanelListener = this
	}

	override fun onStart() {
		super.onStart()
		if (BuildConfig.isInScreenshotMode) {
			return
		}

		// Kept across a configuration change, because onStop then only stops capture; it is built
		// again only after it was released and set to null.
		if (cameraManager == null) {
			val manager = MyCameraManager(
					object : MyCameraManager.CameraListener {

				override fun onCameraExposureStateChanged(exposureState: ImageExposureState) {
				}

				override fun onVideoExposureStateChanged(exposureState: ImageExposureState) {
				}

				override fun onCameraStarted() {
				}

				override fun onCameraStopped() {
				}

				override fun onCameraError(e: Exception) {
					// A camera failure during the local preview ends it on the UI thread through
					// stopTalk.
					if (viewModel.isLoading.value == true) {
						activity?.runOnUiThread { stopTalk() }
					}
				}

				override fun onFrame(videoFrame: VideoFrameExtended) {
					// Frames are used only while the preview is on and the fragment is added. Each
					// frame is drawn in the small preview and handed to the focused station's
					// channel video processor.
					if (viewModel.isLoading.value == true && isAdded) {
						binding.previewView.onFrame(videoFrame)

						viewModel.focusedStation.webRtcChannel.videoProcessor?.processFrame(
							videoFrame,
							videoFrame.rotation,
							false
						)
					}
				}

				override fun onStateChanged(state: Int) {
				}
			}, MyApp.appContext(), Singletons.eglBase.eglBaseContext, false)
			cameraManager = manager

			// Uses the first available camera id containing "1"; when none matches, the id "1" is
			// used as it is.
			manager.cameraId =
				MyCameraManager.availableCameras.keys.firstOrNull { it.contains("1") } ?: "1"
		}
		// With night mode on and the video already STOPPED, nothing is started.
		if (viewModel.isNightMode.value == true &&
			viewModel.focusedStation.video.state == ReceiverVideoState.STOPPED
		) {
			return
		}
		val session = viewModel.focusedStation
		startVideo(session)
	}

	/**
	 * Times under one minute are shown as "<" followed by the one-minute duration, so 45 000 ms
	 * and 59 999 ms display the same way.
	 */
	override fun updateMonitoringTime(time: Long) {
		if (!isAdded) {
			return
		}
		binding.infobar.setMonitoringTime(
			if (time < 60_000) {
				"<".plus(timeFormatter.formatMinuteDuration(60_000, true))
			} else {
				timeFormatter.formatMinuteDuration(time, true)
			}
		)
	}

	/**
	 * The activity callbacks below update the indicator only while isRecordingReady holds; during
	 * a recording they are ignored, not queued.
	 */
	override fun onAvatar(avatar: StationAvatar?) {
		if (!isRecordingReady()) {
			return
		}
		binding.activityIndicator.setAvatar(avatar ?: StationAvatar.createDefault())
	}

	override fun updatedLastActivity(time: Long?, type: RecentActivityProcessor.RecentActivityType) {
		if (!isRecordingReady()) {
			return
		}
		viewLifecycleOwner.lifecycleScope.launch {
			binding.activityIndicator.setLastActivity(time, type)
		}
	}

	override fun onNoiseLevel(level: Double) {
		if (!isRecordingReady()) {
			return
		}
		binding.activityIndicator.binding.noiseMeter.setNoiseLevel(level)
	}

	override fun onMonitorState(monitorState: MonitorState) {
		if (!isRecordingReady()) {
			return
		}
		binding.activityIndicator.setMonitorState(monitorState)
	}

	override fun onBatteryStatus(batteryStatus: BatteryStatus) {
		if (!isAdded) {
			return
		}
		binding.infobar.setBattery(batteryStatus)
	}

	override fun onMuted() {
		binding.subInfobar.setMuted(true)
	}

	override fun onLullabyLooped(loopedList: Boolean) {
		binding.subInfobar.setLullabyIsLooped(loopedList)
		binding.subInfobar.setPlayingLullaby(true)
	}

	override fun onLullabyTimeUpdated(time: Long) {
		binding.subInfobar.setLullabyPlaybackTime(time)
	}

	override fun onLullabyStopped() {
		binding.subInfobar.setPlayingLullaby(false)
	}

	override fun onMotionProblem(problem: ParentStationStateProxy.MotionDetectorProblem) {
		if (!isAdded) {
			return
		}
		binding.subInfobar.setMotionError(problem)
	}

	override fun onParentStationError(error: ParentStationError?) {
		if (!isAdded) {
			return
		}
		// A non-null error fills and shows the error panel and hides the controls without
		// animation. Null clears the panel through updateProgressCircleState, which also restores
		// the controls or the recording button.
		if (error != null) {
			binding.includePreviewError.run {
				errorTitle.text = error.title()
				errorDescription.text = error.message()
				root.visibility = View.VISIBLE
			}
			hideControls(immediately = false, withAnimation = false)
		} else {
			updateProgressCircleState()
		}
	}

	override fun onDeviceChanged(device: StationDevice) {
	}

	override fun onLullabyShown() {
		binding.lullabyIndicator?.visibility = View.VISIBLE
	}

	override fun onLullabyHidden() {
		binding.lullabyIndicator?.visibility = View.GONE
	}

	/**
	 * Under the build flag the talk state goes to the button bar and the flashing icon loses its
	 * icon; otherwise the talk button is kept hidden. The panel is told in both cases.
	 */
	override fun onTalkStarted(isTalking: Boolean) {
		if (BuildConfig.isBarkio) {
			binding.flashingIcon.setShowIcon(false)
			binding.buttonBar.setTalking(isTalking)
		} else {
			binding.buttonBar.showTalkButton(false)
		}
		panelFragment!!.onTalkPanelShown(isTalking)
	}

	/**
	 * Frees what onCreate and onStart created; screenshot mode never created them.
	 */
	override fun onDestroy() {
		super.onDestroy()
		if (BuildConfig.isInScreenshotMode) {
			return
		}
		videoFrameAdapter = null
		cameraManager?.release()
	}

	/**
	 * Setting isLoading to false triggers the observer, which stops local capture and releases the
	 * preview renderer. The session's video is then stopped only if the parent station is running
	 * and the focused session is sending video.
	 */
	override fun stopTalk() {
		viewModel.isLoading.value = false
		if (!Stations.ParentStation.isRunning()) {
			return
		}
		if (viewModel.focusedStation.video.isSendingVideo) {
			val session = viewModel.focusedStation
			session.video.stop { }
		}
	}

	override fun onLowLightChanged(enabled: Boolean, lowLightMode: LowLightMode) {
		if (!isAdded) {
			return
		}
		applyLowLight(enabled, lowLightMode)
	}

	override fun onTalkPanelToggled(isTalking: Boolean) {
		panelFragment!!.onTalkModeChanged(isTalking)
		if (BuildConfig.isBarkio) {
			binding.buttonBar.showTalkButton(isTalking)
			binding.flashingIcon.setShowIcon(true)
		} else {
			binding.buttonBar.showTalkButton(false)
		}
	}

	override fun onTalkModeChanged(isTalking: Boolean) {
		binding.subInfobar.setIsLowVolume(isTalking)
	}

	/**
	 * Releases the preview renderer and resets its flag so a new view initialises it again, and
	 * detaches this fragment from the sub info bar before the view goes away.
	 */
	override fun onDestroyView() {
		binding.run {
			previewView.binding.videoRenderer.release()
			previewView.isInitialized = false
			subInfobar.visibilityListener = null
		}
		super.onDestroyView()
	}

	private fun startVideo(session: ParentToBabySession) {
		// clear the renderer to the view's background colour
		binding.videoRenderer.run {
			// Colour channels are scaled from 0–255 to 0–1 for the EGL clear; an opaque black
			// background gives 0, 0, 0 and alpha 1. A non-colour background falls back to black.
			if (flashOnNoFrame) {
				val color = if (background is ColorDrawable) {
					(background as ColorDrawable).color
				} else {
					Color.BLACK
				}
				val alpha = Color.alpha(color) / 255.0f
				val red = Color.red(color) / 255.0f
				val green = Color.green(color) / 255.0f
				val blue = Color.blue(color) / 255.0f
				eglRenderer.clearImage(red, green, blue, alpha)
			}
		}

		// Listeners are attached before start, so the first state changes reach videoListener; a
		// video already RUNNING or STARTING is not started again.
		registerVideoListeners(session)
		val video = session.video
		if (video.state != ReceiverVideoState.RUNNING &&
			video.state != ReceiverVideoState.STARTING
		) {
			video.start()
			video.state.toString()
		}
	}

	/**
	 * A duplicate registration is recorded and undone first, so each listener is added once. The
	 * current state is replayed to videoListener at once, because no change event may follow.
	 */
	private fun registerVideoListeners(session: ParentToBabySession) {
		if (videoListenersRegistered) {
			CrashlyticsHelper.recordException(Exception("Trying to register video" +
					" listeners, but they are already added."))
			unregisterVideoListeners(session)
		}
		videoListenersRegistered = true
		session.addRemoteVideoListener(videoFrameAdapter!!)
		val video = session.video
		video.listeners.add(videoListener)
		videoListener.onVideoStateChanged(video.state)
		video.cameraManager.cameraListeners.add(this)
	}

	/**
	 * Reverses registerVideoListeners for the given session; each removal is independent of
	 * whether the listener was present.
	 */
	private fun unregisterVideoListeners(session: ParentToBabySession) {
		session.video.cameraManager.cameraListeners.remove(this)
		session.video.listeners.remove(videoListener)
		session.webRtcChannel.remoteVideoListeners.remove(videoFrameAdapter)
		videoListenersRegistered = false
	}

	/**
	 * Shows an error and leaves recording mode, but only while the given fragment is still added.
	 */
	fun onVideoSaveError(fragment: PSPreviewVideoFragment) {
		if (fragment.isAdded) {
			CommonDialog.PredefinedDialogs.showError(fragment.requireActivity())
			fragment.switchFromRecording()
		}
	}

	/**
	 * Closes any open dialog, leaves recording mode and opens the share sheet for the captured
	 * event of the focused station.
	 */
	fun showSharePreview(
		fragment: PSPreviewVideoFragment,
		video: ActivityLogVideoPreview
	) {
		if (!fragment.isAdded) {
			return
		}
		fragment.dialog?.dismiss()
		fragment.dialog = null
		fragment.switchFromRecording()
		ShareVideoFragment.create(
			ShareType.CAPTURE,
			video.event,
			fragment.viewModel.focusedStation.remoteJid.asString(),
			null
		).show(fragment.childFragmentManager, "SharePhotoFragment")
	}

	/**
	 * True only while the fragment is added and the focused station's recorder is STOPPED.
	 */
	private fun isRecordingReady(): Boolean {
		return isAdded && viewModel.focusedStation.video.recorder.state ==
				ParentStationVideoRecordingState.STOPPED
	}

	/**
	 * The light button is set to the opposite of the current flashlight state before delegating to
	 * the base handler.
	 */
	override fun onLightClick() {
		binding.buttonBar.setLightIsActive(!viewModel.focusedStation.video.cameraManager.flashlight.enabled)
		super.onLightClick()
	}

	/**
	 * Does nothing without a freemium deadline or a view. The value passed to start is
	 * FREEMIUM_TIME_MILLIS minus the time left before the deadline, which is the part of the
	 * allowance already used: with 30 000 ms left, it is FREEMIUM_TIME_MILLIS - 30 000.
	 */
	private fun updateProgressCircle() {
		val tab = viewModel.focusedStation.video
		if (tab.freemiumDeadline.orElse(null) == null || view == null) {
			return
		}

		val remainingTime = ParentStationVideo.FREEMIUM_TIME_MILLIS - (
				tab.freemiumDeadline.orElse(null)!! - System.currentTimeMillis())

		binding.buttonBar.binding.circularProgress.run {
			visibility = View.VISIBLE
			setSize(resources.getDimensionPixelSize(R.dimen.zoom_primary_circle_button_size))
			setColor(ContextCompat.getColor(context, R.color.white))
			start(ParentStationVideo.FREEMIUM_TIME_MILLIS, remainingTime)
		}
	}

	/**
	 * Hides the error panel, then either restores the controls when the recorder is STOPPED or
	 * shows the recording button with its timer or processing state.
	 */
	private fun updateProgressCircleState() {
		binding.includePreviewError.root.visibility = View.INVISIBLE

		if (BuildConfig.isInScreenshotMode) {
			showControls(false)
			return
		}

		val recorder = viewModel.focusedStation.video.recorder
		val state = recorder.state
		if (state != ParentStationVideoRecordingState.STOPPED) {
			showRecordingButton()
			if (state == ParentStationVideoRecordingState.STARTED) {
				val now = System.currentTimeMillis()
				// Without a recorded start time, now is used, so the elapsed time is 0 and the
				// timer starts from the beginning of the limit.
				val elapsed = now - (recorder.recordingStartTime ?: now)
				recorder.recordingLimit?.let {
					binding.videoRecordButton.startTimer(it, elapsed)
				}
			} else {
				binding.videoRecordButton.showProcessing()
			}
		} else {
			showControls(false)
		}
	}

	/** stopRecording under the name the preview's buttons call: the recording ends and its preview opens. */
	fun finishRecordingPreview() = stopRecording()

	/**
	 * Has no effect when the recorder is already STOPPED. Otherwise the button shows processing,
	 * and the result either opens the share preview or shows a save error.
	 */
	private fun stopRecording() {
		val recorder = viewModel.focusedStation.video.recorder
		if (recorder.state != ParentStationVideoRecordingState.STOPPED) {
			dialog?.dismiss()
			dialog = null
			binding.videoRecordButton.showProcessing()
			viewModel.focusedStation.video.recorder.stopRecording(object : ActivityLogVideoPreviewCallback {
				override fun onError(error: Exception) {
					onVideoSaveError(this@PSPreviewVideoFragment)
				}

				override fun onSuccess(preview: ActivityLogVideoPreview) {
					showSharePreview(this@PSPreviewVideoFragment, preview)
				}
			})
		}
	}

	/**
	 * isAvailable decides whether the light button and the light panel appear at all. The
	 * intensity slider appears only when the light is on and adjustable, at intensity × max: 1.0
	 * with max 9 puts it at 9, and 0.1 puts it at 0.
	 */
	private fun applyFlashlightState(state: ReceiverStationVideoFlashlightState, animated: Boolean) {
		val isVideoActive = state.isAvailable
		panelFragment!!.onLightStateChanged(isVideoActive)
		binding.run {
			if (isVideoActive) {
				buttonBar.showLightButton(true, animated)
				val isOn = state.isOn
				buttonBar.setLightIsActive(isOn)

				lightIntensityPanel.run {
					if (isOn && state.isIntensityAdjustable) {
						root.visibility = View.VISIBLE
						seekBar.progress = (state.intensity * seekBar.max).toInt()
					} else {
						root.visibility = View.GONE
					}
				}
			} else {
				buttonBar.showLightButton(false, animated)
				lightIntensityPanel.root.visibility = View.GONE
			}
		}
		viewModel.isVideoActive = isVideoActive
	}

	/**
	 * The icon is chosen by mode, any third mode throws, and the low-light view is added to or
	 * removed from the sub info bar to match enabled. Re-applying the current display mode
	 * refreshes the view with the new icon.
	 */
	private fun applyLowLight(enabled: Boolean, mode: LowLightMode) {
		val subInfobar = binding.subInfobar
		val lowLightView = subInfobar.lowLightView
		// LowLightMode is matched by declaration order
		lowLightView.iconResId = when (mode.ordinal) {
			0 -> R.drawable.ic_low_light_off
			1 -> R.drawable.ic_low_light_auto
			else -> throw NoWhenBranchMatchedException()
		}
		lowLightView.setDisplayMode(lowLightView.currentDisplayMode)
		// The membership checks keep the view from being added twice or removed when it is absent.
		if (enabled && lowLightView !in subInfobar.children) {
			subInfobar.addView(lowLightView)
		} else if (!enabled && lowLightView in subInfobar.children) {
			subInfobar.removeView(lowLightView)
		}
		lowLightModeSelectorPopup?.setLowLightModeSelected(mode)
	}

	/**
	 * Builds the layout for the current expanded value. Expanded shows the sub info bar and
	 * buttons and pins the button box and panel to the right guideline on tablets or the bottom
	 * guideline on phones. Collapsed hides them and anchors the box and panel past the parent's
	 * end or bottom edge, so they sit outside the visible area.
	 */
	fun applyControlsLayout() {
		val constraintSet = ConstraintSet()
		constraintSet.clone(binding.videoParent)
		binding.videoParent.requestApplyInsets()

		// Under the build flag the panel being moved is the push-to-talk container; otherwise it
		// is the command panel container.
		val panelContainerId = if (BuildConfig.isBibino) {
			R.id.pushToTalkContainer
		} else {
			R.id.commandPanelContainer
		}

		if (expanded) {
			constraintSet.run {
				setVisibility(R.id.subInfobar, View.VISIBLE)
				setVisibility(R.id.btnMenu, View.VISIBLE)
				setVisibility(R.id.btnStop, View.VISIBLE)
				clear(R.id.lightIntensityLayout, ConstraintSet.END)
				connect(
					R.id.lightIntensityLayout,
					ConstraintSet.START,
					R.id.stationsPanelSpace,
					ConstraintSet.END
				)
				if (AndroidUtils.isTablet(resources)) {
					clear(R.id.buttonsBox, ConstraintSet.START)
					clear(panelContainerId, ConstraintSet.START)
					connect(
						R.id.buttonsBox,
						ConstraintSet.END,
						R.id.rightGuideline,
						ConstraintSet.START
					)
					connect(
						panelContainerId,
						ConstraintSet.END,
						R.id.rightGuideline,
						ConstraintSet.START
					)
				} else {
					clear(R.id.buttonsBox, ConstraintSet.TOP)
					clear(panelContainerId, ConstraintSet.TOP)
					connect(
						R.id.buttonsBox,
						ConstraintSet.BOTTOM,
						R.id.bottomGuideline,
						ConstraintSet.TOP
					)
					connect(
						panelContainerId,
						ConstraintSet.BOTTOM,
						R.id.buttonsBox,
						ConstraintSet.BOTTOM
					)
					connect(
						R.id.activityIndicator,
						ConstraintSet.BOTTOM,
						R.id.buttonsBox,
						ConstraintSet.TOP
					)
				}
			}

			val manager = parentFragment as ParentStationFragment
			val stationsView = manager.connectedStationsView
			// The stations view is opened only if it is closed, by reversing its animator; the
			// collapsed branch starts the animator when the view is open.
			if (stationsView != null && !stationsView.isExpanded) {
				stationsView.isExpanded = true
				stationsView.expandAnimator.setDuration(300L)
				stationsView.expandAnimator.reverse()
			}
		} else {
			constraintSet.run {
				setVisibility(R.id.subInfobar, View.INVISIBLE)
				setVisibility(R.id.btnMenu, View.GONE)
				setVisibility(R.id.btnStop, View.GONE)
				clear(R.id.lightIntensityLayout, ConstraintSet.START)
				connect(
					R.id.lightIntensityLayout,
					ConstraintSet.END,
					R.id.leftBound,
					ConstraintSet.END
				)
				if (AndroidUtils.isTablet(resources)) {
					clear(R.id.buttonsBox, ConstraintSet.END)
					clear(panelContainerId, ConstraintSet.END)
					connect(
						R.id.buttonsBox,
						ConstraintSet.START,
						ConstraintSet.PARENT_ID,
						ConstraintSet.END
					)
					connect(
						panelContainerId,
						ConstraintSet.START,
						ConstraintSet.PARENT_ID,
						ConstraintSet.END
					)
				} else {
					clear(R.id.buttonsBox, ConstraintSet.BOTTOM)
					clear(panelContainerId, ConstraintSet.BOTTOM)
					connect(
						R.id.buttonsBox,
						ConstraintSet.TOP,
						ConstraintSet.PARENT_ID,
						ConstraintSet.BOTTOM
					)
					connect(
						panelContainerId,
						ConstraintSet.TOP,
						ConstraintSet.PARENT_ID,
						ConstraintSet.BOTTOM
					)
					connect(
						R.id.activityIndicator,
						ConstraintSet.BOTTOM,
						R.id.bottomBound,
						ConstraintSet.TOP
					)
				}
			}

			val manager = parentFragment as ParentStationFragment
			val stationsView = manager.connectedStationsView
			if (stationsView != null && stationsView.isExpanded) {
				stationsView.isExpanded = false
				stationsView.expandAnimator.setDuration(300L)
				stationsView.expandAnimator.start()
			}
		}

		val transition = AutoTransition()
		transition.setDuration(200L)
		transition.setInterpolator(FastOutSlowInInterpolator())
		TransitionManager.beginDelayedTransition(binding.videoParent, transition)
		constraintSet.applyTo(binding.videoParent)
		// On phones only, the info bar's own constraints change too: a packed chain when expanded,
		// its default constraints otherwise.
		if (!AndroidUtils.isTablet(resources)) {
			if (expanded) {
				val infobar = binding.infobar
				val autoTransition = androidx.transition.AutoTransition()
				autoTransition.setDuration(300L)
				autoTransition.setStartDelay(0L)
				val set = ConstraintSet()
				set.clone(infobar)
				set.setHorizontalChainStyle(infobar.binding.timerLayout.id, ConstraintSet.CHAIN_PACKED)
				androidx.transition.TransitionManager.beginDelayedTransition(
					infobar,
					autoTransition
				)
				set.applyTo(infobar)
			} else {
				val infobar = binding.infobar
				infobar.applyConstraints(true)
			}
		}
	}

	/**
	 * Entering recording mode hides every control at once, including the info bar and the stop
	 * button.
	 */
	fun showRecordingButton() {
		binding.videoRecordButton.run {
			visibility = View.VISIBLE
			animator.start()
			isRecording = true
		}

		hideControls(immediately = true, withAnimation = true)
	}

	/**
	 * The controls come back through onHideListener after the record button's reverse animation
	 * ends, not right away.
	 */
	fun switchFromRecording() {
		binding.videoRecordButton.run {
			onHideListener = {
				showControls(true)
			}
			animator.reverse()
			removeCallbacks(hideRunnable)
		}
	}

	/**
	 * Reverses hideControls. The flashing icon and sub info bar are restored only from the exact
	 * visibility hideControls sets (GONE and INVISIBLE), so an icon made INVISIBLE by a video
	 * condition stays hidden.
	 */
	private fun showControls(immediately: Boolean) {
		binding.activityIndicator.visibility = View.VISIBLE
		val constraintSet = ConstraintSet()
		constraintSet.clone(binding.videoParent)
		constraintSet.run {
			setVisibility(R.id.btnMenu, View.VISIBLE)
			if (binding.flashingIcon.visibility == View.GONE) {
				setVisibility(R.id.flashingIcon, View.VISIBLE)
			}
			if (binding.subInfobar.visibility == View.INVISIBLE) {
				setVisibility(R.id.subInfobar, View.VISIBLE)
			}
			setVisibility(R.id.infobar, View.VISIBLE)
			// The stop button is shown only in the collapsed layout.
			if (!expanded) {
				setVisibility(R.id.btnStop, View.VISIBLE)
			}
		}
		binding.videoRenderer.setOnClickListener(clickListener)
		if (immediately) {
			val transition = AutoTransition()
			transition.setDuration(300L)
			transition.setInterpolator(FastOutSlowInInterpolator())
			TransitionManager.beginDelayedTransition(binding.videoParent, transition)
		}
		constraintSet.applyTo(binding.videoParent)
		// The talk UI is restored in its idle form whether or not talking is active; in screenshot
		// mode the toggle path is always used.
		if (!BuildConfig.isInScreenshotMode && viewModel.isTalking.value == true) {
			onTalkStarted(false)
		} else {
			onTalkPanelToggled(false)
		}
	}

	/**
	 * withAnimation chooses the transition and immediately also hides the info bar and the stop
	 * button. Open camera and low-light popups are closed and dropped.
	 */
	private fun hideControls(immediately: Boolean, withAnimation: Boolean) {
		if (expanded) {
			applyControlsLayout()
			expanded = false
		}
		binding.activityIndicator.visibility = View.INVISIBLE
		val constraintSet = ConstraintSet()
		constraintSet.clone(binding.videoParent)
		if (AndroidUtils.isTablet(resources)) {
			constraintSet.setVisibility(R.id.btnMenu, View.GONE)
		} else {
			constraintSet.setVisibility(R.id.btnMenu, View.INVISIBLE)
		}
		if (binding.flashingIcon.visibility == View.VISIBLE) {
			constraintSet.setVisibility(R.id.flashingIcon, View.GONE)
		}
		if (binding.subInfobar.visibility == View.VISIBLE) {
			constraintSet.setVisibility(R.id.subInfobar, View.INVISIBLE)
		}
		if (immediately) {
			constraintSet.setVisibility(R.id.infobar, View.INVISIBLE)
			constraintSet.setVisibility(R.id.btnStop, View.INVISIBLE)
		}
		binding.videoRenderer.setOnClickListener(null)
		if (withAnimation) {
			val transition = AutoTransition()
			transition.setDuration(300L)
			transition.setInterpolator(FastOutSlowInInterpolator())
			TransitionManager.beginDelayedTransition(binding.videoParent, transition)
		}
		constraintSet.applyTo(binding.videoParent)
		panelFragment!!.onTalkModeChanged(false)
		binding.buttonBar.setTalking(false)
		cameraSelectorPopup?.dismiss()
		cameraSelectorPopup = null
		lowLightModeSelectorPopup?.dismiss()
		lowLightModeSelectorPopup = null
	}

	override fun onResume() {
		super.onResume()
		if (BuildConfig.isInScreenshotMode) {
			return
		}
		// Restores the listener removed in onPause, but only if listeners were registered and it
		// is not already in the list.
		if (Stations.ParentStation.isRunning() && videoListenersRegistered) {
			val listeners = viewModel.focusedStation.video.listeners
			if (videoListener !in listeners.listeners) {
				listeners.add(videoListener)
			}
		}
		if (viewModel.isLoading.value == true) {
			// The delay leaves time for the view to settle before the controls or recording state
			// are restored.
			Handler().postDelayed({ updateProgressCircleState() }, 100)
		}
		val flashlight = viewModel.focusedStation.video.cameraManager.flashlight
		// The flashlight and low-light state is read straight from the camera manager, so the
		// screen is correct even if change events were missed while paused.
		applyFlashlightState(
			ReceiverStationVideoFlashlightState(
				flashlight.pending,
				flashlight.available,
				flashlight.enabled,
				flashlight.adjustable,
				flashlight.intensity
			),
			false
		)
		applyLowLight(
			viewModel.focusedStation.video.cameraManager.lowLightDetected,
			viewModel.focusedStation.video.cameraManager.lowLightMode
		)
		updateProgressCircle()
	}

	override fun onPause() {
		super.onPause()
		if (BuildConfig.isInScreenshotMode) {
			return
		}
		// Detaches videoListener while paused; the frame adapter and camera listener stay
		// registered.
		if (Stations.ParentStation.isRunning()) {
			viewModel.focusedStation.video.listeners.remove(videoListener)
		}
	}

	override fun onTalkPanelShown() {
		cameraManager?.takeSnapshot { }
	}

	override fun onStop() {
		super.onStop()
		actionMenuPopup?.dismissMenu()
		lowLightModeSelectorPopup?.dismiss()
		cameraSelectorPopup?.dismiss()
		// Without a running parent station the failure is recorded and the method returns before
		// any listener is unregistered or the camera released.
		if (!Stations.ParentStation.isRunning()) {
			CrashlyticsHelper.recordException(IllegalStateException("Parent station is not available"))
			return
		}

		// A configuration change only pauses capture, so the camera manager survives; a real stop
		// ends the talk and releases the camera.
		if (requireActivity().isChangingConfigurations) {
			cameraManager?.stopCapture()
		} else {
			stopTalk()
			cameraManager?.release()
			cameraManager = null
		}
		if (videoListenersRegistered) {
			try {
				val session = viewModel.focusedStation
				// The stop command is sent only while the session is ONLINE; listeners are removed
				// in either case, and the condition is reset to OK for the next start.
				if (session.connectionState == AbstractConnectedSession.ConnectionState.ONLINE) {
					// only send command to stop when connection is up...
					session.video.stopVideo(false, true)
				}
				unregisterVideoListeners(session)
				viewModel.videoCondition.value = VideoCondition.OK
			} catch (e: Exception) {
				CrashlyticsHelper.recordException(Exception("Cannot unregister video"))
				e.printStackTrace()
			}
		} else {
			unregisterVideoListeners(viewModel.focusedStation)
		}
		videoRegistered = false
	}

	/**
	 * Moves the listeners from the old session to the new one. A PAUSED session is restarted, and
	 * startVideo registers the listeners itself.
	 */
	override fun onFocusedStationDidChange(
		oldSession: ParentToBabySession?,
		newFocusedStation: ParentToBabySession
	) {
		super.onFocusedStationDidChange(oldSession, newFocusedStation)
		if (oldSession != null) {
			unregisterVideoListeners(oldSession)
		}
		if (newFocusedStation.video.state == ReceiverVideoState.PAUSED) {
			startVideo(newFocusedStation)
		} else {
			registerVideoListeners(newFocusedStation)
		}
	}

	override fun onCameraSelected(camera: String?) {
		cameraSelectorPopup?.setSelectedCameraId(camera)
	}

	companion object {
		/**
		 * Blur radius for the frozen-frame backdrop.
		 */
		private const val BLUR_RADIUS = 25
	}

}
