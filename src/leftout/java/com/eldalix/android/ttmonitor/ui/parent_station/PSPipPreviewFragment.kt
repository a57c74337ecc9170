/*
 * Shows a compact picture-in-picture view of the focused parent-station session: a tinted
 * background for the monitor state, an avatar, noise and motion indicators, an error overlay, and
 * either live video frames or a blurred still of the last frame. Session callbacks, the view
 * model's video-condition LiveData and a sticky event-bus event update private state fields
 * (monitorState, avatar, batteryStatus), and then funnel into updateBackground, which always
 * finishes with updateAvatarView. Listeners are added in onResume and removed in onPause, so
 * updates only arrive while the fragment is resumed. Sizes of bars, text and avatar are picked
 * from the window width by one of three ExpandMode presets.
 */
package com.eldalix.android.ttmonitor.ui.parent_station

import android.graphics.Bitmap
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import androidx.fragment.app.activityViewModels
import by.kirich1409.viewbindingdelegate.viewBinding
import com.airbnb.lottie.LottieProperty
import com.eldalix.android.ttmonitor.BuildConfig
import com.eldalix.android.ttmonitor.BusProvider
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.core.avatar_customization.AvatarPreviewsCompositionCache
import com.eldalix.android.ttmonitor.core.avatar_customization.LottieViewAvatarCustomizer
import com.eldalix.android.ttmonitor.core.listeners.ParentStationUpdateAdapter
import com.eldalix.android.ttmonitor.databinding.FragmentPsPipPreviewBinding
import com.eldalix.android.ttmonitor.event.Events
import com.eldalix.android.ttmonitor.extensions.cryAnimationPath
import com.eldalix.android.ttmonitor.extensions.movementAnimationPath
import com.eldalix.android.ttmonitor.extensions.peaceAnimationPath
import com.eldalix.android.ttmonitor.extensions.setColorProperty
import com.eldalix.android.ttmonitor.extensions.toDisplayText
import com.eldalix.android.ttmonitor.notification.MyNotificationManager
import com.eldalix.android.ttmonitor.platform.platform_classes.utils.TimeFormatter
import com.eldalix.android.ttmonitor.platform.platform_classes.video.RemoteVideoAdapter
import com.eldalix.android.ttmonitor.ui.base_fragment.BaseFragment
import com.eldalix.android.ttmonitor.utils.AndroidUtils
import com.eldalix.ttm.backend.common.tasks.battery.BatteryStatus
import com.eldalix.ttm.backend.common.tasks.stations.VideoScaling
import com.eldalix.ttm.backend.common.tasks.stations.receiver.ReceiverStationVideoFlashlightState
import com.eldalix.ttm.backend.common.tasks.stations.receiver.StartVideoError
import com.eldalix.ttm.backend.common.tasks.stations.sender.ReceiverVideoState
import com.eldalix.ttm.backend.common.video.VideoCondition
import com.eldalix.ttm.backend.monitors.PersistentAppState
import com.eldalix.ttm.backend.monitors.tasks.avatars.AvatarPreviewMode
import com.eldalix.ttm.backend.monitors.tasks.avatars.customization.BabyAvatarAppearance
import com.eldalix.ttm.backend.monitors.tasks.avatars.customization.DogAvatarAppearance
import com.eldalix.ttm.backend.monitors.tasks.stations.MonitorState
import com.eldalix.ttm.backend.monitors.tasks.stations.StationAvatar
import com.eldalix.ttm.backend.monitors.tasks.stations.parentstation.ParentStationError
import com.eldalix.ttm.backend.monitors.tasks.stations.parentstation.ParentStationStopReason
import com.eldalix.ttm.backend.monitors.tasks.stations.parentstation.ParentStationVideoListener
import com.eldalix.ttm.backend.monitors.tasks.stations.parentstation.RecentActivityProcessor
import io.alterac.blurkit.BlurKit
import org.greenrobot.eventbus.Subscribe
import org.json.JSONObject
import org.webrtc.VideoFrame

/**
 * The layout's size depends on the decor view's measured width, and its content depends on the
 * focused session. It expects a "videoMode" boolean argument, and requireArguments throws if the
 * fragment has no arguments bundle.
 */
class PSPipPreviewFragment : BaseFragment(R.layout.fragment_ps_pip_preview) {
    companion object {}

    /**
     * Size presets picked by computeExpandMode from the window width, from the smallest to the
     * largest layout.
     */
    enum class ExpandMode {
        TINY,
        MEDIUM,
        LARGE
    }

    private val viewModel: ParentStationViewModel by activityViewModels()
    private val binding: FragmentPsPipPreviewBinding by viewBinding()

    private var videoAdapter: RemoteVideoAdapter? = null
    private val timeFormatter = TimeFormatter.create()
    /**
     * Read once from the arguments in onViewCreated. It shows or hides the video layout and lowers
     * the width threshold for TINY.
     */
    private var videoMode = false
    private val notificationManager = MyNotificationManager()
    /**
     * Last battery status seen. It is kept only to detect the moment the level crosses into the
     * low range, so a null here means no report has arrived yet.
     */
    private var batteryStatus: BatteryStatus? = null
    /**
     * Built only in the Bibino build, in onViewCreated. In other builds it stays null and the safe
     * call in updateAvatarView skips it.
     */
    private var avatarCustomizer: LottieViewAvatarCustomizer? = null
    /**
     * Starts as PEACE until the session reports a state. Both updateBackground and
     * updateAvatarView branch on it.
     */
    private var monitorState: MonitorState = MonitorState.PEACE
    /**
     * Replaced on each avatar change; a null avatar from the session falls back to
     * StationAvatar.createDefault().
     */
    private var avatar: StationAvatar = StationAvatar()

    /**
     * Picks between an animated Lottie preview and a static avatar image, according to the
     * avatar's preview mode and the current monitor state. It is called at the end of every
     * updateBackground pass, so a state change also swaps the animation.
     */
    private fun updateAvatarView() {
        when (avatar.previewMode) {
            AvatarPreviewMode.ANIMATED_LOTTIE -> {
                binding.lottieAvatarPreview.isVisible = true
                binding.avatarImageLayout.isVisible = false

                // The !! means the three cached compositions must already be loaded before a
                // Bibino avatar is shown, or this throws. The cast likewise requires the
                // appearance to be a BabyAvatarAppearance.
                if (BuildConfig.isBibino) {
                    binding.lottieAvatarPreview.setComposition(
                        when (monitorState) {
                            MonitorState.PEACE -> AvatarPreviewsCompositionCache.peaceComposition!!
                            MonitorState.MOVEMENT -> AvatarPreviewsCompositionCache.movementComposition!!
                            MonitorState.CRY -> AvatarPreviewsCompositionCache.cryComposition!!
                        }
                    )
                    avatarCustomizer?.applyAppearance(avatar.appearance as BabyAvatarAppearance)
                }

                // In the Barkio build the animation is loaded from a path picked by the dog breed
                // and state. The cast requires a DogAvatarAppearance.
                if (BuildConfig.isBarkio) {
                    binding.lottieAvatarPreview.setAnimation(
                        when (monitorState) {
                            MonitorState.PEACE -> {
                                (avatar.appearance as DogAvatarAppearance).dogBreed.peaceAnimationPath(requireContext())
                            }
                            MonitorState.MOVEMENT -> {
                                (avatar.appearance as DogAvatarAppearance).dogBreed.movementAnimationPath(requireContext())
                            }
                            MonitorState.CRY -> (avatar.appearance as DogAvatarAppearance).dogBreed.cryAnimationPath()
                        }
                    )
                }
            }
            else -> {
                // isInvisible keeps the Lottie view's layout space, so the constraints around it
                // stay in place while the static image shows.
                binding.lottieAvatarPreview.isInvisible = true
                binding.sleepingIndicator.isVisible = false
                binding.avatarImageLayout.isVisible = true

                binding.stationAvatarView.setStationAvatar(avatar)
                // The sleeping badge on the static avatar shows only in PEACE; both MOVEMENT and
                // CRY hide it.
                binding.avatarSleepingIndicator.isInvisible = when (monitorState) {
                    MonitorState.PEACE -> false
                    MonitorState.MOVEMENT -> true
                    MonitorState.CRY -> true
                }
            }
        }
    }

    /**
     * Session callbacks that store new state and refresh the view. Only the recent-activity
     * callback is moved onto the UI thread here; the others touch binding views directly in
     * whatever thread the session calls them on.
     */
    private val parentStationListener = object : ParentStationUpdateAdapter() {
        override fun onStationAvatarChanged(avatar: StationAvatar?) {
            // A null avatar is replaced by the default one, so updateAvatarView never sees a null
            // avatar.
            this@PSPipPreviewFragment.avatar = avatar ?: StationAvatar.createDefault()
            updateAvatarView()
        }

        override fun onMonitorStateChanged(monitorState: MonitorState) {
            // The state is stored before updateBackground runs, because both it and
            // updateAvatarView read the field and not the argument.
            this@PSPipPreviewFragment.monitorState = monitorState
            updateBackground()
        }

        override fun onRecentActivityChanged(babyMonitoringId: Long?, activityType: RecentActivityProcessor.RecentActivityType) {
            // If the activity is gone the update is dropped, and onActivityChangedLabel also
            // returns early when the view is gone.
            activity?.runOnUiThread {
                onActivityChangedLabel(babyMonitoringId, activityType)
            }
        }

        override fun onBatteryStatusChanged(batteryStatus: BatteryStatus) {
            // The previous status has to be read before the field is overwritten at the end of
            // this method.
            val oldStatus = this@PSPipPreviewFragment.batteryStatus
            // Notify only when the battery has just become low
            if (batteryStatus.level in 0..20 && (oldStatus != null && (oldStatus.level <= 20) == (batteryStatus.level <= 20)).not()) {
                notificationManager.showEventNotification(System.currentTimeMillis(), JSONObject(mapOf(
                    "type" to "lowBattery",
                    "monitoringId" to viewModel.focusedSession.monitoringId
                )))
            }
            this@PSPipPreviewFragment.batteryStatus = batteryStatus
        }

        override fun onNoiseLevelChanged(noiseLevel: Double) {
            // Both the plain and the video noise bars get the same level; updateBackground decides
            // which one is visible.
            binding.noiseLevelView.setNoiseLevel(noiseLevel)
            binding.videoNoiseLevelView.setNoiseLevel(noiseLevel)
        }

        override fun onErrorChanged(cause: ParentStationError?) {
            // A non-null error shows the overlay and takes priority; the video-condition observer
            // in onViewCreated does nothing while an error is set.
            if (cause != null) {
                binding.errorText.setText(cause.toDisplayText())
                binding.errorLayout.isVisible = true
            } else {
                // Once the error clears, this does the same as the video-condition observer: a
                // blurred still if video isn't coming in, otherwise a normal background with the
                // overlays hidden.
                if (viewModel.videoCondition.value === VideoCondition.NOT_INCOMING) {
                    showBlurredPreview(this@PSPipPreviewFragment)
                } else {
                    updateBackground()
                    binding.blurredPreviewLayout.isVisible = false
                    binding.errorLayout.isInvisible = true
                }
            }
        }
    }

    /**
     * Only the video-condition callback affects this view; every other callback has an empty body.
     */
    private val videoListener = object : ParentStationVideoListener {
        override fun onVideoConditionChanged(videoCondition: VideoCondition) {
            // Moved to the UI thread because handleVideoCondition refreshes views.
            activity?.runOnUiThread { handleVideoCondition(videoCondition) }
        }

        override fun onStartVideoError(startVideoError: StartVideoError) { }

        override fun onVideoStateChanged(requestState: ReceiverVideoState) { }

        override fun onVideoStarted() { }

        override fun onVideoStopped() { }

        override fun onVideoScalingChanged(scaling: VideoScaling) { }

        override fun onFlashlightStateChanged(receiverVideoFlashlightState: ReceiverStationVideoFlashlightState) { }

        override fun onVideoReconnecting() { }
    }

    private fun onActivityChangedLabel(timestamp: Long?, activityType: RecentActivityProcessor.RecentActivityType) {
        // Returns when the callback arrives after the view is destroyed, since updateBackground
        // goes through binding. The label text itself isn't set here.
        view ?: return
        updateBackground()
    }

    private fun handleVideoCondition(videoCondition: VideoCondition) {
        // Same view guard as above; any condition leads to the same background refresh.
        view ?: return
        updateBackground()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Created once per fragment instance, not per view, and added to and removed from the
        // session's remote video listeners in onResume and onPause.
        videoAdapter = object : RemoteVideoAdapter() {
            override fun onFrame(frameObject: Any) {
                // Frames can arrive after the fragment is detached, so they are dropped rather
                // than drawn through the binding.
                if (isAdded.not()) return
                // The adapter passes frames as Any; this cast requires them to be WebRTC
                // VideoFrame objects.
                val frame = frameObject as VideoFrame
                binding.videoRenderer.onFrame(frame)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        videoMode = requireArguments().getBoolean("videoMode", false)
        // The layout is sized from the decor view's measured width as it is at this point. If that
        // width is still 0 it falls to TINY, and it is sized again only when applyExpandLayout is
        // called again.
        applyExpandLayout()
        binding.videoLayout.isVisible = videoMode

        // Tied to viewLifecycleOwner, so it stops with the view and won't touch a destroyed
        // binding.
        viewModel.videoCondition.observe(viewLifecycleOwner, { videoCondition ->
            if (viewModel.focusedSession.stationState.current.error === null) {
                if (videoCondition === VideoCondition.NOT_INCOMING) {
                    showBlurredPreview(this@PSPipPreviewFragment)
                } else {
                    updateBackground()
                    binding.blurredPreviewLayout.isVisible = false
                    binding.errorLayout.isInvisible = true
                }
            }
        })

        if (BuildConfig.isBarkio) {
            val color = ContextCompat.getColor(requireContext(), R.color.warning)
            // The Barkio motion indicator gets the warning color for both fill and stroke.
            binding.lottieMotionIndicator.setColorProperty(LottieProperty.COLOR, color)
            binding.lottieMotionIndicator.setColorProperty(LottieProperty.STROKE_COLOR, color)
        }

        if (BuildConfig.isBibino) {
            // The customizer wraps the same Lottie view that updateAvatarView later fills. The
            // cast requires the starting avatar's appearance to be a BabyAvatarAppearance.
            val builder = LottieViewAvatarCustomizer.Builder()
            builder.setLottieView(binding.lottieAvatarPreview)
            builder.appearance = avatar.appearance as BabyAvatarAppearance
            avatarCustomizer = builder.build()
        }

        // Registered with the window's decor view rather than this fragment's view, so it must be
        // removed in onDestroyView or it would outlive the view.
        requireActivity().window.decorView.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
    }

    override fun onResume() {
        super.onResume()
        // Registering makes the sticky stop event, if one was posted earlier, arrive right away in
        // onMonitoringStopped.
        BusProvider.bus.register(this)
        viewModel.focusedSession.addUpdateListener(parentStationListener)
        viewModel.focusedSession.remoteVideoListeners.add(videoAdapter)
        viewModel.focusedSession.receiverVideo.let {
            it.listeners.add(videoListener)
            // Replays the current video state to the new listener; its handler for this callback
            // has an empty body.
            videoListener.onVideoStateChanged(it.currentVideoState())
        }
        // Runs the layout listener once by hand so it acts at once rather than waiting for the
        // next layout pass.
        layoutListener.onGlobalLayout()
    }

    override fun onPause() {
        // Undoes every registration made in onResume, in the same order, so no callback reaches
        // the fragment while it is paused.
        super.onPause()
        BusProvider.bus.unregister(this)
        viewModel.focusedSession.removeUpdateListener(parentStationListener)
        viewModel.focusedSession.removeRemoteVideoListener(videoAdapter)
        viewModel.focusedSession.receiverVideo.let {
            it.listeners.remove(videoListener)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with the addOnGlobalLayoutListener call in onViewCreated.
        requireActivity().window.decorView.viewTreeObserver.removeOnGlobalLayoutListener(layoutListener)
    }

    /**
     * Turns the chosen ExpandMode into concrete sizes. Dimensions pass through dpToPx, while the
     * text sizes stay plain numbers because applyLayoutMargins applies them as sp.
     */
    private fun applyExpandLayout() {
        when (computeExpandMode()) {
            ExpandMode.LARGE -> {
                applyLayoutMargins(
                    noiseBarWidth = AndroidUtils.dpToPx(16f),
                    noiseBarGap = AndroidUtils.dpToPx(12f),
                    videoNoiseBarWidth = AndroidUtils.dpToPx(14f),
                    videoNoiseBarGap = AndroidUtils.dpToPx(10f),
                    videoNoiseBottomMargin = AndroidUtils.dpToPx(16f),
                    labelTextSize = 20f,
                    captionTextSize = 14f,
                    labelBottomMargin = AndroidUtils.dpToPx(20f),
                    lottieTopMargin = AndroidUtils.dpToPx(16f),
                    lottieBottomMargin = AndroidUtils.dpToPx(12f),
                    avatarSize = AndroidUtils.dpToPx(68f),
                    avatarImageMargin = AndroidUtils.dpToPx(4f)
                )
            }
            ExpandMode.MEDIUM -> {
                applyLayoutMargins(
                    noiseBarWidth = AndroidUtils.dpToPx(12f),
                    noiseBarGap = AndroidUtils.dpToPx(10f),
                    videoNoiseBarWidth = AndroidUtils.dpToPx(10f),
                    videoNoiseBarGap = AndroidUtils.dpToPx(8f),
                    videoNoiseBottomMargin = AndroidUtils.dpToPx(12f),
                    labelTextSize = 14f,
                    captionTextSize = 12f,
                    labelBottomMargin = AndroidUtils.dpToPx(16f),
                    lottieTopMargin = AndroidUtils.dpToPx(12f),
                    lottieBottomMargin = AndroidUtils.dpToPx(8f),
                    avatarSize = AndroidUtils.dpToPx(60f),
                    avatarImageMargin = AndroidUtils.dpToPx(4f)
                )
            }
            ExpandMode.TINY -> {
                applyLayoutMargins(
                    noiseBarWidth = AndroidUtils.dpToPx(8f),
                    noiseBarGap = AndroidUtils.dpToPx(6f),
                    videoNoiseBarWidth = AndroidUtils.dpToPx(6f),
                    videoNoiseBarGap = AndroidUtils.dpToPx(4f),
                    videoNoiseBottomMargin = AndroidUtils.dpToPx(8f),
                    labelTextSize = 12f,
                    captionTextSize = 10f,
                    labelBottomMargin = AndroidUtils.dpToPx(12f),
                    lottieTopMargin = AndroidUtils.dpToPx(8f),
                    lottieBottomMargin = AndroidUtils.dpToPx(8f),
                    avatarSize = AndroidUtils.dpToPx(40f),
                    avatarImageMargin = 0
                )
            }
        }
    }

    /**
     * A missing activity or unmeasured decor view gives width 0, which always picks TINY. Example:
     * a 170dp-wide window is MEDIUM in video mode (170 ≥ 168) but TINY without video (170 < 180);
     * a 230dp window is LARGE in both.
     */
    private fun computeExpandMode(): ExpandMode {
        val windowSize = activity?.window?.decorView?.measuredWidth ?: 0
        val isVideoMode = videoMode

        return when {
            windowSize < (if (isVideoMode) AndroidUtils.dpToPx(168f) else AndroidUtils.dpToPx(180f)) -> ExpandMode.TINY
            windowSize < AndroidUtils.dpToPx(220f) -> ExpandMode.MEDIUM
            else -> ExpandMode.LARGE
        }
    }

    private fun applyLayoutMargins(
        noiseBarWidth: Int,
        noiseBarGap: Int,
        videoNoiseBarWidth: Int,
        videoNoiseBarGap: Int,
        videoNoiseBottomMargin: Int,
        labelTextSize: Float,
        captionTextSize: Float,
        labelBottomMargin: Int,
        lottieTopMargin: Int,
        lottieBottomMargin: Int,
        avatarSize: Int,
        avatarImageMargin: Int
    ) {
        binding.noiseLevelView.setBarDimensions(noiseBarWidth, noiseBarGap)
        binding.videoNoiseLevelView.setBarDimensions(videoNoiseBarWidth, videoNoiseBarGap)
        // Only the video noise bar gets a new bottom margin; the plain bar keeps its layout
        // margins.
        binding.videoNoiseLevelView.updateLayoutParams<ViewGroup.MarginLayoutParams> { bottomMargin = videoNoiseBottomMargin }
        binding.recentActivityLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, labelTextSize)
        binding.recentActivityLabel.updateLayoutParams<ConstraintLayout.LayoutParams> { bottomMargin = labelBottomMargin }
        // The error text shares the label's size, so both scale together.
        binding.errorText.setTextSize(TypedValue.COMPLEX_UNIT_SP, labelTextSize)
        binding.captionText.setTextSize(TypedValue.COMPLEX_UNIT_SP, captionTextSize)
        // The max width and height cap the avatar container at avatarSize pixels.
        binding.avatarContainer.updateLayoutParams<ConstraintLayout.LayoutParams> {
            matchConstraintMaxWidth = avatarSize
            matchConstraintMaxHeight = avatarSize
        }
        binding.lottieAvatarPreview.updateLayoutParams<ConstraintLayout.LayoutParams> {
            bottomMargin = lottieBottomMargin
            topMargin = lottieTopMargin
        }
        binding.avatarImageLayout.updateLayoutParams<ConstraintLayout.LayoutParams> {
            bottomMargin = avatarImageMargin
            topMargin = avatarImageMargin
        }
    }

    /**
     * Sets the root background and which indicators are visible for the current monitor state,
     * then refreshes the avatar so it matches the same state.
     */
    private fun updateBackground() {
        when (monitorState) {
            MonitorState.PEACE -> {
                binding.rootLayout.background = ColorDrawable(ContextCompat.getColor(requireContext(), R.color.fragment_background))
                // In PEACE the activity label shows only when it holds non-blank text.
                binding.recentActivityLabel.isVisible = binding.recentActivityLabel.text.isNullOrBlank().not()
                binding.noiseLevelView.isVisible = false
                binding.videoNoiseLevelView.isVisible = false

                binding.lottieMotionIndicator.isVisible = false
                binding.videoMotionIndicator.isVisible = false
                // Barkio uses a separate sleeping indicator view; other builds tell the Lottie
                // preview to sleep instead.
                if (BuildConfig.isBarkio) {
                    binding.sleepingIndicator.isVisible = true
                } else {
                    binding.lottieAvatarPreview.setIsSleeping(true)
                }
            }
            MonitorState.MOVEMENT -> {
                binding.rootLayout.background = ContextCompat.getDrawable(requireContext(), R.drawable.ps_motion_detected_background)
                binding.recentActivityLabel.isInvisible = true
                binding.noiseLevelView.isInvisible = true
                binding.videoNoiseLevelView.isInvisible = true

                binding.lottieMotionIndicator.isVisible = true
                // Copying the renderer's visibility means the video motion badge shows only when
                // the video itself is visible.
                binding.videoMotionIndicator.visibility = binding.videoRenderer.visibility
                if (BuildConfig.isBarkio) {
                    binding.sleepingIndicator.isVisible = false
                } else {
                    binding.lottieAvatarPreview.setIsSleeping(false)
                }
            }
            MonitorState.CRY -> {
                binding.rootLayout.background = ColorDrawable(ContextCompat.getColor(requireContext(), R.color.warning))
                binding.recentActivityLabel.isInvisible = true
                binding.noiseLevelView.isVisible = true
                // The video noise bar likewise follows the renderer's visibility, while the plain
                // noise bar is always shown in CRY.
                binding.videoNoiseLevelView.visibility = binding.videoRenderer.visibility

                binding.lottieMotionIndicator.isVisible = false
                binding.videoMotionIndicator.isVisible = false
                if (BuildConfig.isBarkio) {
                    binding.sleepingIndicator.isVisible = false
                } else {
                    binding.lottieAvatarPreview.setIsSleeping(false)
                }
            }
        }
        // Kept last so the avatar's animation and sleeping badge follow the state just applied.
        updateAvatarView()
    }

    /**
     * Used as the global-layout listener: added in onViewCreated, called by hand in onResume and
     * removed in onDestroyView. Its behavior lives in CameraMotionHelper.
     */
    private val layoutListener = CameraMotionHelper(this)

    /**
     * Shows the blurred layout at once. The still image is refreshed only when the renderer has a
     * nonzero size and a bitmap; otherwise the layout keeps whatever image it last held.
     */
    private fun showBlurredPreview(owner: PSPipPreviewFragment) {
        owner.binding.blurredPreviewLayout.isVisible = true
        if (owner.binding.videoRenderer.width > 0 && owner.binding.videoRenderer.height > 0) {
            // createBitmap copies the renderer-sized region starting at 0,0 through the renderer's
            // transform, filtered. It throws if that region is larger than the source bitmap.
            owner.binding.videoRenderer.bitmap?.let { image ->
                val bitmapFrame = Bitmap.createBitmap(
                    image,
                    0,
                    0,
                    owner.binding.videoRenderer.width,
                    owner.binding.videoRenderer.height,
                    owner.binding.videoRenderer.getTransform(null),
                    true
                )
                // Blurs the new copy with radius 25 and puts it into the image view.
                BlurKit.getInstance().blur(bitmapFrame, 25)
                owner.binding.blurredPreviewImage.setImageBitmap(bitmapFrame)
            }
        }
    }

    /**
     * Sticky delivery lets a stop event that was posted before this fragment registered still
     * arrive when it resumes.
     */
    @Subscribe(sticky = true)
    fun onMonitoringStopped(event: Events.MonitoringStoppedEvent) {
        // Removing the sticky event stops it from being delivered again on the next registration.
        BusProvider.bus.removeStickyEvent(event)
        // The notification uses only the first session; first() throws if the event holds no
        // sessions.
        val session = event.sessions.first()

        // Only a stop for a scheduled baby-station stop gets the "monitoringStoppedScheduled"
        // type. Every other reason, and every other event subtype, becomes "monitoringStopped".
        val type = when (event) {
            is Events.MonitoringStoppedEvent.StoppedForReason -> {
                when (event.reason) {
                    ParentStationStopReason.BABY_STATION_SCHEDULED_STOP -> "monitoringStoppedScheduled"
                    else -> "monitoringStopped"
                }
            }
            else -> "monitoringStopped"
        }

        notificationManager.showEventNotification(System.currentTimeMillis(), JSONObject(mapOf(
            "type" to type,
            "monitoringId" to session.monitoringId,
            "jid" to session.device.address.jid
        )))

        // The monitoring ids are forgotten after the finish request, for each session in the
        // event, not only the first.
        activity?.finish()
        event.sessions.forEach {
            PersistentAppState.getInstance().forgetMonitoring(it.monitoringId)
        }
    }
}
