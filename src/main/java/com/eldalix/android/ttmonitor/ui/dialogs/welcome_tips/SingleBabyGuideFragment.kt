/*
 * Shows one guide page built from a Serializable SingleBabyGuide passed in through the fragment
 * arguments. newInstance stores the step under "step", and onViewCreated reads it back to fill the
 * title, message, image and optional tip. The fragment must be created through newInstance, or
 * otherwise given that argument, or onViewCreated throws.
 */
package com.eldalix.android.ttmonitor.ui.dialogs.welcome_tips

import android.os.Bundle
import android.view.View
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.view.isVisible
import by.kirich1409.viewbindingdelegate.viewBinding
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.databinding.FragmentSingleBabyGuideBinding
import com.eldalix.android.ttmonitor.ui.base_fragment.BaseFragment
import java.io.Serializable

class SingleBabyGuideFragment : BaseFragment(R.layout.fragment_single_baby_guide) {

    private val binding by viewBinding<FragmentSingleBabyGuideBinding>()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A missing or null argument throws IllegalArgumentException, and a value of another type
        // fails the cast with ClassCastException.
        val guide = arguments?.getSerializable("step") as SingleBabyGuide? ?: throw IllegalArgumentException("No guide step set!")

        binding.title.text = getString(guide.titleRes)
        binding.message.text = getString(guide.messageRes)
        binding.image.isVisible = true
        binding.image.setImageResource(guide.imageRes)
        // A null tipRes hides the tip view, and any other value shows it with that string.
        if (guide.tipRes != null) {
            binding.tip.isVisible = true
            binding.tip.text = getString(guide.tipRes)
        } else {
            binding.tip.isVisible = false
        }
    }

    companion object {
        fun newInstance(step: SingleBabyGuide): SingleBabyGuideFragment =
            SingleBabyGuideFragment().apply {
                // This key must match the "step" key read in onViewCreated.
                arguments = Bundle().apply { putSerializable("step", step) }
            }
    }

    /**
     * It is Serializable so it can travel in a Bundle. Only tipRes is required and the other
     * fields default to shared resources, so SingleBabyGuide(null) shows those defaults with no
     * tip.
     */
    class SingleBabyGuide(
        @StringRes val tipRes: Int?,
        @StringRes val titleRes: Int = R.string.null_time,
        @StringRes val messageRes: Int = R.string.null_time,
        @DrawableRes val imageRes: Int = R.drawable.img_premium_multibaby,
    ) : Serializable
}
