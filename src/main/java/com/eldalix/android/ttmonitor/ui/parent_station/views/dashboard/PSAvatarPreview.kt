/*
 * A dashboard tile view that shows a station's avatar in a resting or awake look, and switches its
 * layout, animations, texts and indicators as the monitor state changes. The init block inflates
 * the layout, starts loading the motion indicator asset, and applies the cached resting
 * composition and the current preview mode. buildCustomizers must run before refreshAvatar, and so
 * onAttachedToWindow, does anything. After that, updateStationAvatar and setMonitorState push the
 * appearance and state. monitorState is stored last in setMonitorState and drives both the awake
 * text and the name indicators.
 */
package com.eldalix.android.ttmonitor.ui.parent_station.views.dashboard

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import com.airbnb.lottie.LottieCompositionFactory
import com.airbnb.lottie.LottieProperty
import com.eldalix.android.ttmonitor.BuildConfig
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.core.avatar_customization.AvatarPreviewsCompositionCache
import com.eldalix.android.ttmonitor.core.avatar_customization.LottieViewAvatarCustomizer
import com.eldalix.android.ttmonitor.databinding.ViewPsAvatarPreviewBinding
import com.eldalix.android.ttmonitor.extensions.avatarAppearance
import com.eldalix.android.ttmonitor.extensions.awakeAnimation
import com.eldalix.android.ttmonitor.extensions.awakeDescription
import com.eldalix.android.ttmonitor.extensions.motionAnimation
import com.eldalix.android.ttmonitor.extensions.motionDescription
import com.eldalix.android.ttmonitor.extensions.restingAnimation
import com.eldalix.android.ttmonitor.extensions.restingDescription
import com.eldalix.android.ttmonitor.extensions.setColorProperty
import com.eldalix.android.ttmonitor.platform.platform_classes.utils.TimeFormatter
import com.eldalix.android.ttmonitor.ui.parent_station.views.IAvatarPreview
import com.eldalix.android.ttmonitor.utils.AndroidUtils
import com.eldalix.ttm.backend.monitors.tasks.avatars.AvatarPreviewMode
import com.eldalix.ttm.backend.monitors.tasks.avatars.customization.BabyAvatarAppearance
import com.eldalix.ttm.backend.monitors.tasks.avatars.customization.DogAvatarAppearance
import com.eldalix.ttm.backend.monitors.tasks.stations.MonitorState
import com.eldalix.ttm.backend.monitors.tasks.stations.StationAvatar
import com.eldalix.ttm.backend.monitors.tasks.stations.parentstation.RecentActivityProcessor
import com.eldalix.android.ttmonitor.helpers.StringHelper

class PSAvatarPreview @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ConstraintLayout(context, attrs, 0, 0), IAvatarPreview {

    /**
     * Gate for refreshAvatar. buildCustomizers sets it to true even when the appearance is not a
     * BabyAvatarAppearance and both customizers stay null.
     */
    var customizersBuilt = false

    /**
     * These are built only for a BabyAvatarAppearance and stay null otherwise, so every update
     * through ?. is then skipped.
     */
    var restingCustomizer: LottieViewAvatarCustomizer? = null
    var awakeCustomizer: LottieViewAvatarCustomizer? = null

    /**
     * While false, updateIndicatorVisibility hides both name views whatever the state.
     */
    var indicatorsEnabled = false
    val timeFormatter = TimeFormatter.create()

    /**
     * Holds a default StationAvatar until updateStationAvatar replaces it.
     */
    var stationAvatar = StationAvatar()

    /** The dashboard tile's size class (none outside the dashboard). */
    var viewSize: ViewSize? = null
    /**
     * Starts at PEACE and is written only at the end of setMonitorState, so within that call it
     * still holds the previous state.
     */
    private var monitorState: MonitorState = MonitorState.PEACE

    val binding: ViewPsAvatarPreviewBinding

    init {
        // Inflating with this view as root makes the layout's views children of this view, which
        // bind then finds; binding is a val, so it must be set here.
        LayoutInflater.from(context).inflate(R.layout.view_ps_avatar_preview, this)
        binding = ViewPsAvatarPreviewBinding.bind(this)

        // The indicator asset loads asynchronously, and AvatarPreviewLottieListener receives the
        // result together with this view.
        LottieCompositionFactory.fromAsset(context, getIndicatorAsset())
            .addListener(AvatarPreviewLottieListener(this))

        // If the cache has no resting composition yet, lottieResting is left without one here.
        AvatarPreviewsCompositionCache.restingComposition?.let {
            binding.lottieResting.setComposition(it)
        }
        // The Zzz overlay on the resting animation is shown only when BuildConfig.isBarkio is set.
        binding.lottieRestingZzz.isVisible = BuildConfig.isBarkio
        // Set only here and never changed by setMonitorState, so the awake name view carries NOISY
        // even in MOTION.
        binding.deviceNameViewAwake.monitorState = MonitorState.NOISY
        binding.avatarImage.setStationAvatar(stationAvatar)
        setAvatarPreviewMode(stationAvatar.avatarPreviewMode)
    }

    /**
     * Chooses the vertical indicator file only on a non-tablet in landscape; in the layout editor
     * the device checks are skipped and the default file is used.
     */
    private fun getIndicatorAsset(): String {
        val orientationAware = !isInEditMode
                && AndroidUtils.isLandscape(context.resources)
                && !AndroidUtils.isTablet()
        return context.getString(
            if (orientationAware) {
                R.string.anim_file_motion_indicator_vertical
            } else {
                R.string.anim_file_motion_indicator
            }
        )
    }

    /**
     * The two modes are opposites. ILLUSTRATION shows the Lottie animations at alpha 1 and hides
     * the profile image and its Zzz. PROFILE_IMAGE shows both and fades the animations to alpha 0.
     * INVISIBLE, not GONE, keeps each view's layout space.
     */
    private fun setAvatarPreviewMode(avatarMode: AvatarPreviewMode) {
        binding.run {
            when (avatarMode) {
                AvatarPreviewMode.ILLUSTRATION -> {
                    avatarImage.visibility = View.INVISIBLE
                    lottieAvatarZzz.visibility = View.INVISIBLE
                    lottieResting.alpha = 1.0F
                    lottieAwake.alpha = 1.0F
                    if (BuildConfig.isBarkio) {
                        lottieRestingZzz.visibility = View.VISIBLE
                    }
                }
                AvatarPreviewMode.PROFILE_IMAGE -> {
                    avatarImage.visibility = View.VISIBLE
                    lottieAvatarZzz.visibility = View.VISIBLE
                    lottieResting.alpha = 0.0F
                    lottieAwake.alpha = 0.0F
                    if (BuildConfig.isBarkio) {
                        lottieRestingZzz.visibility = View.INVISIBLE
                    }
                }
            }
        }
    }

    /**
     * Reapplies the appearance on attach, because refreshAvatar's baby branch only runs while
     * attached.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        refreshAvatar()
    }

    fun buildCustomizers() {
        // The as? cast yields null for any other appearance type, which skips building both
        // customizers.
        val appearance = stationAvatar.avatarAppearance as? BabyAvatarAppearance

        if (appearance != null) {
            val restingBuilder = LottieViewAvatarCustomizer.Builder()
            restingBuilder.lottieView(binding.lottieResting)
            restingBuilder.appearance = appearance
            restingCustomizer = restingBuilder.build()

            val awakeBuilder = LottieViewAvatarCustomizer.Builder()
            awakeBuilder.lottieView(binding.lottieAwake)
            awakeBuilder.appearance = appearance
            awakeCustomizer = awakeBuilder.build()
        }

        // Set outside the if, so refreshAvatar still proceeds when no customizer was built, as for
        // a DogAvatarAppearance.
        customizersBuilt = true
    }

    fun updateIndicatorVisibility() {
        // With indicators on, exactly one name view shows: deviceNameView in PEACE, and
        // deviceNameViewAwake in MOTION or NOISY.
        if (indicatorsEnabled) {
            binding.deviceNameView.visibility =
                if (monitorState == MonitorState.PEACE) View.VISIBLE else View.GONE
            binding.deviceNameViewAwake.visibility =
                if (monitorState == MonitorState.PEACE) View.GONE else View.VISIBLE
        } else {
            binding.deviceNameView.visibility = View.GONE
            binding.deviceNameViewAwake.visibility = View.GONE
        }
    }

    fun refreshAvatar() {
        // Does nothing until buildCustomizers has run.
        if (!customizersBuilt) return

        if (BuildConfig.isBibino && isAttachedToWindow) {
            // The as cast throws if the appearance is not a BabyAvatarAppearance.
            val appearance = stationAvatar.avatarAppearance as BabyAvatarAppearance

            restingCustomizer?.updateAppearance(appearance)
            awakeCustomizer?.updateAppearance(appearance)
        }

        // Unlike the baby branch, this runs even when detached, and it replaces both animations
        // with the dog breed's resting and awake files.
        if (BuildConfig.isBarkio) {
            val appearance = stationAvatar.avatarAppearance as DogAvatarAppearance

            binding.lottieResting.setAnimation(appearance.dogBreed.restingAnimation(context))
            binding.lottieAwake.setAnimation(appearance.dogBreed.awakeAnimation())
        }
    }

    /** The dashboard tile's last noise or movement (none: no text). */
    fun updateLastActivity(time: Long?, type: RecentActivityProcessor.RecentActivityType) {
        // A null time clears the text. Otherwise the type picks the noise or movement phrasing,
        // and any other type also clears it.
        binding.lastActivityText.text = when {
            time == null -> null
            type == RecentActivityProcessor.RecentActivityType.NOISE -> StringHelper.formatNoiseAgo(timeFormatter, time)
            type == RecentActivityProcessor.RecentActivityType.MOTION -> StringHelper.formatMovementAgo(timeFormatter, time)
            else -> null
        }
    }

    fun setLastActivityClickListener(listener: View.OnClickListener) {
        // The click target is the background behind the last-activity text, not the text view.
        binding.lastNoiseBackground.setOnClickListener(listener)
    }

    /**
     * Hides the sleeping and last-activity groups, shows the awake group and the Zzz at alpha 0,
     * and re-anchors avatarImageView's start and end to lottieAwake.
     */
    fun constrainAvatarToAwake() {
        binding.groupSleeping.visibility = View.INVISIBLE
        binding.groupLastActivity.visibility = View.GONE
        binding.groupAwake.visibility = View.VISIBLE
        binding.lottieAvatarZzz.alpha = 0F

        val constraintSet = ConstraintSet()
        // Cloning copies the current constraints of all children, so applying the set changes only
        // the avatar's horizontal anchors.
        constraintSet.clone(this)
        constraintSet.clear(R.id.avatarImageView, ConstraintSet.START)
        constraintSet.clear(R.id.avatarImageView, ConstraintSet.END)
        constraintSet.connect(
            R.id.avatarImageView,
            ConstraintSet.START,
            R.id.lottieAwake,
            ConstraintSet.START
        )
        constraintSet.connect(
            R.id.avatarImageView,
            ConstraintSet.END,
            R.id.lottieAwake,
            ConstraintSet.END
        )
        constraintSet.applyTo(this)
    }

    fun updateStationAvatar(stationAvatar: StationAvatar) {
        // The new avatar is stored first, because the texts, refreshAvatar and the preview mode
        // below all read it.
        this.stationAvatar = stationAvatar

        binding.avatarImage.setStationAvatar(stationAvatar)

        binding.sleepingText.text = this.stationAvatar.restingDescription()
        // Follows the stored monitorState: MOTION gets the motion description, while PEACE and
        // NOISY get the awake one.
        binding.awakeText.text = if (monitorState == MonitorState.MOTION) {
            this.stationAvatar.motionDescription()
        } else {
            this.stationAvatar.awakeDescription()
        }
        // refreshAvatar applies the new appearance before the preview mode switches to the new
        // avatar's mode.
        refreshAvatar()
        setAvatarPreviewMode(stationAvatar.avatarPreviewMode)
    }

    fun setMonitorState(monitorState: MonitorState) {
        when (monitorState) {
            MonitorState.PEACE -> {
                // Reveals the last-activity group only when it has text; nothing here hides it,
                // only constrainAvatarToAwake does.
                if (binding.lastActivityText.text.isNotEmpty()) {
                    binding.groupLastActivity.visibility = View.VISIBLE
                }
                binding.groupSleeping.visibility = View.VISIBLE
                binding.groupAwake.visibility = View.INVISIBLE

                binding.noiseMeter.visibility = View.INVISIBLE
                binding.lottieMotionIndicator.visibility = View.GONE

                // Restores the Zzz that constrainAvatarToAwake faded to alpha 0.
                binding.lottieAvatarZzz.alpha = 1F

                // Mirrors constrainAvatarToAwake, but anchors avatarImageView to lottieResting
                // instead of lottieAwake.
                val constraintSet = ConstraintSet()
                constraintSet.clone(this)
                constraintSet.clear(R.id.avatarImageView, ConstraintSet.START)
                constraintSet.clear(R.id.avatarImageView, ConstraintSet.END)
                constraintSet.connect(
                    R.id.avatarImageView,
                    ConstraintSet.START,
                    R.id.lottieResting,
                    ConstraintSet.START
                )
                constraintSet.connect(
                    R.id.avatarImageView,
                    ConstraintSet.END,
                    R.id.lottieResting,
                    ConstraintSet.END
                )
                constraintSet.applyTo(this)
            }
            MonitorState.MOTION -> {
                constrainAvatarToAwake()
                binding.backgroundView.setBackgroundResource(R.drawable.ps_motion_detected_background)
                binding.noiseMeter.visibility = View.INVISIBLE
                binding.lottieMotionIndicator.visibility = View.VISIBLE
                // The cached composition is force-unwrapped, so it must be loaded before MOTION
                // arrives while the view is attached.
                if (BuildConfig.isBibino && isAttachedToWindow) {
                    val composition = AvatarPreviewsCompositionCache.motionComposition!!
                    binding.lottieAwake.setComposition(composition)

                    // Gives the customizer the current baby appearance and applies it to the newly
                    // set composition; this is skipped when no customizer was built.
                    awakeCustomizer?.let { customizer ->
                        customizer.appearance =
                            stationAvatar.avatarAppearance as BabyAvatarAppearance

                        customizer.applyAppearance()
                    }
                }
                if (BuildConfig.isBarkio) {
                    val appearance = stationAvatar.avatarAppearance as DogAvatarAppearance
                    binding.lottieAwake.setAnimation(appearance.dogBreed.motionAnimation(context))
                    // The MOTION text color is title_text_color, while NOISY uses white.
                    binding.awakeText.setTextColor(
                        ContextCompat.getColor(
                            context,
                            R.color.title_text_color
                        )
                    )

                    // Tints both the fill and the stroke of the motion indicator with the warning
                    // color.
                    val highlightColor = ContextCompat.getColor(context, R.color.warning)
                    val motionIndicator = binding.lottieMotionIndicator

                    motionIndicator.setColorProperty(LottieProperty.COLOR, highlightColor)
                    motionIndicator.setColorProperty(LottieProperty.STROKE_COLOR, highlightColor)
                }
                // Set after both build branches, so the motion description is shown in any build.
                binding.awakeText.text = this.stationAvatar.motionDescription()
            }
            MonitorState.NOISY -> {
                constrainAvatarToAwake()
                binding.backgroundView.setBackgroundResource(R.drawable.ps_awake_background)
                binding.noiseMeter.visibility = View.VISIBLE
                binding.lottieMotionIndicator.visibility = View.GONE

                if (BuildConfig.isBibino && isAttachedToWindow) {
                    // Same as the MOTION branch, but with the awake composition, which must also
                    // be cached before this call.
                    val composition = AvatarPreviewsCompositionCache.awakeComposition!!
                    binding.lottieAwake.setComposition(composition)

                    awakeCustomizer?.let { customizer ->
                        customizer.appearance =
                            stationAvatar.avatarAppearance as BabyAvatarAppearance

                        customizer.applyAppearance()
                    }
                }
                if (BuildConfig.isBarkio) {
                    val appearance = stationAvatar.avatarAppearance as DogAvatarAppearance
                    binding.lottieAwake.setAnimation(appearance.dogBreed.awakeAnimation())
                    binding.awakeText.setTextColor(Color.WHITE)
                }
                // Replaces any motion description that an earlier MOTION state left behind.
                binding.awakeText.text = stationAvatar.awakeDescription()
            }
        }
        // Stored only after the branches, so updateIndicatorVisibility below sees the new state.
        this.monitorState = monitorState
        updateIndicatorVisibility()
    }

    companion object {
        const val ZERO_VALUE = 0
    }
}
