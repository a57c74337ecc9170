/*
 * Shows a lullaby indicator inflated from a layout: a background image, a music icon, a text label
 * and a Lottie loop animation. setIsLooped chooses whether the animation or the label is visible.
 * setDisplayMode picks the background and one color for icon, label and animation, passing that
 * color through setAnimationColor so the Lottie layers match the label.
 */
package com.eldalix.android.ttmonitor.ui.settings.lullaby.views

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.annotation.ColorInt
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.airbnb.lottie.LottieProperty
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.databinding.ViewLullabyIndicatorBinding
import com.eldalix.android.ttmonitor.extensions.setImageWithTint
import com.eldalix.android.ttmonitor.extensions.setLottieProperty
import com.eldalix.android.ttmonitor.platform.platform_classes.utils.TimeFormatter
import com.eldalix.android.ttmonitor.ui.parent_station.views.PSDisplayMode
import com.eldalix.android.ttmonitor.view.DisplayModeView
import kotlin.jvm.JvmOverloads

class LullabyIndicatorView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null
) : ConstraintLayout(context, attrs, 0, 0), DisplayModeView {

    val timeFormatter = TimeFormatter.create()
    val binding: ViewLullabyIndicatorBinding

    /**
     * The layout is inflated into this view before binding, so bind finds the child views and
     * binding holds valid references from construction on.
     */
    init {
        LayoutInflater.from(context)
                .inflate(R.layout.view_lullaby_indicator, this, true)
        binding = ViewLullabyIndicatorBinding.bind(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Drops any composition-loaded listeners on the animation when the view leaves the window.
        binding.lottieLoopAnim.removeAllLottieOnCompositionLoadedListener()
    }

    fun setAnimationColor(@ColorInt color: Int) {
        // Lottie opacity takes a percentage, so integer division maps alpha 0..255 to 0..100:
        // alpha 255 gives 100 and alpha 128 gives 50.
        val tintOpacity = Color.alpha(color) * 100 / 255
        val tintColor = color % 0x1000000
        binding.lottieLoopAnim.setLottieProperty(LottieProperty.OPACITY, tintOpacity)
        // The same color value goes to fill and stroke, so filled and outlined layers of the
        // animation match.
        binding.lottieLoopAnim.setLottieProperty(LottieProperty.COLOR, tintColor)
        binding.lottieLoopAnim.setLottieProperty(LottieProperty.STROKE_COLOR, tintColor)
    }

    override fun setDisplayMode(displayMode: PSDisplayMode) {
        // Only ordinals 0 and 1 are handled; any other display mode leaves background, icon and
        // colors as they were.
        when (displayMode.ordinal) {
            0 -> {
                binding.ivBackground.setImageResource(R.drawable.ps_sub_infobar_background)
                binding.ivMusicIcon.setImageWithTint(R.drawable.ic_music, R.color.subtitle_text_color)
                // The resolved color is used for both the label text and the animation, so the two
                // stay in step.
                ContextCompat.getColor(context, R.color.subtitle_text_color).also { textColor ->
                    binding.tvLabel.setTextColor(textColor)
                    setAnimationColor(textColor)
                }
            }
            1 -> {
                binding.ivBackground.setImageResource(R.drawable.ps_sub_infobar_background_video)
                binding.ivMusicIcon.setImageWithTint(R.drawable.ic_music, R.color.white)
                ContextCompat.getColor(context, R.color.white).also { textColor ->
                    binding.tvLabel.setTextColor(textColor)
                    setAnimationColor(textColor)
                }
            }
        }
    }

    fun setIsLooped(looped: Boolean) {
        // Exactly one of animation and label is shown, and the hidden one is GONE, so it takes no
        // space in the layout.
        if (looped) {
            binding.lottieLoopAnim.visibility = View.VISIBLE
            binding.tvLabel.visibility = View.GONE
        } else {
            binding.lottieLoopAnim.visibility = View.GONE
            binding.tvLabel.visibility = View.VISIBLE
        }
    }

}
