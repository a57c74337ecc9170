/*
 * Shows premium subscription offers, starts purchases and restores, and reacts to billing events
 * from BillingManager. Subclasses supply the views; onViewCreated hides the plan buttons behind a
 * spinner, and onProductsRefreshed fills in titles, subtitles and the savings label and wires the
 * click handlers. The fragment listens to BillingManager only between onStart and onStop. The
 * chosen plan and the in-progress flag live in the activity-scoped PurchaseViewModel so they
 * outlive this fragment. While the parent station runs, a chosen plan or promo code is first
 * stored there and a warning dialog is shown instead of buying at once.
 */
package com.eldalix.android.ttmonitor.ui.purchase

import android.graphics.PorterDuff
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import androidx.navigation.fragment.findNavController
import com.android.billingclient.api.Purchase
import com.eldalix.android.ttmonitor.MyApp
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.Stations
import com.eldalix.android.ttmonitor.activity.MainActivity
import com.eldalix.android.ttmonitor.core.purchases.BasePlanType
import com.eldalix.android.ttmonitor.core.purchases.BillingManager
import com.eldalix.android.ttmonitor.core.purchases.BillingManagerListener
import com.eldalix.android.ttmonitor.core.purchases.InAppPurchaseError
import com.eldalix.android.ttmonitor.core.purchases.PremiumSubscription
import com.eldalix.android.ttmonitor.core.purchases.PurchaseFlow
import com.eldalix.android.ttmonitor.extensions.finalPricingPhase
import com.eldalix.android.ttmonitor.extensions.onClick
import com.eldalix.android.ttmonitor.extensions.privacyPolicyUrl
import com.eldalix.android.ttmonitor.extensions.setOnBackPressedListener
import com.eldalix.android.ttmonitor.extensions.setSystemBarColors
import com.eldalix.android.ttmonitor.extensions.showDialogFragment
import com.eldalix.android.ttmonitor.platform.platform_classes.core.Core
import com.eldalix.android.ttmonitor.ui.common.WebViewFragment
import com.eldalix.android.ttmonitor.ui.dialogs.AbstractPopupDialogFragment
import com.eldalix.android.ttmonitor.ui.dialogs.CommonDialog
import com.eldalix.android.ttmonitor.ui.dialogs.PremiumPopupDialogFragment
import com.eldalix.android.ttmonitor.ui.parent_station.ParentStationTaskRunnable
import com.eldalix.android.ttmonitor.ui.parent_station.views.PSDisplayMode
import com.eldalix.android.ttmonitor.ui.views.PurchaseButton
import com.eldalix.android.ttmonitor.ui.wizard.WizardBaseFragment
import com.eldalix.android.ttmonitor.view.actionmenu.MyDroppyMenuPopup
import com.eldalix.ttm.backend.common.tasks.cloudaccount.CloudAccount
import com.eldalix.ttm.backend.common.tasks.purchases.SubscriptionVerificationResult
import com.eldalix.ttm.backend.common.tasks.purchases.TrialPeriod
import com.eldalix.ttm.backend.monitors.configuration.MonitorsConfiguration
import com.eldalix.ttm.backend.monitors.tasks.stations.parentstation.ParentStationStopReason
import java.text.NumberFormat
import me.saket.bettermovementmethod.BetterLinkMovementMethod

/**
 * Receives dialog results, the end of the post-purchase PurchaseFlow, and billing callbacks
 * through the three implemented interfaces.
 */
abstract class BasePremiumFragment : WizardBaseFragment(), AbstractPopupDialogFragment.FinishDialogListener,
    PurchaseFlow.FinishPurchaseFlowListener, BillingManagerListener {

    /**
     * Scoped to the activity, so its flags and selected subscription persist across fragment
     * recreation and while the billing UI covers the screen.
     */
    val purchaseViewModel by activityViewModels<PurchaseViewModel>()

    /**
     * Created in onViewCreated and set to null by dismissProgressDialog, so later show() calls do
     * nothing until it is created again.
     */
    private var progressDialog: AlertDialog? = null
    /**
     * Kept so that showing a new menu can dismiss the previous one and onStop can close the open
     * one.
     */
    private var actionMenuPopup = null as MyDroppyMenuPopup?

    companion object {
        @JvmStatic
        fun isParentStationActive(): Boolean {
            return Stations.ParentStation.isRunning()
        }

        // Runs the action only when the account is not premium yet. Otherwise it shows a
        // non-cancelable dialog whose positive button closes the screen, worded differently when
        // the parent station is monitoring.
        @JvmStatic
        fun runIfNotAlreadyPremium(fragment: BasePremiumFragment, function: () -> Unit) {
            if (CloudAccount.isCurrentPremium()) {
                val activity = fragment.requireActivity()
                val message = activity.getString(
                    if (isParentStationActive()) R.string.already_premium_monitoring_dialog_message else R.string.already_premium_dialog_message
                )
                CommonDialog.showDialog(
                    activity,
                    activity.getString(R.string.premium_title),
                    message,
                    onPositiveButtonClicked = { fragment.closeScreen() },
                    icon = R.drawable.ic_dialog_promo_code_success_circled,
                    cancelable = false
                )
            } else {
                function()
            }
        }

        // Syncs the plan buttons, the single-plan price line and the subscribe button label with
        // the chosen subscription.
        @JvmStatic
        fun updatePurchaseButtons(fragment: BasePremiumFragment) {
            // The safe cast matters because restoredSubscription can hold a promo code string (see
            // showPopupMenu), in which case no plan counts as chosen.
            val purchasedSubscription =
                (fragment.purchaseViewModel.purchasedSubscription ?: fragment.purchaseViewModel.restoredSubscription)
                        as? PremiumSubscription

            // Any chosen plan other than the yearly one marks the left (monthly or weekly) button.
            // No choice falls back to the annual button.
            if (purchasedSubscription != null) {
                if (purchasedSubscription.fullProductId != BillingManager.getYearlySubscription()!!.fullProductId) {
                    fragment.monthlyButton.isSelected = true
                    fragment.annualButton.isSelected = false
                } else {
                    fragment.monthlyButton.isSelected = false
                    fragment.annualButton.isSelected = true
                }
            } else {
                fragment.monthlyButton.isSelected = false
                fragment.annualButton.isSelected = true
            }

            // Only single-plan layouts have a shared price line. It shows the trial length from
            // the first pricing phase, then the final phase's price per period.
            if (purchasedSubscription != null && fragment.isSinglePlanMode) {
                val offer = purchasedSubscription.offer
                val firstPhase = offer.pricingPhases.pricingPhaseList.first()
                val finalPhase = offer.finalPricingPhase

                val finalPrice = finalPhase.formattedPrice
                val finalBillingPeriod = PremiumSubscription.formatBillingPeriod(finalPhase, true)
                fragment.priceView.text =
                    if (purchasedSubscription.hasTrial) {
                        val trialDuration = PremiumSubscription.formatBillingPeriod(firstPhase, false)
                        Core.getAppContext().getString(
                            R.string.subscription_human_info_trial,
                            trialDuration,
                            "$finalPrice/$finalBillingPeriod"
                        )
                    } else
                        Core.getAppContext().getString(
                            R.string.subscription_human_info,
                            "$finalPrice/$finalBillingPeriod"
                        )
            }

            // A chosen plan with a trial changes the button label to the try-premium text;
            // otherwise it reads subscribe.
            if (purchasedSubscription != null && purchasedSubscription.hasTrial) {
                (fragment.subscribeButton as Button).setText(R.string.button_try_premium)
            } else {
                (fragment.subscribeButton as Button).setText(R.string.button_subscribe)
            }
        }

        // The dialog type is passed as an argument. The user's answer comes back through
        // onDialogResult with the dialog's tag.
        @JvmStatic
        fun showMonitoringWillStopDialog(fragment: BasePremiumFragment) {
            val dialog = PremiumPopupDialogFragment().also {
                it.arguments = Bundle().apply { putString("dialog_type", "MONITORING_WILL_STOP") }
            }
            fragment.showDialogFragment(fragment.childFragmentManager, dialog)
        }
    }

    /**
     * Subclasses provide the layout's views. The base class only toggles their visibility, text
     * and click handling.
     */
    abstract val toolbarView: Toolbar?

    abstract val descriptionView: TextView

    abstract val monthlyButton: View
    abstract val annualButton: View
    abstract val saveView: TextView
    abstract val subscribeButton: View
    abstract val priceView: TextView

    /**
     * Returns null here; this class configures the subclass's toolbarView itself in onViewCreated.
     */
    override fun getToolbar(): Toolbar? = null

    abstract val progressBar: ProgressBar

    /**
     * Single-plan layouts select a plan with the plan buttons and buy with subscribeButton. The
     * other layouts buy directly from the plan buttons.
     */
    open val isSinglePlanMode: Boolean get() = false

    /**
     * Hook called right after the PurchaseFlow dialog is shown; does nothing by default.
     */
    open fun onPurchaseFlowShown() = Unit

    override fun onPurchaseFlowFinished() {
        dismissProgressDialog()
        closeScreen()
    }

    /**
     * Does nothing unless the fragment is resumed, and that also skips resetting the view model.
     * If the screen was opened before consent it starts MainActivity with a slide animation;
     * otherwise it pops the navigation back stack. The purchase state is then cleared so the next
     * visit starts fresh.
     */
    open fun closeScreen() {
        if (!isResumed) return

        if (purchaseViewModel.showedBeforeConsent) {
            activity?.let { activity ->
                MainActivity.start(activity)
                activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
            }
        } else {
            findNavController().popBackStack()
        }
        purchaseViewModel.apply {
            isPurchaseInProgress = false
            showedBeforeConsent = false
            purchasedSubscription = null
            restoredSubscription = null
        }
    }

    /**
     * Needs the view to exist, so call it only after onCreateView.
     */
    fun applyWindowColors() {
        activity?.window?.setSystemBarColors(
            requireView(),
            R.color.status_bar_premium,
            R.color.navigation_bar_premium
        )
    }

    /**
     * Tint for the loading spinner; subclasses can override it, and it defaults to white.
     */
    open val progressColor: Int
        get() = ContextCompat.getColor(requireContext(), R.color.white)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setOnBackPressedListener { closeScreen() }
    }

    /**
     * Prices are refreshed on every resume, and the result arrives through onProductsRefreshed. A
     * set in-progress flag means the user is back from the billing UI, so the activation progress
     * dialog is shown and the flag is cleared. Otherwise pending purchases are processed, unless
     * the parent station runs or a PurchaseFlow dialog (same tag as in onSubscriptionVerified) is
     * visible.
     */
    override fun onResume() {
        super.onResume()

        BillingManager.refreshProductsAndPrices()
        if (purchaseViewModel.isPurchaseInProgress) {
            progressDialog?.show()
            purchaseViewModel.isPurchaseInProgress = false
        } else {
            val isPurchaseFlowShown =
                childFragmentManager.findFragmentByTag("PurchaseFlow")
                    ?.isVisible
                    ?: false

            if (!isParentStationActive() && !isPurchaseFlowShown) {
                BillingManager.processUnfinishedPurchases()
            }
        }
    }

    /**
     * Acts only on becoming premium. The UI runnable is skipped while the progress dialog is
     * showing, and purchases are restored in both cases.
     */
    override fun onPremiumStatusChanged(isPremium: Boolean) {
        if (isPremium) {
            if (progressDialog?.isShowing != true) {
                requireActivity().runOnUiThread(PurchaseUiRunnable(this, 1))
            }
            BillingManager.restorePurchases()
        }
    }

    /**
     * A null subscription does nothing. The flag is set before launching so that onResume, after
     * the billing UI closes, shows the progress dialog.
     */
    fun purchaseSubscription(defaultSubscription: PremiumSubscription?) {
        defaultSubscription?.let {
            purchaseViewModel.isPurchaseInProgress = true
            BillingManager.launchPurchaseFlow(defaultSubscription, requireActivity())
        }
    }

    /**
     * Paired with removeListener in onStop, so callbacks arrive only while the fragment is
     * started.
     */
    override fun onStart() {
        super.onStart()
        BillingManager.addListener(this)
    }

    /**
     * Clears the in-progress flag and the progress dialog, then hands the error to a runnable on
     * the UI thread. If the fragment is detached, activity is null and nothing runs.
     */
    override fun onPurchaseError(error: InAppPurchaseError) {
        purchaseViewModel.isPurchaseInProgress = false
        dismissProgressDialog()
        activity?.runOnUiThread(ParentStationTaskRunnable(this, 1, error))
    }

    fun onPricesLoadFailed() {
        activity?.runOnUiThread(PurchaseUiRunnable(this, 0))
    }

    /**
     * The PurchaseFlow dialog is shown only while the fragment is added, because
     * childFragmentManager needs an attached fragment. Its tag is what onResume looks for.
     */
    override fun onSubscriptionVerified(purchase: Purchase, result: SubscriptionVerificationResult) {
        dismissProgressDialog()
        if (isAdded) {
            PurchaseFlow.newInstance(PurchaseFlow.PurchaseData(purchase, result, false, false))
                .show(childFragmentManager, "PurchaseFlow")
            onPurchaseFlowShown()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        dismissProgressDialog()
    }

    /**
     * The dismiss is posted to the UI thread because billing callbacks may arrive on other
     * threads. The field is set to null at once, so a second call does nothing.
     */
    fun dismissProgressDialog() {
        progressDialog?.let {
            requireActivity().runOnUiThread(it::dismiss)
            progressDialog = null
        }
    }

    /**
     * This and the following callbacks are ignored by this class; subclasses may override them.
     */
    override fun onPurchaseFlowStarted() = Unit

    override fun onPurchaseCompleted() = Unit

    fun onPurchasePending() = Unit

    override fun onPurchaseVerificationFailed() = Unit

    override fun onPurchasesRestored() = Unit

    override fun onPurchasesChecked() = Unit

    override fun onUnfinishedPurchaseChecked(isPending: Boolean) = Unit

    override fun onPurchaseCancelled() {
        purchaseViewModel.isPurchaseInProgress = false
        dismissProgressDialog()
    }

    override fun onRestoreFailed() {
        dismissProgressDialog()
    }

    /**
     * lifecycleScope runs on the main dispatcher and is cancelled when the fragment is destroyed,
     * so the views are updated on the UI thread and never after destroy.
     */
    override fun onProductsRefreshed() {
        lifecycleScope.launch {
            refreshProductsAndPricesView()
        }
    }

    override fun onError(e1: Exception) = Unit

    /**
     * Hides the spinner and shows the buttons. Two-button layouts (annualButton is a
     * PurchaseButton) also get titles, subtitles and the savings percentage.
     */
    private fun refreshProductsAndPricesView() {
        progressBar.visibility = View.GONE
        annualButton.visibility = View.VISIBLE
        if (annualButton is PurchaseButton) {
            monthlyButton.visibility = View.VISIBLE
            val yearlyPurchaseButton = annualButton as PurchaseButton
            val monthlyPurchaseButton = monthlyButton as PurchaseButton
            // In single-plan mode the yearly plan is chosen by default when nothing is chosen yet.
            // Otherwise the annual button gets the primary style and the other button the
            // secondary one.
            if (isSinglePlanMode) {
                subscribeButton.visibility = View.VISIBLE
                if ((purchaseViewModel.purchasedSubscription ?: purchaseViewModel.restoredSubscription)
                            as? PremiumSubscription == null
                ) {
                    purchaseViewModel.setPurchasedSubscription(BillingManager.getYearlySubscription())
                }
                updatePurchaseButtons(this)
            } else {
                yearlyPurchaseButton.setPrimaryStyle()
                monthlyPurchaseButton.setSecondaryStyle()
            }
            // A weekly plan, if found, takes the second button instead of the monthly plan;
            // onSubscribeMonthlyClicked picks plans in the same order.
            if (BillingManager.findSubscription(BasePlanType.WEEKLY) != null) {
                val weeklySub = BillingManager.findSubscription(BasePlanType.WEEKLY)
                // The zero-width space after the slash lets the text wrap between price and
                // period.
                monthlyPurchaseButton.title =
                    if (isSinglePlanMode) {
                        "${weeklySub?.formattedPrice}/\u200b${getString(R.string.week)}"
                    } else {
                        if (weeklySub?.hasTrial == true)
                            formatTrialDuration(weeklySub.trialPeriod, weeklySub.trialDays)
                        else
                            getString(R.string.weekly_plan_title)
                    }
                val weeklyProduct = BillingManager.findSubscription(BasePlanType.WEEKLY)
                val priceString = "${weeklyProduct?.formattedPrice}"
                val priceTitle =
                    if (weeklyProduct?.hasTrial == true) getString(R.string.price_after_trial_title, priceString)
                    else priceString
                // In single-plan mode the subtitle is null unless there is a trial, and then it
                // shows the trial length. Otherwise it shows the price, worded as after-trial when
                // there is one, per week.
                monthlyPurchaseButton.subtitle =

                    if (isSinglePlanMode) {
                        if(priceTitle == priceString){
                            null
                        }else
                            formatTrialDuration(weeklyProduct?.trialPeriod, weeklyProduct?.trialDays)
                    } else "$priceTitle/\u200b${getString(R.string.week)}"

            } else {
                val monthlySub = BillingManager.findSubscription(BasePlanType.MONTHLY)
                monthlyPurchaseButton.title =
                    (if (isSinglePlanMode) {
                        "${monthlySub?.formattedPrice}/\u200b${getString(R.string.month)}"
                    } else {
                        if (monthlySub?.hasTrial == true)
                            formatTrialDuration(monthlySub.trialPeriod, monthlySub.trialDays)
                        else getString(R.string.monthly_plan_title)
                    })

                val monthlyProduct = BillingManager.findSubscription(BasePlanType.MONTHLY)
                val priceString = "${monthlyProduct?.formattedPrice}"
                val priceTitle =
                    if (monthlyProduct?.hasTrial == true) getString(R.string.price_after_trial_title, priceString)
                    else priceString
                // Same rule as the weekly subtitle, with a monthly period.
                monthlyPurchaseButton.subtitle =

                    if (isSinglePlanMode) {
                        if(priceTitle == priceString){
                            null
                        }else
                            formatTrialDuration(monthlyProduct?.trialPeriod, monthlyProduct?.trialDays)
                    } else "$priceTitle/\u200b${getString(R.string.month)}"
            }


            val annualSub = BillingManager.getYearlySubscription()
            // A trial always wins for the title. Without one, single-plan mode shows price per
            // year and the other layouts show the plan name.
            yearlyPurchaseButton.title =
                if (annualSub?.hasTrial == true)
                    formatTrialDuration(annualSub.trialPeriod, annualSub.trialDays)
                else
                    if (isSinglePlanMode) "${annualSub?.formattedPrice}/\u200b${getString(R.string.year)}"
                    else getString(R.string.annual_plan_title)
            yearlyPurchaseButton.subtitle = getAnnualPriceText()
            saveView.visibility = View.VISIBLE

            // Prices in micros, converted to Double so the ratios below are fractional. A missing
            // product gives null and leaves its comparison out.
            val weekly = BillingManager.findSubscription(
                BasePlanType.WEEKLY
            )?.priceMicros?.toDouble()
            val monthly =
                BillingManager.findSubscription(BasePlanType.MONTHLY)?.priceMicros?.toDouble()
            val annual = BillingManager.getYearlySubscription()?.priceMicros?.toDouble()
            var saveValue = 0.0
            // Saving compared with paying monthly for a year. Example: monthly 5,000,000 and
            // annual 40,000,000 micros give (60M - 40M) / 60M ≈ 0.333, shown as about 33%.
            if (monthly != null && annual != null) {
                saveValue = (monthly * 12 - annual) / (monthly * 12)
            }

            // A year has about 52.18 weeks
            if (weekly != null && annual != null) {
                // When a weekly plan exists it replaces the monthly result. Example: weekly
                // 2,000,000 micros gives 104.36M, so (104.36M - 40M) / 104.36M ≈ 0.617, about 62%.
                // With neither plan the label shows 0%.
                saveValue = (weekly * 52.18 - annual) / (weekly * 52.18)
            }
            // The percent formatter multiplies by 100 and formats in the app's locale.
            val formatter = NumberFormat.getPercentInstance(MyApp.appLocale)
            saveView.text =
                getString(
                    R.string.title_premium_subscription_save,
                    formatter.format(saveValue),
                )
        }

        // Click handlers are attached each time products refresh. Every path goes through
        // runIfNotAlreadyPremium, so premium users get the dialog instead of a purchase.
        if (isSinglePlanMode) {
            subscribeButton.onClick { runIfNotAlreadyPremium(this) { onSubscribeClicked(this) } }
        }

        if (annualButton is PurchaseButton) {
            monthlyButton.onClick { runIfNotAlreadyPremium(this) { onSubscribeMonthlyClicked(this) } }
        }

        annualButton.onClick { runIfNotAlreadyPremium(this) { onSubscribeAnnualClicked(this) } }
    }

    /**
     * Single-plan buy action: falls back to the yearly plan when nothing is chosen. With the
     * parent station running it only shows the warning dialog; otherwise it buys the chosen plan.
     * If the stored value is not a PremiumSubscription, nothing is bought.
     */
    private fun onSubscribeClicked(fragment: BasePremiumFragment) {
        if ((fragment.purchaseViewModel.purchasedSubscription ?: fragment.purchaseViewModel.restoredSubscription) == null) {
            fragment.purchaseViewModel.setPurchasedSubscription(BillingManager.getYearlySubscription())
        }
        if (isParentStationActive()) {
            showMonitoringWillStopDialog(fragment)
        } else {
            val selectedSubscription =
                (fragment.purchaseViewModel.purchasedSubscription ?: fragment.purchaseViewModel.restoredSubscription)
                        as? PremiumSubscription
            if (selectedSubscription != null) {
                fragment.purchaseSubscription(selectedSubscription)
            }
        }
    }

    /**
     * In single-plan mode a tap only selects the plan. With the parent station running the choice
     * is stored before the warning. Otherwise the yearly plan is bought directly.
     */
    private fun onSubscribeAnnualClicked(fragment: BasePremiumFragment) {
        if (fragment.isSinglePlanMode) {
            fragment.purchaseViewModel.setPurchasedSubscription(BillingManager.getYearlySubscription())
            updatePurchaseButtons(fragment)
        } else if (isParentStationActive()) {
            fragment.purchaseViewModel.setPurchasedSubscription(BillingManager.getYearlySubscription())
            showMonitoringWillStopDialog(fragment)
        } else {
            fragment.purchaseSubscription(BillingManager.getYearlySubscription())
        }
    }

    /**
     * Prefers the weekly plan and falls back to monthly, the same order
     * refreshProductsAndPricesView uses to label this button.
     */
    private fun onSubscribeMonthlyClicked(fragment: BasePremiumFragment) {
        var monthlyOrWeeklySubscription = BillingManager.findSubscription(BasePlanType.WEEKLY)
        val monthlySubscription = BillingManager.findSubscription(BasePlanType.MONTHLY)
        if (monthlyOrWeeklySubscription == null) {
            monthlyOrWeeklySubscription = monthlySubscription
        }
        if (fragment.isSinglePlanMode) {
            fragment.purchaseViewModel.setPurchasedSubscription(monthlyOrWeeklySubscription)
            updatePurchaseButtons(fragment)
        } else if (isParentStationActive()) {
            fragment.purchaseViewModel.setPurchasedSubscription(monthlyOrWeeklySubscription)
            showMonitoringWillStopDialog(fragment)
        } else {
            fragment.purchaseSubscription(monthlyOrWeeklySubscription)
        }
    }

    /**
     * With a trial, returns the after-trial price text. Without a trial it returns the plain price
     * in the other layouts, and null in single-plan mode. The other layouts append "/year", e.g.
     * "$30/year".
     */
    fun getAnnualPriceText(): String? {
        val annualSubscription = BillingManager.getYearlySubscription()
        var annualPrice: String? = null
        val priceString = "${annualSubscription?.formattedPrice}"

        if (annualSubscription?.hasTrial == true) {
            annualPrice = getString(R.string.price_after_trial_title, priceString)
        } else if (!isSinglePlanMode) {
            annualPrice = priceString
        }

        return if (!isSinglePlanMode) "$annualPrice/\u200b${getString(R.string.year)}" else annualPrice
    }

    /**
     * Ordinals 0, 1 and 2 pick the days, weeks and months plurals, and any other ordinal throws.
     * The count both selects the plural form and fills the placeholder. If either argument is
     * null, the result is an empty string.
     */
    fun formatTrialDuration(trialPeriod: TrialPeriod?, periodCount: Int?): String {
        if (trialPeriod != null && periodCount != null) {
            val resId = when (trialPeriod.ordinal) {
                0 -> R.plurals.free_trial_days
                1 -> R.plurals.free_trial_weeks
                2 -> R.plurals.free_trial_months
                else -> throw NoWhenBranchMatchedException()
            }
            return resources.getQuantityString(resId, periodCount, periodCount)
        }
        return ""
    }

    /**
     * Closes any open menu and stops billing callbacks, balancing onStart.
     */
    override fun onStop() {
        super.onStop()
        actionMenuPopup?.dismissMenu()
        BillingManager.removeListener(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Assigns the close content description and the navigation click handler to the subclass's
        // toolbar, if it has one.
        toolbarView?.apply {
            this.setNavigationContentDescription(R.string.button_close)
            setNavigationOnClickListener(NavigationClickListener(this@BasePremiumFragment, 1))
        }

        // Created here so later callbacks and menu actions have a dialog to show and dismiss.
        progressDialog = CommonDialog.createProgressDialog(
            requireActivity(),
            getString(R.string.dialog_progress_activating_subscription),
        )

        setDescriptionHtml(termsAndConditionsText())

        // The spinner is tinted and the buttons are made INVISIBLE, not GONE, so the layout keeps
        // its space until onProductsRefreshed reveals them.
        progressBar.visibility = View.VISIBLE
        progressBar.indeterminateDrawable.setColorFilter(
            progressColor,
            PorterDuff.Mode.SRC_IN
        )
        annualButton.visibility = View.INVISIBLE
        if (annualButton is PurchaseButton) {
            monthlyButton.visibility = View.INVISIBLE
        }
        if (isSinglePlanMode) {
            subscribeButton.visibility = View.INVISIBLE
        }
    }

    /**
     * Fills the terms string with the configured terms URL and a locale-specific privacy policy
     * URL.
     */
    fun termsAndConditionsText(): String {
        val privacyPolicyUrl = resources.configuration.locale.privacyPolicyUrl()
        return getString(
            R.string.terms_and_conditions_subtitle,
            MonitorsConfiguration.getInstance().termsURL,
            privacyPolicyUrl
        )
    }

    /**
     * Parses the string as HTML. Links open in a WebViewFragment inside this screen, and returning
     * true marks the click as handled.
     */
    fun setDescriptionHtml(htmlString: String) {
        descriptionView.text = HtmlCompat.fromHtml(htmlString, HtmlCompat.FROM_HTML_MODE_COMPACT)
        BetterLinkMovementMethod.linkifyHtml(descriptionView).setOnLinkClickListener { _, url -> openUrl(url); true }
    }

    /**
     * Hidden items use ids 1 for restore, 2 for promo code and 3 for hotel promotion. Item 3 is
     * added only when the configuration enables it.
     */
    fun showPopupMenu(view: View) {
        val builder = MyDroppyMenuPopup.MyBuilder(
            requireActivity(),
            view
        )
        builder.addHiddenItem(
            1,
            getString(R.string.button_restore_purchase),
        )
        builder.addHiddenItem(2, getString(R.string.enter_promo_code_title))
        if (MonitorsConfiguration.getInstance().hotelPromotionEnabled) {
            builder.addHiddenItem(3, getString(R.string.button_activate_hotel_promotion))
        }
        builder.onItemSelected = { itemId, _ ->
            when (itemId) {
                1 -> {
                    // The progress dialog stays visible until a restore or billing callback
                    // dismisses it.
                    progressDialog?.show()
                    BillingManager.restorePurchases()
                }
                2 ->
                    CommonDialog.showInputDialog(
                        requireActivity(),
                        title = getString(R.string.enter_promo_code_title),
                        onPositiveButtonClicked = { code ->
                            if (isParentStationActive()) {
                                // A promo code is stored in restoredSubscription while the parent
                                // station is running, and purchasedSubscription is cleared so no
                                // plan looks chosen. The warning dialog is shown instead of
                                // redeeming at once.
                                purchaseViewModel.apply {
                                    restoredSubscription = code
                                    purchasedSubscription = null
                                }
                                showMonitoringWillStopDialog(this)
                            } else {
                                showPromoCodeDialog(code)
                            }
                        },
                        hint = getString(R.string.promo_code_hint),
                        positiveButtonTitle = getString(R.string.button_redeem),
                        negativeButtonTitle = getString(R.string.button_cancel),
                        suffix = null,
                        onShowErrorListener = { code ->
                            if (code.isNotBlank()) null else getString(R.string.invalid_promo_code_input_hint)
                        },
                        icon = R.drawable.ic_dialog_promo_code_circled
                    )
                3 -> ActivateHotelPromotionDialogFragment().apply {
                    show(childFragmentManager, null)
                }
            }
        }
        builder.anchorDirection = MyDroppyMenuPopup.AnchorDirection.TOP_RIGHT

        // The new popup is shown before the previous one is dismissed and replaced.
        val popup = builder.build()
        popup.setDisplayMode(PSDisplayMode.NORMAL)
        popup.show()
        actionMenuPopup?.dismissMenu()
        actionMenuPopup = popup
    }

    /**
     * Adds a variant argument to the bundle that newInstance created; if there is no bundle, the
     * variant is not set.
     */
    fun showPromoCodeDialog(code: String?) {
        val promoCodeDialog = ActivatePromoCodeDialogFragment.newInstance(code.toString())
        promoCodeDialog.arguments?.putInt("variant", 0)
        promoCodeDialog.show(childFragmentManager, "ActivatingCodeDialogFragment")
    }

    fun openUrl(url: String) {
        val dialog = WebViewFragment.newInstance(url)
        dialog.show(childFragmentManager, WebViewFragment::class.simpleName)
    }

    /**
     * Only the primary button of the dialog tagged PremiumDialogFragment is handled. It replaces
     * the progress dialog with a disconnecting one and shows it. When the parent station is
     * running, it stops the station with the PURCHASE reason and passes a callback holding this
     * fragment.
     */
    override fun onDialogResult(buttonId: Int, tag: String) {
        when {
            tag == "PremiumDialogFragment" && buttonId == R.id.dialogPrimaryButton -> {
                progressDialog = CommonDialog.createProgressDialog(
                    requireActivity(),
                    getString(R.string.disconnecting),
                ).apply {
                    show()
                }
                if (isParentStationActive()) {
                    Stations.ParentStation.getParentStation().stop(
                        ParentStationStopReason.PURCHASE, ParentStationStopCallback(this)
                    )
                }
            }
        }
    }
}
