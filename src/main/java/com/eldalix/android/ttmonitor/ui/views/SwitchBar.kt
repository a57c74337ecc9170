/*
 * Two-button switch whose labels come from the first two attributes of the SwitchBar styleable,
 * falling back to "First" and "Second". selectFirst and selectSecond mark one button selected and
 * clear the other.
 */
package com.eldalix.android.ttmonitor.ui.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.databinding.ViewSwitchBarBinding
import com.eldalix.android.ttmonitor.extensions.setOnClick

class SwitchBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    private var binding: ViewSwitchBarBinding? = null

    /**
     * Throws when binding is null, so every public method needs a view built outside the layout
     * editor preview.
     */
    private val _binding: ViewSwitchBarBinding
        get() = binding!!

    init {

        val inflater = context.getSystemService(
            Context.LAYOUT_INFLATER_SERVICE
        ) as LayoutInflater
        inflater.inflate(R.layout.view_switch_bar, this, true)

        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.SwitchBar, 0, 0)

        val firstText =
            typedArray.getString(0) ?: "First"
        val secondText =
            typedArray.getString(1) ?: "Second"

        typedArray.recycle()

        if (!isInEditMode) {
            binding = ViewSwitchBarBinding.bind(this)

            _binding.btnFirst.text = firstText
            _binding.btnSecond.text = secondText
        }

        background = ContextCompat.getDrawable(context, R.drawable.bg_switch_bar)
    }

    fun selectFirst() {
        _binding.btnFirst.isSelected = true
        _binding.btnSecond.isSelected = false
    }

    fun selectSecond() {
        _binding.btnFirst.isSelected = false
        _binding.btnSecond.isSelected = true
    }

    /**
     * A click updates the selection itself before calling onSelect, so callers need not call
     * selectFirst or selectSecond in response. The index passed is 0 for the first button and 1
     * for the second.
     */
    fun setOnSelectListener(onSelect: (Int) -> Unit) {
        _binding.btnFirst.setOnClick {
            selectFirst()
            onSelect(0)
        }

        _binding.btnSecond.setOnClick {
            selectSecond()
            onSelect(1)
        }
    }
}
