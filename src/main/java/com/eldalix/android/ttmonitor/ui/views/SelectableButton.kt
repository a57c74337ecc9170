/*
 * Button with a label and a check icon. Its starting selected state comes from the first attribute
 * of the SelectableButton styleable, and setSelected copies each change onto the label and icon.
 */
package com.eldalix.android.ttmonitor.ui.views

import android.animation.LayoutTransition
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.databinding.ViewSelectableButtonBinding

class SelectableButton @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

  private val binding: ViewSelectableButtonBinding?

  init {
    val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    inflater.inflate(R.layout.view_selectable_button, this, true)

    val typedArray = context.obtainStyledAttributes(attrs, R.styleable.SelectableButton, 0, 0)

    // Defaults to false when the attribute is absent.
    val selected = typedArray.getBoolean(0, false)

    typedArray.recycle()

    // Binding stays null in the layout editor preview, which is why setSelected and setText use
    // safe calls and do nothing there.
    binding = if (!isInEditMode) ViewSelectableButtonBinding.bind(this) else null

    background = ContextCompat.getDrawable(context, R.drawable.bg_select_button)
    gravity = Gravity.CENTER
    textAlignment = View.TEXT_ALIGNMENT_GRAVITY
    isSelected = selected
    // Animates the check icon as it switches between VISIBLE and GONE.
    layoutTransition = LayoutTransition()
  }

  override fun setSelected(selected: Boolean) {
    super.setSelected(selected)
    binding?.tvLabel?.isSelected = selected
    binding?.ivSelected?.visibility = if (selected) View.VISIBLE else View.GONE
  }

  fun setText(text: String) {
    binding?.tvLabel?.text = text
  }
}
