/*
 * Shows the wizard's free-trial offer for the yearly subscription and gives BasePremiumFragment
 * the views it asks for. The layout opens with its title, description, yearly button and save
 * label hidden. They stay hidden until refreshTrialOffer runs with a non-null billingClient. That
 * call reads the yearly product's trial period and duration, fills in the text and shows the
 * views. The Skip button only moves the wizard on and may open the ad consent form. The monthly
 * button and terms view do not exist here, and there is no toolbar.
 */
package com.eldalix.android.ttmonitor.ui.purchase

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.core.ads.AdMobManager
import com.eldalix.android.ttmonitor.core.ads.isAdMobDisabled
import com.eldalix.android.ttmonitor.core.purchases.BillingManager
import com.eldalix.android.ttmonitor.databinding.FragmentWizardTrialBannerBinding
import com.eldalix.android.ttmonitor.extensions.applyWindowSize
import com.eldalix.android.ttmonitor.extensions.setOnSafeClickListener
import com.eldalix.android.ttmonitor.otto.busevent.WizardEvent
import com.eldalix.ttm.backend.app.TTMonitorApp
import com.eldalix.ttm.backend.app.tasks.purchases.TrialPeriod
import com.eldalix.ttm.backend.core.analytics.AnalyticsEventLogger
import org.greenrobot.eventbus.EventBus
import java.util.HashMap

class WizardTrialBannerFragment : BasePremiumFragment() {

    /**
     * CreateMethod.BIND attaches to the view returned by onCreateView instead of inflating its
     * own, so binding can only be used once that view exists.
     */
    val binding by viewBinding<FragmentWizardTrialBannerBinding>(CreateMethod.BIND)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Passing false for attachToRoot leaves it to the fragment machinery to attach the
        // returned view.
        return inflater.inflate(R.layout.fragment_wizard_trial_banner, container, false)
    }

    override fun setupDialogWindow() {
        // The safe calls make this do nothing when the fragment has no dialog window.
        dialog?.window?.applyWindowSize(requireContext())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // INVISIBLE keeps the banner's layout space while the trial text is unknown;
        // refreshTrialOffer makes these views visible.
        binding.include.apply {
            ivFeatureIcon.setImageResource(R.drawable.img_wizard_trial)
            tvFeatureDescription.text = getString(R.string.wizard_trial_banner_description)
            tvFeatureTitle.visibility = View.INVISIBLE
            tvFeatureDescription.visibility = View.INVISIBLE
        }

        // The wizard event is posted first, so skipping moves the wizard on even when the consent
        // form is not shown.
        binding.btnSkip.setOnSafeClickListener {
            postWizardEvent()
            // The consent form appears only when AdMob is disabled and the remote feature flag is
            // on.
            if (AdMobManager.isAdMobDisabled()) {
                if (TTMonitorApp.getInstance().remoteConfig.featureFlags.isEnabled("ads_consent_form_enabled")) {
                    AdMobManager.showConsentForm(requireActivity(), false)
                }
            }
        }
        // These stay hidden until refreshTrialOffer has trial data to show.
        binding.btnYearly.visibility = View.INVISIBLE
        binding.tvSave.visibility = View.INVISIBLE
    }

    override fun getMonthlyButton(): View {
        // This layout has no monthly button, so any call here throws.
        throw UnsupportedOperationException("Requested view is not present.")
    }

    override fun getYearlyButton(): View {
        return binding.btnYearly
    }

    override fun getPricesProgressBar(): ProgressBar {
        return binding.progressBarPrices
    }

    override fun getPrivacyPolicyView(): TextView {
        return binding.tvPrivacyPolicy
    }

    override fun getTermsView(): TextView {
        // This layout has no terms view, so any call here throws.
        throw UnsupportedOperationException("Requested view is not present.")
    }

    override fun getToolbar(): Toolbar? {
        return null
    }

    override fun logPremiumActivated() {
        val logger = AnalyticsEventLogger.getInstance()
        val params = HashMap<String, Any>()
        // This parameter marks the wizard trial banner as where premium was activated.
        params["premium_banner"] = "trial_from_wizard"
        logger.eventTracker.logEvent("premium_activated_from", params)
    }

    override fun postWizardEvent() {
        // Posted on the default EventBus, both from Skip and wherever the base class calls this.
        EventBus.getDefault().post(WizardEvent(22))
    }

    override fun refreshTrialOffer() {
        super.refreshTrialOffer()

        // With a null billingClient nothing below runs, so the views hidden in onViewCreated stay
        // invisible.
        billingClient?.let {
            val product = BillingManager.getProductDetails("subscription.yearly")
            val trialPeriod = product?.trialPeriod
            val trialDuration = product?.trialDuration
            // The title is filled in only when both trial values are present. Otherwise it is
            // empty, but the lines below still make it visible.
            val trialText = if (trialPeriod != null && trialDuration != null) {
                getString(R.string.button_try_for_free)
            } else {
                ""
            }
            binding.include.tvFeatureTitle.text = trialText

            val trialDurationText = if (trialPeriod != null && trialDuration != null) {
                // The when is used as an expression, so it must cover every TrialPeriod. For
                // example, DAY with a duration of 7 picks the plural form for 7 and puts 7 into
                // the text.
                when (trialPeriod) {
                    TrialPeriod.DAY -> resources.getQuantityString(R.plurals.free_trial_days, trialDuration, trialDuration)
                    TrialPeriod.WEEK -> resources.getQuantityString(R.plurals.free_trial_weeks, trialDuration, trialDuration)
                    TrialPeriod.MONTH -> resources.getQuantityString(R.plurals.free_trial_months, trialDuration, trialDuration)
                }
            } else {
                ""
            }
            binding.btnYearly.text = trialDurationText
            binding.include.tvFeatureTitle.visibility = View.VISIBLE
            binding.include.tvFeatureDescription.visibility = View.VISIBLE
            binding.btnYearly.visibility = View.VISIBLE
            binding.tvSave.visibility = View.VISIBLE
            // The description is built as premium title, a period and space, the cancel-anytime
            // string, a space, then the price description.
            setPremiumDescription("${getPremiumTitle()}. ${getString(R.string.cancel_anytime_title)} ${getPriceDescription()}")
        }
    }
}
