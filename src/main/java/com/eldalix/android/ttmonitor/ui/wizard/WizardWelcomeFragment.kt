/*
 * Shows the first wizard screen and routes from it. Get started goes to the nearby-devices step
 * when the app knows of any nearby device, and to manual pairing otherwise. The other buttons open
 * the RegistrationFlow log-in dialog or the help dialog. Terms and privacy links are built from an
 * HTML string and open in a WebViewFragment through WizardFragmentCallbacks. The onboarding guide
 * is shown unless a stored preference says it already was.
 */
package com.eldalix.android.ttmonitor.ui.wizard

import android.os.Bundle
import android.text.SpannableString
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import by.kirich1409.viewbindingdelegate.viewBinding
import com.eldalix.android.ttmonitor.MyApp
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.activity.BaseConnectedFragmentActivity
import com.eldalix.android.ttmonitor.activity.MainActivity
import com.eldalix.android.ttmonitor.core.purchases.RegistrationFlow
import com.eldalix.android.ttmonitor.databinding.FragmentWizardWelcomeBinding
import com.eldalix.android.ttmonitor.extensions.addBackPressedCallback
import com.eldalix.android.ttmonitor.extensions.navigateSafe
import com.eldalix.android.ttmonitor.extensions.privacyPolicyUrl
import com.eldalix.android.ttmonitor.extensions.setSafeOnClickListener
import com.eldalix.android.ttmonitor.helpers.EmptyBackPressedCallback
import com.eldalix.android.ttmonitor.manager.SettingsManager
import com.eldalix.android.ttmonitor.platform.platform_classes.extensions.replaceUrlSpans
import com.eldalix.android.ttmonitor.ui.wizard.guide.OnboardingFragment
import com.eldalix.android.ttmonitor.ui.wizard.help.WizardNeedHelpFragment
import com.eldalix.ttm.backend.common.core.analytics.AnalyticsEventLogger
import com.eldalix.ttm.backend.monitors.configuration.MonitorsConfiguration
import me.saket.bettermovementmethod.BetterLinkMovementMethod

class WizardWelcomeFragment : WizardBaseFragment(), RegistrationFlow.FinishRegistrationListener {
    val binding by viewBinding(FragmentWizardWelcomeBinding::class.java)

    override fun onRegistrationFinished() {
    }

    /**
     * This runs only when mainFragment() is non-null; otherwise MainActivity is not started and
     * the pairing flag is not cleared.
     */
    override fun onRegistrationCancelled() {
        mainFragment()?.let {
            MainActivity.start(it.requireActivity())
            BaseConnectedFragmentActivity.pairingInProgress = false
        }
    }

    override fun getToolbar(): Toolbar? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        addBackPressedCallback(EmptyBackPressedCallback)
    }

    /**
     * The binding delegate uses FragmentWizardWelcomeBinding, so the layout inflated here must be
     * the one that binding class belongs to.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View = inflater.inflate(R.layout.fragment_wizard_welcome, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.buttonWelcomeNext.setSafeOnClickListener {
            if (MyApp.getInstance().nearbyDevices.size > 0) {
                // go to next wizard step -> nearby devices
                navigateSafe(WizardWelcomeFragmentDirections.actionWizardWelcomeFragmentToWizardNearbyDevicesFragment(), null)
            } else {
                // skip the nearby devices step and go to manual pairing immediately
                navigateSafe(WizardWelcomeFragmentDirections.actionWizardWelcomeFragmentToWizardManualParingFragment(false), null)
            }
            // This is logged after the navigation request, whichever branch ran.
            AnalyticsEventLogger.getInstance().logEvent("get_started_clicked")
        }

        binding.btnLoginWithFamilyAccount.setSafeOnClickListener {
            RegistrationFlow.newInstance(RegistrationFlow.RegistrationStartScreen.LOG_IN).show(childFragmentManager, "RegistrationFlow")
        }

        binding.btnNeedHelp.setSafeOnClickListener {
            WizardNeedHelpFragment().show(childFragmentManager, "needMoreHelp")
        }

        setupLayout(binding.mainLayout, binding.imageView)

        val privacyPolicyUrl = MyApp.getLocale().privacyPolicyUrl()

        // The string is filled with the terms URL and the locale's privacy policy URL before it is
        // parsed as compact HTML.
        val spanned =
            HtmlCompat.fromHtml(
                getString(
                    R.string.wizard_welcome_tos_and_pp,
                    MonitorsConfiguration.getInstance().termsURL,
                    privacyPolicyUrl,
                ),
                HtmlCompat.FROM_HTML_MODE_COMPACT,
            )

        // SpannableString.valueOf returns the spanned text as a SpannableString, so
        // replaceUrlSpans can change its spans and apply the primary_on_surface colour.
        val spannable = SpannableString.valueOf(spanned)
        spannable.replaceUrlSpans(true, ContextCompat.getColor(requireContext(), R.color.primary_on_surface))
        binding.textTermsAndPrivacy.text = spannable
        // The link listener opens each clicked URL in a WebViewFragment in this fragment's child
        // manager. It returns true, so the click counts as handled there.
        BetterLinkMovementMethod.linkifyHtml(binding.textTermsAndPrivacy).setOnLinkClickListener(WizardFragmentCallbacks(this))

        // This is logged each time the view is created, including after the view is recreated.
        AnalyticsEventLogger.getInstance().logEvent("wizard_begin")

        val settingsManager = SettingsManager()
        // The guide shows while "guide_already_shown" is false or unset. The tag lookup stops a
        // second onboarding dialog from being added when the child fragment manager already holds
        // one, for example after the view is recreated.
        if (!settingsManager.preferences.getBoolean("guide_already_shown", false) &&
            childFragmentManager.findFragmentByTag("onboarding") == null
        ) {
            OnboardingFragment().show(childFragmentManager, "onboarding")
        }
    }
}
