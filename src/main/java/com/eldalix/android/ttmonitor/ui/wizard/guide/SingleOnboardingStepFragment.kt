/*
 * Shows one onboarding step, read as a serialized GuideStep from the fragment arguments under the
 * key "step". The title string may hold <color>…</color> markers, which are rewritten to HTML font
 * tags in the primary colour and parsed into styled text; the description is set as plain text.
 * The Lottie animation is loaded from the step's path, and each of the step's text-replacement
 * entries is applied to it. If the step names a stub layout, that layout is inflated below. The
 * arguments must be set before the view is created, or the fragment throws.
 */
package com.eldalix.android.ttmonitor.ui.wizard.guide

import android.os.Bundle
import android.text.SpannableString
import android.view.View
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import by.kirich1409.viewbindingdelegate.viewBinding
import com.airbnb.lottie.TextDelegate
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.databinding.FragmentGuideStepBinding
import com.eldalix.android.ttmonitor.ui.base_fragment.BaseFragment
import com.eldalix.android.ttmonitor.utils.AndroidUtils
import java.io.Serializable
import java.util.HashMap

class SingleOnboardingStepFragment : BaseFragment(R.layout.fragment_guide_step) {

    /**
     * Phones are held to portrait; tablets may rotate.
     */
    override fun isPortraitOnly(): Boolean =
        !AndroidUtils.isTablet(resources)

    companion object

    class LottieImage(
        val animationPath: String,
        val textReplacement: HashMap<String, String>
    ) : Serializable

    class GuideStep(
        @StringRes val titleId: Int,
        @StringRes val descriptionId: Int,
        val animation: LottieImage,
        @LayoutRes val stubLayoutId: Int? = null
    ) : Serializable

    val binding by viewBinding<FragmentGuideStepBinding>()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A missing or null "step" argument fails fast with IllegalArgumentException rather than
        // showing an empty step.
        val step = arguments?.getSerializable("step") as GuideStep?
            ?: throw IllegalArgumentException("No guide step set!")

        // The colour goes into the font tag as the resolved integer from ContextCompat.getColor,
        // not as a resource id.
        binding.tvTitle.text = getString(step.titleId)
            .replace("<color>", "<font color='${ContextCompat.getColor(requireContext(), R.color.primary_base)}'>")
            .replace("</color>", "</font>")
            .let { HtmlCompat.fromHtml(it, HtmlCompat.FROM_HTML_MODE_COMPACT) }
            .let { SpannableString.valueOf(it) }

        binding.tvDescription.text = getString(step.descriptionId)

        binding.animationView.apply {
            setAnimation(step.animation.animationPath)

            // Each map entry replaces the text whose key matches in the animation; an empty map
            // leaves the animation's own text unchanged.
            val textLayer = TextDelegate(this)
            for ((key, value) in step.animation.textReplacement) {
                textLayer.setText(key, value)
            }
            setTextDelegate(textLayer)

            visibility = View.VISIBLE
        }

        // Inflating a ViewStub replaces it in the hierarchy, so this runs at most once per view.
        step.stubLayoutId?.let {
            binding.vStub.setLayoutResource(it)
            binding.vStub.inflate()
        }
    }
}
