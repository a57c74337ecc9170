/*
 * Runs a two-page help screen on a ViewFlipper. Page 0 shows a help text with the app URL as a
 * link, buttons for support and close, and a list of platforms. Tapping a platform slides to page
 * 1 and fills the title and steps for that platform. Back press and the toolbar icon both call
 * navigateBack, which returns to page 0 or closes the wizard from there. tvStep1 is written on
 * both pages, so the first help text is kept in helpText and put back on return.
 */
package com.eldalix.android.ttmonitor.ui.wizard.help

import android.os.Bundle
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.URLSpan
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.LinearLayoutManager
import by.kirich1409.viewbindingdelegate.viewBinding
import com.mikepenz.fastadapter.adapters.FastItemAdapter
import com.mikepenz.fastadapter.items.AbstractItem
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.databinding.FragmentWizardNeedHelpBinding
import com.eldalix.android.ttmonitor.extensions.addBackPressedAction
import com.eldalix.android.ttmonitor.extensions.setTextWithInlineDrawable
import com.eldalix.android.ttmonitor.platform.platform_classes.extensions.replaceUrlSpans
import com.eldalix.android.ttmonitor.ui.base_fragment.ScrollableBaseFragment
import com.eldalix.android.ttmonitor.ui.wizard.help.PlatformItem.Platform
import com.eldalix.ttm.backend.monitors.configuration.MonitorsConfiguration
import me.saket.bettermovementmethod.BetterLinkMovementMethod

class WizardNeedHelpFragment : ScrollableBaseFragment(R.layout.fragment_wizard_need_help) {

    override val isScrollEnabled: Boolean = true

    /**
     * The binding is built from the view with id viewFlipper, not from the fragment root.
     */
    private val binding by viewBinding<FragmentWizardNeedHelpBinding>(R.id.viewFlipper)
    /**
     * The adapter belongs to the fragment, so it is created once and attached to the list in
     * onViewCreated.
     */
    private val adapter = FastItemAdapter<AbstractItem<*>>()
    /**
     * Holds the styled page-0 text so that navigateBack can restore it after a platform guide has
     * overwritten tvStep1.
     */
    private var helpText: CharSequence? = null

    private val platformItems = listOf(
        PlatformItem(
            Platform.iOS,
            R.string.how_to_install_device_ios,
            R.drawable.ic_platform_ios
        ),
        PlatformItem(
            Platform.Android,
            R.string.how_to_install_device_android,
            R.drawable.ic_platform_android
        ),
        PlatformItem(
            Platform.Desktop,
            R.string.how_to_install_device_desktop,
            R.drawable.ic_platform_desktop
        )
    )

    // Returns from the install guide to the platform list, or closes when already on the list
    fun navigateBack() {
        // displayedChild above 0 means a platform guide is showing; on page 0 the wizard closes
        // instead.
        if (binding.viewFlipper.displayedChild > 0) {
            // These directions mirror the forward transition in the item click listener, so the
            // guide slides out to the right.
            binding.viewFlipper.setInAnimation(requireContext(), R.anim.slide_in_left)
            binding.viewFlipper.setOutAnimation(requireContext(), R.anim.slide_out_right)
            binding.viewFlipper.showPrevious()
            helpText?.let {
                binding.tvStep1.text = it
                // The restored text needs the link movement method again for its URL to be
                // tappable.
                BetterLinkMovementMethod.linkifyHtml(binding.tvStep1)
            }
            // On page 0 the toolbar icon means close again.
            toolbar.setNavigationIcon(R.drawable.ic_close_cross)
        } else {
            closeWizard()
        }
    }

    override fun onViewCreated(v: View, savedInstanceState: Bundle?) {
        super.onViewCreated(v, savedInstanceState)

        toolbar.setNavigationIcon(R.drawable.ic_close_cross)

        // The app URL from MonitorsConfiguration fills the string's format argument, and the HTML
        // is parsed. The URL spans are then passed to replaceUrlSpans along with the on-surface
        // colour.
        val guideText = getString(R.string.need_help_step1, MonitorsConfiguration.getInstance().appURL)
            .let { HtmlCompat.fromHtml(it, HtmlCompat.FROM_HTML_MODE_COMPACT) }
            .let { SpannableString.valueOf(it) }
            .also { it.replaceUrlSpans(true, ContextCompat.getColor(requireContext(), R.color.primary_on_surface)) }

        helpText = guideText
        binding.tvStep1.text = guideText
        BetterLinkMovementMethod.linkifyHtml(binding.tvStep1)

        // Action code 0 opens support feedback and 1 closes the wizard.
        binding.btnOpenSupport.setOnClickListener(NeedHelpClickListener(this, 0))
        binding.btnClose.setOnClickListener(NeedHelpClickListener(this, 1))

        with(binding.rv) {
            adapter = this@WizardNeedHelpFragment.adapter
            layoutManager = LinearLayoutManager(requireContext())
        }

        // Rows appear in list order: iOS, Android, Desktop.
        adapter.add(platformItems)

        // The listener returns true for every click, which marks it as handled.
        adapter.onClickListener = { _, _, clickedItem, _ ->
            if (clickedItem is PlatformItem) {
                // Every platform goes to the same guide page, and only the texts set below differ.
                binding.viewFlipper.apply {
                    setInAnimation(requireContext(), R.anim.slide_in_right)
                    setOutAnimation(requireContext(), R.anim.slide_out_left)

                    showNext()

                    // On the guide page the toolbar icon becomes a back arrow, and navigateBack
                    // swaps it back to the close cross.
                    toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material)

                    when (clickedItem.platform) {
                        Platform.iOS -> {
                            binding.guideTitle.text = getString(R.string.how_to_install_guide_title_ios)
                            // The "%s" marker in the step text is swapped for the app store badge
                            // drawable.
                            binding.tvStep1.setTextWithInlineDrawable(
                                requireContext(),
                                R.string.how_to_install_guide_step_1_ios,
                                Pair("%s", ContextCompat.getDrawable(requireContext(), R.drawable.ic_appstore)!!),
                                null
                            )
                            binding.tvStep2.text = getString(R.string.how_to_install_guide_step_2)
                        }
                        Platform.Android -> {
                            binding.guideTitle.text = getString(R.string.how_to_install_guide_title_android)
                            // Same as iOS, but with the Google Play badge.
                            binding.tvStep1.setTextWithInlineDrawable(
                                requireContext(),
                                R.string.how_to_install_guide_step_1_android,
                                Pair("%s", ContextCompat.getDrawable(requireContext(), R.drawable.ic_googleplay)!!),
                                null
                            )
                            binding.tvStep2.text = getString(R.string.how_to_install_guide_step_2)
                        }
                        Platform.Desktop -> {
                            binding.guideTitle.text = getString(R.string.how_to_install_guide_title_desktop)
                            binding.tvStep1.text = getString(R.string.how_to_install_guide_step_1_desktop)
                                .let { HtmlCompat.fromHtml(it, HtmlCompat.FROM_HTML_MODE_COMPACT) }
                                .let { SpannableString.valueOf(it) }
                                .also {
                                    val urlSpanColor = ContextCompat.getColor(requireContext(), R.color.primary_on_surface)
                                    // Each URL span is swapped for a plain colour span over the
                                    // same range. The link keeps its colour but can no longer be
                                    // tapped.
                                    for (span in it.getSpans(0, it.length, URLSpan::class.java)) {
                                        val start = it.getSpanStart(span)
                                        val end = it.getSpanEnd(span)

                                        it.removeSpan(span)
                                        // A flags value of 0 is passed to setSpan with the same
                                        // start and end as the removed span.
                                        it.setSpan(ForegroundColorSpan(urlSpanColor), start, end, 0)
                                    }
                                }
                            binding.tvStep2.text = getString(R.string.how_to_install_guide_step_2)
                        }
                    }
                }
            }
            true
        }

        // Action code 2 falls through to navigateBack, so the toolbar icon acts as back on the
        // guide page and as close on the list.
        toolbar.setNavigationOnClickListener(NeedHelpClickListener(this, 2))

        // The system back gesture takes the same route as the toolbar icon.
        addBackPressedAction {
            navigateBack()
        }
    }
}
