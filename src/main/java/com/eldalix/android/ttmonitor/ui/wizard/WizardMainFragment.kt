/*
 * Hosts the pairing wizard as a full-screen dialog that wraps a nested navigation host, and opens
 * it on one of the StartScreen destinations. The chosen screen and its inputs are stored both in
 * startScreen and in the fragment arguments, so onCreate can restore them and
 * navigateToStartScreen can rebuild the destination arguments. requestPairing records the target
 * in autoPairingDevice or pairingCodeInfo and moves to the confirm screen, and
 * pairingSenderListener updates or closes that screen as the sender reports progress. Device
 * discovery is started in onResume and stopped in onPause, so it runs only while the wizard is in
 * the foreground.
 */
package com.eldalix.android.ttmonitor.ui.wizard

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.annotation.IdRes
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.fragment.findNavController
import com.eldalix.android.ttmonitor.BusProvider
import com.eldalix.android.ttmonitor.MyApp
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.activity.BaseConnectedFragmentActivity
import com.eldalix.android.ttmonitor.event.Events
import com.eldalix.android.ttmonitor.extensions.addBackPressedAction
import com.eldalix.android.ttmonitor.extensions.applySystemBarInsets
import com.eldalix.android.ttmonitor.extensions.currentFragmentManager
import com.eldalix.android.ttmonitor.extensions.hideSoftKeyboard
import com.eldalix.android.ttmonitor.ui.base_fragment.BaseDialogFragment
import com.eldalix.android.ttmonitor.ui.dialogs.CommonDialog
import com.eldalix.android.ttmonitor.ui.purchase.FreemiumBannerType
import com.eldalix.android.ttmonitor.ui.purchase.PremiumFragmentNavigator
import com.eldalix.android.ttmonitor.ui.purchase.PromotionFragmentArgs
import com.eldalix.android.ttmonitor.ui.wizard.WizardMainFragment.StartScreen.*
import com.eldalix.ttm.backend.common.comm.MonitorComm
import com.eldalix.ttm.backend.common.configuration.CommonConfiguration
import com.eldalix.ttm.backend.common.core.analytics.AnalyticsEventLogger
import com.eldalix.ttm.backend.common.tasks.applifestyle.AppSession
import com.eldalix.ttm.backend.common.tasks.cloudaccount.CloudAccount
import com.eldalix.ttm.backend.common.tasks.pairing.AutoPairingDevice
import com.eldalix.ttm.backend.common.tasks.pairing.AutoPairingDevicesDiscoverer
import com.eldalix.ttm.backend.common.tasks.pairing.PairingConfirmation
import com.eldalix.ttm.backend.common.tasks.pairing.PairingDevice
import com.eldalix.ttm.backend.common.tasks.pairing.PairingRequestSender
import com.eldalix.ttm.backend.common.tasks.pairing.PairingRequestSenderError
import com.eldalix.ttm.backend.common.tasks.pairing.PairingRequestSenderListener
import com.eldalix.ttm.backend.common.tasks.pairing.PairingSenderFailureCallback
import com.eldalix.ttm.backend.common.tasks.purchases.promotions.Promotion
import com.eldalix.ttm.backend.common.tasks.purchases.promotions.Promotions
import com.eldalix.ttm.backend.common.tasks.xmpp.DeviceType
import com.eldalix.ttm.backend.common.tasks.xmpp.PairingCodeInfo
import com.eldalix.ttm.backend.monitors.MonitorsAppState
import pb.PbComm.PairingType

class WizardMainFragment : BaseDialogFragment() {
    /**
     * requestPairing sets exactly one of this and autoPairingDevice and clears the other before it
     * navigates to the confirm screen.
     */
    var pairingCodeInfo: PairingCodeInfo? = null
    var autoPairingDevice: AutoPairingDevice? = null

    /**
     * onDestroy unregisters this sender from MonitorComm.eventBus and ignores the
     * IllegalArgumentException thrown when it was never registered.
     */
    val pairingRequestSender = PairingRequestSender()
    /**
     * Used when no arguments were passed. onCreate overrides it from the arguments, and
     * showStartScreen overrides it later.
     */
    private var startScreen: StartScreen = PAIRING_NEW_DEVICE

    /**
     * Most callbacks act on the confirm pairing screen and return early when that screen is not
     * the current nav host fragment. onPairingAccepted and onPairingSuccessful do not check for
     * it.
     */
    val pairingSenderListener = object : PairingRequestSenderListener {
        override fun onPairingAccepted(sender: PairingRequestSender) {
            // The inclusive pop removes the confirm screen together with everything stacked above
            // it.
            findNavController().popBackStack(R.id.wizardConfirmPairingFragment, true)
        }

        override fun onPairingRejected(sender: PairingRequestSender, deviceType: DeviceType) {
            val fragment = confirmPairingFragment ?: return
            // Clears the activity-wide pairing flag before leaving the confirm screen and showing
            // the rejection dialog.
            BaseConnectedFragmentActivity.pairingInProgress = false
            fragment.findNavController().popBackStack()
            CommonDialog.PredefinedDialogs.showDialog(
                fragment.requireActivity(),
                fragment.getString(R.string.wizard_ps_paring_rejected_title),
                fragment.getString(R.string.wizard_ps_paring_rejected_subtitle)
            )
        }

        override fun onSendingSettings(sender: PairingRequestSender) {
            val fragment = confirmPairingFragment ?: return
            // This is the confirm screen's own flag, separate from the static flag on
            // BaseConnectedFragmentActivity.
            fragment.pairingInProgress = false
            fragment.binding.survivePairingProgressBar.visibility = View.GONE
            fragment.binding.surviveTitleTv.text = fragment.getString(R.string.wizard_syncing_data_title)
            fragment.binding.survivePairingDescriptionTv.text = fragment.getString(R.string.wizard_syncing_data_message)
        }

        override fun onPairingNotPossible(
            sender: PairingRequestSender,
            deviceType: DeviceType,
            e: PairingRequestSenderError
        ) {
            val fragment = confirmPairingFragment ?: return
            when (e) {
                PairingRequestSenderError.TimeoutError -> {
                    // On a timeout the confirm screen handles its own back step, and no dialog is
                    // shown.
                    fragment.popBackIfNeeded()
                }
                PairingRequestSenderError.FreeLimitReached -> {
                    BaseConnectedFragmentActivity.pairingInProgress = false
                    fragment.findNavController().popBackStack()
                    // The screen is always popped, but the limit dialog needs a resumed fragment
                    // to show against, so it is skipped otherwise.
                    if (fragment.isResumed) {
                        CommonDialog.PredefinedDialogs.showDialog(
                            fragment.requireActivity(),
                            fragment.getString(R.string.pairing_failed_error_title),
                            fragment.getString(R.string.free_pairing_limit_dialog_message)
                        )
                    }
                }
                else -> {
                }
            }
        }

        override fun onPairingSuccessful(sender: PairingRequestSender, pairingType: PairingType, pairingDevice: PairingDevice, promotion: Promotion?) {
            // The success is broadcast on the bus instead of being handled here.
            BusProvider.post(Events.PairingSuccessful(pairingType, pairingDevice, false, promotion))
        }

        override fun onConfirmationRequired(
            sender: PairingRequestSender,
            deviceName: String,
            type: DeviceType,
            confirmation: PairingConfirmation,
            failureCallback: PairingSenderFailureCallback
        ) {
            // With no confirm screen there is nowhere to show the prompt, so the sender is told
            // through failureCallback that confirmation failed.
            val confirmPairingFragment = confirmPairingFragment
            if (confirmPairingFragment == null) {
                failureCallback.onFailure()
                return
            }
            (confirmPairingFragment.childFragmentManager.findFragmentByTag(WIZARD_PAIR_DEVICE_ONLY_FRAGMENT_TAG) as? WizardPairDeviceOnlyFragment ?: WizardPairDeviceOnlyFragment()).run {
                this.deviceName = deviceName
                this.confirmation = confirmation
                this.failureCallback = failureCallback
                if (!isAdded) {
                    isCancelable = false
                    show(confirmPairingFragment.childFragmentManager, WIZARD_PAIR_DEVICE_ONLY_FRAGMENT_TAG)
                }
            }
        }
    }

    /**
     * The JvmName keeps this getter from clashing with the explicit getConfirmPairingFragment
     * function on the JVM.
     */
    @get:JvmName("confirmPairingFragmentOrNull")
    private val confirmPairingFragment: WizardConfirmPairingFragment?
        get() =
            (childFragmentManager.findFragmentById(R.id.nav_host_wizard) as NavHostFragment).run {
                if (navController.currentDestination != null) {
                    // The first child of the nav host is taken as the current screen. The result
                    // is null when there is none, or when it is not a
                    // WizardConfirmPairingFragment.
                    childFragmentManager.fragments.takeIf { it.isNotEmpty() }?.first()
                } else null
            } as? WizardConfirmPairingFragment

    fun getConfirmPairingFragment(): WizardConfirmPairingFragment? = confirmPairingFragment

    /**
     * The JvmName avoids a clash with the public getNavController function.
     */
    private val navController: NavController @JvmName("wizardNavController") get() = navHostController()
    private fun navHostController(): NavController =
        (childFragmentManager.findFragmentById(R.id.nav_host_wizard) as NavHostFragment).navController

    // region lifecycle methods
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The frameless style with the app theme makes the dialog fill the screen without dialog
        // chrome.
        setStyle(STYLE_NO_FRAME, R.style.MyMaterialTheme)

        arguments?.run {
            // When arguments exist they must contain the start screen key, because a missing value
            // fails the non-null cast.
            val start = getSerializable(ARG_FRAGMENT_TO_SHOW_WHEN_OPENED) as StartScreen
            startScreen = start
        }

        addBackPressedAction {
            // System back is routed through the wizard's own back logic instead of closing the
            // dialog directly.
            popBackIfNeeded()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)

        dialog.apply {

            // requestFeature has to run before the dialog's content is added, which is why it is
            // done while the dialog is being created.
            window!!.requestFeature(Window.FEATURE_NO_TITLE)

            if(startScreen == WELCOME || startScreen == WELCOME_BETTERSPACE)
            // Only the two welcome screens get the exit-only window animation.
            window!!.setWindowAnimations(R.style.DialogAnimation_ExitOnly)


            setCanceledOnTouchOutside(false)
        }

        return dialog
    }

    override fun isNightLight() = startScreen != WELCOME && startScreen != WELCOME_BETTERSPACE

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_wizard, container, false)
        // Navigates only while the child back stack has at most one entry, so a recreated wizard
        // with a deeper stack keeps its current screen.
        if (childFragmentManager.backStackEntryCount <= 1) navigateToStartScreen()

        view.keepScreenOn = true
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dialog?.window?.applySystemBarInsets(view)
    }

    override fun onResume() {
        super.onResume()
        // The WELCOME wizard closes itself if the monitors app state is not ready, and then skips
        // starting discovery.
        if(startScreen == WELCOME) {
            val appState = MonitorsAppState.getInstance()
            if (!appState.isReady) {
                dismiss()
                return
            }
        }
        // get new discover key and start search
        val discoverer = MyApp.discoverer()
        // A discovery key is read from the configuration on every resume, stored on the discovery
        // manager and used to start the search. onPause reverses each of these steps.
        val discoveryKey = CommonConfiguration.getInstance().discoveryKey
        discoverer.discoveryManager.apply {
            this.discoveryKey = discoveryKey
            setAutoCheckConnectionEnabled(true)
            startDiscovery(discoveryKey)
        }
        if (AutoPairingDevicesDiscoverer.logLevel.isFineEnabled())
            AutoPairingDevicesDiscoverer.logger.fine("Start searching")
        view?.keepScreenOn = true
    }

    override fun onDestroy() {
        super.onDestroy()
        try {
            MonitorComm.eventBus.unregister(pairingRequestSender)
        } catch (ex: IllegalArgumentException) {
            // do nothing, it was not registered
        }
        BaseConnectedFragmentActivity.pairingInProgress = false
    }
    // endregion

    // region local methods
    fun popBackIfNeeded() {
        // With an empty back stack there is nothing to pop or compare, so back is ignored.
        if (navController.currentBackStack.value.size < 1) return

        // At the start destination, WELCOME and CONGRATULATION swallow back. WELCOME_BETTERSPACE
        // also finishes the activity, and every other screen just dismisses. Example: the start is
        // PAIRING_NEW_DEVICE and the current destination is wizardManualParingFragment, so the
        // dialog is dismissed. Anywhere else, one step is popped.
        if (navController.currentDestination?.id == startScreen.destinationId) {
            when (startScreen) {
                WELCOME, CONGRATULATION -> return
                else -> {
                }
            }
            if(startScreen == WELCOME_BETTERSPACE)
                requireActivity().finish()
            dismiss()
        } else {
            navController.popBackStack()
        }
    }

    fun navigateToStartScreen() {
        // Builds destination arguments from keys written by the show methods. A missing promotion
        // or pairingType fails its cast, while a missing pairingCode becomes an empty string.
        // Screens without inputs pass null.
        val dataToPass = when (startScreen) {
            PROMOTION_OFFER -> {
                val promotion = requireArguments().getSerializable("promotion") as Promotion
                PromotionFragmentArgs(promotion).toBundle()
            }
            CONGRATULATION -> {
                val pairingType = requireArguments().getSerializable("pairingType") as PairingType
                val fromSecondDevice = requireArguments().getBoolean("fromSecondDevice")
                val pairedDeviceName = requireArguments().getString("pairedDeviceName").orEmpty()
                val familyName = requireArguments().getString("familyName")
                WizardCongratulationFragmentArgs(pairingType, fromSecondDevice, pairedDeviceName, familyName).toBundle()
            }
            PAIRING_WITH_CODE -> WizardHotelPairingFragmentArgs(requireArguments().getString("pairingCode").orEmpty()).toBundle()
            else -> {
                null
            }
        }
        // Uses the start screen's global action, so it works from any current destination.
        navController.navigate(startScreen.actionId, dataToPass, null)
    }

    // region onEvents
    fun onPairingSuccessful(successful: Events.PairingSuccessful?) {
        if(startScreen == WELCOME) {
            AnalyticsEventLogger.getInstance().logEvent("wizard_complete")
        }


        // A null event still leads to the congratulation screen, using UNRECOGNIZED, false and
        // null names.
        val pairingType = successful?.pairingType ?: PairingType.UNRECOGNIZED
        val fromSecondDevice = successful?.isFromSecondDevice ?: false
        val pairedDeviceName = successful?.pairingDevice?.deviceName
        val familyName = successful?.pairingDevice?.familyName
        // Values are written into the existing arguments bundle, or a new one, so
        // navigateToStartScreen can read them under the same keys.
        with(arguments ?: Bundle()) {
            putSerializable("pairingType", pairingType)
            putBoolean("fromSecondDevice", fromSecondDevice)
            putString("pairedDeviceName", pairedDeviceName)
            putString("familyName", familyName)
            arguments = this
        }

        showStartScreen(CONGRATULATION)
    }
    // endregion

    // region public methods
    fun showNewDevicePairing() {
        showStartScreen(PAIRING_NEW_DEVICE)
    }

    fun showTrialOffer() {
        showStartScreen(TRIAL_OFFER)
    }

    fun showPairingWithCode(pairingCode: String) {
        with(arguments ?: Bundle()) {
            putString("pairingCode", pairingCode)
            arguments = this
        }
        showStartScreen(PAIRING_WITH_CODE)
    }

    fun showPromotionOffer(promotion: Promotion) {
        with(arguments ?: Bundle()) {
            putSerializable("promotion", promotion)
            arguments = this
        }
        // The pending promotion is cleared before the offer is shown.
        Promotions.getInstance().setPendingPromotion(null)
        showStartScreen(PROMOTION_OFFER)
    }

    /**
     * Stores the screen in the field and in the arguments, so onCreate restores it after
     * recreation. Navigation happens right away only while resumed.
     */
    private fun showStartScreen(fragmentToShowWhenOpened: StartScreen) {
        startScreen = fragmentToShowWhenOpened
        arguments = (arguments ?: Bundle()).apply {
            putSerializable(ARG_FRAGMENT_TO_SHOW_WHEN_OPENED, fragmentToShowWhenOpened)
        }
        if (isResumed) {
            navigateToStartScreen()
        }
    }

    fun showWelcome() {
        showStartScreen(WELCOME)
    }

    fun showWelcomeBetterspace() {
        showStartScreen(WELCOME_BETTERSPACE)
    }

    // Second names, as the activity calls them.
    fun showPromotion(promotion: Promotion) = showPromotionOffer(promotion)

    fun showHotelPairing(pairingCode: String) = showPairingWithCode(pairingCode)

    /** The hotel (Betterspace tablet) build's wizard opens on its own welcome screen. */
    fun showHotelWizard() = showWelcomeBetterspace()

    fun showPairing() = showNewDevicePairing()

    fun showPairingSuccessful(successful: Events.PairingSuccessful?) = onPairingSuccessful(successful)

    fun getNavController(): NavController = navController

    fun requestPairing(device: AutoPairingDevice?, info: PairingCodeInfo?) {
        hideSoftKeyboard()

        val premiumFragmentNavigator = PremiumFragmentNavigator
        // A logged-in user whose roster already has at least one device gets the premium dialog
        // instead of pairing. The wizard is dismissed from that dialog's callback.
        if (CloudAccount.isLoggedIn() && AppSession.getInstance().xmppClient.roster.devices.size > 0) {
            BaseConnectedFragmentActivity.pairingInProgress = false
            // Requires a current fragment manager with a primary navigation fragment, because both
            // are force-unwrapped.
            val fragment = requireActivity().currentFragmentManager()!!.primaryNavigationFragment!!
            premiumFragmentNavigator.showPremiumDialog(fragment, FreemiumBannerType.DEVICE_PAIRING) {
                dismiss()
            }
        } else {
            // An auto-discovered device takes precedence over code info. When both are null, no
            // navigation and no event happens.
            if (device != null) {
                autoPairingDevice = device
                pairingCodeInfo = null
                navController.navigate(ActionOnlyNavDirections(R.id.action_wizardNearbyDevicesFragment_to_wizardConfirmPairingFragment))

                AnalyticsEventLogger.getInstance().logEventWithParams("pair_request", hashMapOf<String, Any>("pairing_method" to "automatic"))
            } else if (info != null) {
                autoPairingDevice = null
                pairingCodeInfo = info
                // The confirm screen is reached through a different action depending on whether
                // the wizard started on hotel code pairing or on manual code entry.
                if (startScreen == PAIRING_WITH_CODE) {
                    navController.navigate(ActionOnlyNavDirections(R.id.action_wizardHotelPairingFragment_to_wizardConfirmPairingFragment))
                } else {
                    navController.navigate(ActionOnlyNavDirections(R.id.action_wizardEnterCodeFragment_to_wizardConfirmPairingFragment))
                }

                AnalyticsEventLogger.getInstance().logEventWithParams("pair_request", hashMapOf<String, Any>("pairing_method" to "manual"))
            }
        }

        // Logged for the WELCOME wizard whichever branch ran above, including the premium dialog
        // branch.
        if(startScreen == WELCOME) {
            AnalyticsEventLogger.getInstance().logEvent("pair_request_wizard")
        }
    }
    // endregion

    override fun onPause() {
        super.onPause()
        view?.keepScreenOn = false
        MyApp.discoverer().run {
            discoveryManager.apply {
                // Stops the search started in onResume and drops the devices found so far.
                stopDiscovery()
                clearDevices()
                setAutoCheckConnectionEnabled(false)
            }
        }
        if (AutoPairingDevicesDiscoverer.logLevel.isFineEnabled())
            AutoPairingDevicesDiscoverer.logger.fine("Stop searching")
    }

    /**
     * destinationId lets popBackIfNeeded recognise when back is pressed at the start screen, and
     * actionId is the global action navigateToStartScreen follows. PROMOTION_OFFER and TRIAL_OFFER
     * share a destination but use different actions.
     */
    enum class StartScreen(val destinationId: Int, @IdRes val actionId: Int) {
        WELCOME(R.id.wizardWelcomeFragment, R.id.action_global_wizard),
        WELCOME_BETTERSPACE(R.id.wizardWelcomeBetterspaceFragment, R.id.action_global_wizard_betterspace),
        PAIRING_NEW_DEVICE(R.id.wizardManualParingFragment, R.id.action_global_wizardManualParingFragment),
        PAIRING_WITH_CODE(R.id.wizardHotelPairingFragment, R.id.action_global_wizardHotelPairingFragment),
        CONGRATULATION(R.id.wizardCongratulationFragment, R.id.action_global_wizardCongratulationFragment),
        PROMOTION_OFFER(R.id.promotionFragment, R.id.action_global_promotionFragment),
        TRIAL_OFFER(R.id.promotionFragment, R.id.action_global_wizardTrialOfferFragment),
    }

    companion object {
        /**
         * Argument key under which the StartScreen is stored, read back in onCreate.
         */
        private const val ARG_FRAGMENT_TO_SHOW_WHEN_OPENED = "fragmentToShowWhenOpened"
        /**
         * Tag used to find and reuse the confirmation prompt in the confirm screen's child
         * fragment manager.
         */
        private const val WIZARD_PAIR_DEVICE_ONLY_FRAGMENT_TAG = "WizardPairDeviceOnlyFragment"
    }
    // endregion
}
