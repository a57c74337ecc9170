/*
 * Builds a background from eight icon views inflated from a layout, all showing the same drawable
 * and tint. The icon and color come from styleable attributes at construction. setTintColor
 * applies the color to every icon and as the view's solid background, while setIconResource can
 * swap the drawable later.
 */
package com.eldalix.android.ttmonitor.ui.settings.lullaby.views

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.constraintlayout.widget.ConstraintLayout
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.databinding.ViewLullabyPlayerBackgroundBinding
import kotlin.jvm.JvmOverloads

class LullabyPlayerBackgroundView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null
) : ConstraintLayout(context, attrs, 0, 0) {

    private val binding: ViewLullabyPlayerBackgroundBinding

    init {
        (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
                .inflate(R.layout.view_lullaby_player_background, this, true)

        binding = ViewLullabyPlayerBackgroundBinding.bind(this)

        // Attributes are read by index: 0 for the icon and 1 for the color.
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.LullabyPlayerBackgroundView, 0, 0)
        @DrawableRes val iconRes: Int = typedArray.getResourceId(0, -1)
        // With no color attribute the color is 0, fully transparent, for both tint and background.
        @ColorInt val tintColor: Int = typedArray.getColor(1, 0)
        // Values are copied out before recycling, since the typed array must not be read after
        // recycle.
        typedArray.recycle()

        setIconResource(iconRes)
        setTintColor(tintColor)
    }

    private fun setTintColor(@ColorInt color: Int) {
        // One ColorStateList is shared by all eight icons.
        val tint = ColorStateList.valueOf(color)
        binding.ivIcon1.imageTintList = tint
        binding.ivIcon2.imageTintList = tint
        binding.ivIcon3.imageTintList = tint
        binding.ivIcon4.imageTintList = tint
        binding.ivIcon5.imageTintList = tint
        binding.ivIcon6.imageTintList = tint
        binding.ivIcon7.imageTintList = tint
        binding.ivIcon8.imageTintList = tint
        // The background uses the same color as the icon tint.
        background = ColorDrawable(color)
    }

    fun setIconResource(@DrawableRes iconRes : Int) {
        // All eight icons are set, so none keeps its old drawable.
        binding.ivIcon1.setImageResource(iconRes)
        binding.ivIcon2.setImageResource(iconRes)
        binding.ivIcon3.setImageResource(iconRes)
        binding.ivIcon4.setImageResource(iconRes)
        binding.ivIcon5.setImageResource(iconRes)
        binding.ivIcon6.setImageResource(iconRes)
        binding.ivIcon7.setImageResource(iconRes)
        binding.ivIcon8.setImageResource(iconRes)
    }

}
