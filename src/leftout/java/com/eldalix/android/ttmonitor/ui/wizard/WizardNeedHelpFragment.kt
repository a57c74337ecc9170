/*
 * Shows a help screen whose first step is an HTML string with the app URL formatted in, rendered
 * as styled, clickable text, plus a button that opens the feedback flow with the "howto" argument.
 */
package com.eldalix.android.ttmonitor.ui.wizard

import android.os.Bundle
import android.text.SpannableString
import android.view.View
import androidx.core.text.HtmlCompat
import by.kirich1409.viewbindingdelegate.viewBinding
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.databinding.FragmentWizardNeedHelpBinding
import com.eldalix.android.ttmonitor.extensions.applySpannableStyle
import com.eldalix.android.ttmonitor.ui.base_fragment.ScrollableBaseFragment
import com.eldalix.android.ttmonitor.utils.UserFeedbackUtils
import com.eldalix.ttm.backend.app.TTMonitorApp
import me.saket.bettermovementmethod.BetterLinkMovementMethod

class WizardNeedHelpFragment : ScrollableBaseFragment(R.layout.fragment_wizard_need_help) {

    /**
     * Binds to the view with id mainLayout inside the layout passed to the base class constructor.
     */
    private val binding by viewBinding(FragmentWizardNeedHelpBinding::class.java, R.id.mainLayout)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val html = getString(R.string.need_help_step1, TTMonitorApp.getInstance().appConfiguration.appURL)
        // Uses compact HTML mode, and wrapping the result in a SpannableString lets
        // applySpannableStyle add spans to the text.
        val text = SpannableString.valueOf(HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_COMPACT))
        text.applySpannableStyle()
        binding.tvStep1.text = text
        // Runs after the text is set, so link handling covers the final styled text.
        BetterLinkMovementMethod.linkifyHtml(binding.tvStep1)
        binding.helpButton.setOnClickListener {
            UserFeedbackUtils.openFeedback(requireActivity(), "howto")
        }
    }
}
