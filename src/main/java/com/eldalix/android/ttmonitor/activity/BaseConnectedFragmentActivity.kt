/*
 * Base activity that keeps a connection-lost popup in step with the app session, sends the user
 * back to the main activity when no monitor state justifies staying, acts on pending deep links,
 * and drives the pairing confirmation dialog and the single wizard dialog. onStart registers the
 * activity and connectionListener with AppSession and onStop removes them. onResume and onPause
 * register and unregister with the event bus, so pairing and rating events arrive only while the
 * activity is resumed. stateSaved is set in onSaveInstanceState and cleared in onStart and
 * onResume, and it gates the popup's fragment commit. The companion fields are shared by every
 * instance.
 */
package com.eldalix.android.ttmonitor.activity

import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.findNavController
import androidx.navigation.fragment.NavHostFragment
import com.eldalix.android.ttmonitor.BuildConfig
import com.eldalix.android.ttmonitor.BusProvider
import com.eldalix.android.ttmonitor.MyApp
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.Stations
import com.eldalix.android.ttmonitor.core.pairing.ConfirmPairingDialog
import com.eldalix.android.ttmonitor.core.purchases.BillingManager
import com.eldalix.android.ttmonitor.event.Events
import com.eldalix.android.ttmonitor.extensions.findFragmentManager
import com.eldalix.android.ttmonitor.platform.platform_classes.CrashlyticsHelper
import com.eldalix.android.ttmonitor.platform.service.BaseMonitorService
import com.eldalix.android.ttmonitor.service.DebugFeaturesService
import com.eldalix.android.ttmonitor.ui.debug_console.DebugConsoleTouchEventHandler
import com.eldalix.android.ttmonitor.ui.dialogs.ConnectionLostPopupDialogFragment
import com.eldalix.android.ttmonitor.ui.dialogs.RateAppThankYouPopupDialogFragment
import com.eldalix.android.ttmonitor.ui.purchase.ActivatePromoCodeDialogFragment
import com.eldalix.android.ttmonitor.ui.wizard.WizardMainFragment
import com.eldalix.ttm.backend.common.core.system.PlatformThreading
import com.eldalix.ttm.backend.common.deeplinks.DeepLinkHandler
import com.eldalix.ttm.backend.common.deeplinks.HotelTabletPairingDeepLink
import com.eldalix.ttm.backend.common.deeplinks.PremiumGiftOfferDeepLink
import com.eldalix.ttm.backend.common.deeplinks.PromoCodeDeepLink
import com.eldalix.ttm.backend.common.deeplinks.PromotionDeepLink
import com.eldalix.ttm.backend.common.tasks.applifestyle.AppSession
import com.eldalix.ttm.backend.common.tasks.applifestyle.XmppConnection
import com.eldalix.ttm.backend.common.tasks.cloudaccount.CloudAccount
import com.eldalix.ttm.backend.common.tasks.gifts.PremiumGiftFunctionality
import com.eldalix.ttm.backend.monitors.MonitorsAppState
import com.eldalix.ttm.backend.monitors.tasks.stations.parentstation.RestoreParentStation
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Subclasses are told apart with `is` checks against ParentStationActivity, BabyStationActivity
 * and MainActivity, which change the popup, redirect and deep-link rules.
 */
open class BaseConnectedFragmentActivity : BaseFragmentActivity(), AppSession.ConnectionStartCallback {

    companion object {
        /**
         * Set to true when a pairing request event arrives and back to false on pairing success.
         */
        @JvmField var pairingInProgress = false
        /**
         * While non-null, it is shown in the confirm dialog on every onResume. It is cleared on
         * pairing success.
         */
        @JvmField var pendingPairingRequest: Events.PairingRequest? = null
        /** While set, incoming pairing requests are rejected at once. */
        @JvmField var declinePairingRequests = false
    }

    /**
     * True between onSaveInstanceState and the next onStart or onResume. While it is true,
     * showConnectionLostDialog commits nothing.
     */
    var stateSaved: Boolean = false

    /**
     * Created in onCreate. It is used from onResume, bus events and onDestroy, which all come
     * after onCreate.
     */
    lateinit var mConfirmPairingDialog: ConfirmPairingDialog

    // #<editor-fold desc="Connection overlay popup">

    val connectionListener = object: AppSession.ConnectionStateListener {
        // Shows the popup only if the current screen allows it (see canShowConnectionLostDialog).
        override fun onDisconnected() {
            if (canShowConnectionLostDialog()) {
                showConnectionLostDialog()
            }
        }

        override fun onConnected() {
            dismissConnectionLostDialog()
        }

        // Sends the user to a fresh main activity in its not-connected state instead of showing
        // the popup.
        override fun onConnectionFailed() {

            // Restart the main activity in the not-connected state.
            val context = MyApp.getAppContext()
            val intent = Intent(context, MainActivity::class.java)
            intent.putExtra("showsNotConnected", true)
            // NEW_TASK is required because the start goes through the application context.
            // CLEAR_TASK finishes the activities already in the task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            context.startActivity(intent)

            // Clean up main wizard
            val wizardMainFragment = supportFragmentManager.findFragmentByTag("wizardMainFragment") as? WizardMainFragment ?: return
            // Reached only when a wizard dialog with that tag exists.
            wizardMainFragment.dismiss()
        }
       }

    /**
     * Moves onto the main thread because the popup is shown with fragment transactions. Otherwise
     * it matches onDisconnected.
     */
    final override fun onConnectionError(e: AppSession.ConnectionError?) {
        PlatformThreading.runOnMainThread {
            if (canShowConnectionLostDialog()) {
                showConnectionLostDialog()
            }
        }
    }

    final override fun onConnectionStarted() {
        // As onConnectionError: the session's connect reports off the main thread.
        PlatformThreading.runOnMainThread { dismissConnectionLostDialog() }
    }

    /**
     * Every activity other than ParentStationActivity always gets true. A parent station gets true
     * only on the two listed destinations, and false on any other or a null destination. If the
     * nav controller lookup throws, the exception is swallowed and the result falls through to
     * true.
     */
    fun canShowConnectionLostDialog(): Boolean {
        if (this is ParentStationActivity) {

            // In the parent station the overlay popup is shown only on these fragments:

            try {
                return when (findNavController(R.id.nav_host_fragment).currentDestination?.id) {
                    R.id.noStationFoundFragment,
                    R.id.PSSelectDeviceFragment -> true
                    else -> false
                }
            } catch (e: Exception) {}

        }
        return true
    }

    /**
     * Uses dismissAllowingStateLoss, so dismissing still works after the state has been saved.
     * Showing does not.
     */
    fun dismissConnectionLostDialog() {
        supportFragmentManager.run {
            // Flushes queued transactions so a popup whose show() was just committed is found by
            // its tag.
            supportFragmentManager.executePendingTransactions()
            // Dismiss connection lost dialog.
            val fragmentConnectionLost = supportFragmentManager.findFragmentByTag("fragment_tag_connection_lost") as ConnectionLostPopupDialogFragment?
            if (fragmentConnectionLost?.isAdded == true) {
                fragmentConnectionLost.dismissAllowingStateLoss()
            }
        }
    }

    fun showConnectionLostDialog() {
        // Flushes first so a queued show() is seen by findFragmentByTag and no second instance is
        // created.
        supportFragmentManager.executePendingTransactions()
        var fragmentConnectionLost = supportFragmentManager.findFragmentByTag("fragment_tag_connection_lost") as ConnectionLostPopupDialogFragment?
        if (fragmentConnectionLost == null) {
            fragmentConnectionLost = ConnectionLostPopupDialogFragment()
        }
        // show() commits a transaction, which is not allowed after onSaveInstanceState, so nothing
        // is shown while stateSaved is set; it is cleared again in onStart and onResume.
        if (!fragmentConnectionLost.isAdded && !stateSaved) {
            fragmentConnectionLost.show(supportFragmentManager, "fragment_tag_connection_lost")
        }
    }

    // #</editor-fold>

    fun removeAllFragments() {
        // Removes every fragment of the manager that findFragmentManager returns, then runs the
        // transaction at once. Nothing happens if that manager is null.
        findFragmentManager()?.let {
            val transaction = it.beginTransaction()
            it.fragments.forEach {
                transaction.remove(it)
            }
            transaction.commit()
            it.executePendingTransactions()
        }
    }

    /**
     * Returns true after starting MainActivity and finishing this one, otherwise false. Example: a
     * BabyStationActivity whose BabyStation is not active redirects even with the service running.
     * A parent station on PSSelectDeviceFragment is never in wrong mode, so it redirects only when
     * the service is stopped and no parent station is connected.
     */
    fun redirectToMainIfNeeded(): Boolean {
        val isPs = this is ParentStationActivity
        // Because of the && short-circuit, findNavController is called only in a parent station
        // activity.
        val isNotPairingPS = isPs && findNavController(R.id.nav_host_fragment).currentDestination?.id != R.id.PSSelectDeviceFragment
        val psOrBsInWrongMode =
            (isNotPairingPS && !Stations.ParentStation.isRunning() && !RestoreParentStation.hasConnectedParentStations())
                    || (this is BabyStationActivity && !Stations.BabyStation.isActive())
        // Connected parent stations keep a parent station activity alive even while the monitor
        // service is stopped.
        val callReceivedInNonPairingPs = isPs && RestoreParentStation.hasConnectedParentStations()

        if ((!BaseMonitorService.running && !callReceivedInNonPairingPs) || psOrBsInWrongMode) {

            // Clean up all home screen popup fragments
            supportFragmentManager?.let {
                val transaction = it.beginTransaction()
                // This pass keeps the NavHostFragment. The removeAllFragments call below then
                // removes whatever fragments its manager still holds.
                it.fragments.filter { it !is NavHostFragment }.forEach {
                    transaction.remove(it)
                }
                transaction.commit()
            }

            removeAllFragments()
            MainActivity.start(this)
            finish()
            return true
        }
        return false
    }

    /**
     * Returns true only when the link was acted on and consumed. A false return without consume()
     * leaves the link pending for a later call. This happens for a promo code while a pairing
     * prompt is due, and for a gift offer outside MainActivity.
     */
    fun handlePendingDeepLink(): Boolean {
        val pendingDeepLink = DeepLinkHandler.getInstance().pendingDeepLink
            ?: return false

        when (pendingDeepLink) {
            is PromoCodeDeepLink -> {
                // The link is not consumed, so it is tried again on a later call.
                if (MonitorsAppState.getInstance().shouldShowPairingPrompt()) return false

                ActivatePromoCodeDialogFragment
                    .newInstance(pendingDeepLink.promoCode)
                    .show(supportFragmentManager, "ActivatingCodeDialogFragment")
                pendingDeepLink.consume()

                return true
            }
            is PromotionDeepLink -> {
                val promotion = pendingDeepLink.promotion

                // A promotion link without a promotion is consumed and dropped.
                if (promotion == null) {
                    pendingDeepLink.consume()
                    return false
                }

                // Unlike a promo code, a promotion link is dropped rather than kept when a pairing
                // prompt is due.
                if (MonitorsAppState.getInstance().shouldShowPairingPrompt()) {
                    pendingDeepLink.consume()
                    return false
                }

                showWizardFragment({
                    it.showPromotion(promotion)
                }, true)
                pendingDeepLink.consume()

                return true
            }
            is PremiumGiftOfferDeepLink -> {
                // The link stays pending until MainActivity handles it with no pairing prompt due.
                if (MonitorsAppState.getInstance().shouldShowPairingPrompt() || this !is MainActivity) return false

                if (!PremiumGiftFunctionality.getInstance().isAvailable()) {
                    pendingDeepLink.consume()
                    return false
                }

                findNavController(R.id.nav_host_fragment).navigate(ActionOnlyNavDirections(R.id.action_global_sendGiftFragment))
                pendingDeepLink.consume()
                return true
            }
            is HotelTabletPairingDeepLink -> {
                // Handled with no pairing-prompt check, and it always brings the wizard to its
                // start screen.
                val pairingCode = pendingDeepLink.pairingCode
                showWizardFragment({
                    it.showHotelPairing(pairingCode)
                }, true)
                pendingDeepLink.consume()

                return true
            }
            else -> {}
        }

        // Reached only for link types that no branch handles. The link is reported and left
        // unconsumed.
        CrashlyticsHelper.recordException(IllegalArgumentException("Did not process unknown deep link: $pendingDeepLink"))
        return false
    }

    fun showHotelWizard() {
        showWizardFragment({
            it.showHotelWizard()
        }, true)
    }

    fun showWizardWelcome() {
        showWizardFragment({
            it.showWelcome()
        }, false)
    }

    /**
     * Alias of showWizardWelcome.
     */
    fun showIntro() = showWizardWelcome()

    fun showBetterspaceIntro() {
        showWizardFragment({
            it.showWelcomeBetterspace()
        }, false)
    }

    /**
     * Alias of showWizardPairing.
     */
    fun openAddDevice() = showWizardPairing()

    fun showWizardPairing() {
        showWizardFragment({
            it.showPairing()
        }, false)
    }

    /**
     * Only one wizard dialog exists, under the tag "wizardMainFragment". It is created
     * non-cancelable if absent. The content lambda always runs before anything else. If the dialog
     * is not added, it is then shown. If it is added and bringToFrontIfNotVisible is true, its
     * navigation is reset to the start screen. Otherwise only the lambda runs.
     */
    fun showWizardFragment(fittingContentToShow: (WizardMainFragment) -> Unit, bringToFrontIfNotVisible: Boolean) {
        (supportFragmentManager.findFragmentByTag("wizardMainFragment") as WizardMainFragment?
            ?: WizardMainFragment().also { it.isCancelable = false }).run {
            when {
                !this.isAdded -> {
                    fittingContentToShow(this)
                    this.show(supportFragmentManager, "wizardMainFragment")
                }
                bringToFrontIfNotVisible -> {
                    fittingContentToShow(this)
                    if (this.isAdded) {
                        val navController = this.getNavController()
                        // navigateUp runs only when clearBackStack returns true for the wizard
                        // graph.
                        if (navController.clearBackStack(R.id.nav_graph_wizard)) {
                            navController.navigateUp()
                        }
                        this.navigateToStartScreen()
                    }
                }
                else -> {
                    fittingContentToShow(this)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Created before the bus registration in onResume, so bus handlers always find it set.
        mConfirmPairingDialog = ConfirmPairingDialog(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        val pairingDialog = mConfirmPairingDialog
        // Dismisses a still-open confirm dialog when the activity is destroyed and drops its
        // current request.
        pairingDialog.dialog?.dismiss()
        pairingDialog.currentRequest = null
    }

    final override fun onPause() {
        // Unregisters before super, pairing with the registration in onResume.
        BusProvider.bus.unregister(this)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Fragment commits are allowed again after resume.
        stateSaved = false
        BusProvider.bus.register(this)
        if (!BaseMonitorService.running && this !is MainActivity) {
            // This activity is not finished here, unlike in redirectToMainIfNeeded.
            MainActivity.start(this)
        }

        pendingPairingRequest?.let {
            // A pairing request still pending is shown again each time any subclass resumes.
            mConfirmPairingDialog.show(it)
        }
    
        if (this !is MainActivity) {
            // MainActivity does not take this path on resume.
            handlePendingDeepLink()
        }
    }

    /**
     * Local broadcasts.
     */

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNewParingRequest(event: Events.PairingRequest) {
        // Marks pairing as in progress, then shows the request in the confirm dialog.
        pairingInProgress = true
        mConfirmPairingDialog.show(event)
    }

    /**
     * Clears all pairing state first. A hotel build then goes straight to main. Otherwise the
     * wizard shows, in priority order, the promotion, a trial offer (not logged in, cloud account
     * enabled, trial available), or the pairing-success screen. Example: a logged-in user with no
     * promotion just has any open wizard dismissed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPairingSuccessful(paringSuccessfulData: Events.PairingSuccessful) {
        val pairingDialog = mConfirmPairingDialog
        pendingPairingRequest = null
        pairingDialog.dialog?.dismiss()
        pairingDialog.currentRequest = null
        pairingInProgress = false

        // The hotel build goes straight back to the main screen
        if (BuildConfig.isHotelBuild) {
            finish()
            MainActivity.start(this)
            return
        }

        val isLoggedIn = paringSuccessfulData.isLoggedIn
        val showTrial = !isLoggedIn && CloudAccount.isEnabled() && BillingManager.instance.isTrialAvailable

        if (paringSuccessfulData.promotion != null) {
            showWizardFragment({
                it.showPromotion(paringSuccessfulData.promotion!!)
            }, true)
        } else if (showTrial) {
            showWizardFragment({
                // false means a wizard already on screen is not reset to its start screen.
                it.showTrialOffer()
            }, false)
        } else if (!isLoggedIn) {
            showWizardFragment({
                it.showPairingSuccessful(paringSuccessfulData)
            }, true)
        } else {
            val wizardMainFragment = supportFragmentManager.findFragmentByTag("wizardMainFragment") as WizardMainFragment?
            if (wizardMainFragment?.isAdded == true) {
                wizardMainFragment.dismiss()
            }
        }
    }

    /**
     * Saved instance state.
     */

    final override fun onSaveInstanceState(outState: Bundle) {
        outState.putString("WORKAROUND_FOR_BUG_19917_2_KEY", "WORKAROUND_FOR_BUG_19917_2_VALUE")
        // Tag state saved.
        stateSaved = true
        super.onSaveInstanceState(outState)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onShowRatingDialog(event: Events.ShowRateAppDialog) {
        // A new dialog is shown for every event, with no check for one already under that tag.
        RateAppThankYouPopupDialogFragment().show(supportFragmentManager, "RateAppThankYouDialogFragment")
    }

    final override fun dispatchTouchEvent(event: MotionEvent?): Boolean {
        // The debug console's multi-touch handler sees each touch first. When it returns true, the
        // event never reaches the views.
        if (DebugConsoleTouchEventHandler.handleMultiTouch(this, event))
            return true
        return super.dispatchTouchEvent(event)
    }

    override fun onStart() {
        super.onStart()
        stateSaved = false

        val appSession = AppSession.getInstance()
        val watchDog = appSession.xmppClient.xmppConnection.watchDog
        // The popup is shown only when the connection is DISCONNECTED and the watchdog is enabled.
        // Any other state dismisses it, so a popup left from before the stop does not linger.
        if (watchDog.xmppConnection.state == XmppConnection.XmppConnectionState.DISCONNECTED && watchDog.enabled) {
            if (canShowConnectionLostDialog()) {
                showConnectionLostDialog()
            }
        } else {
            dismissConnectionLostDialog()
        }

        // These registrations are undone in onStop, so only a started activity receives connection
        // callbacks.
        appSession.connectionStartCallbacks.add(this)
        appSession.connectionStateListeners.add(connectionListener)

        if (!DebugFeaturesService.started) {
            // Syncs the debug overlay service only while it is not already started.
            DebugFeaturesService.syncOverlayService(this)
        }
    }

    override fun onStop() {
        super.onStop()

        val appSession = AppSession.getInstance()
        // Removes both registrations that onStart added.
        appSession.connectionStateListeners.remove(connectionListener)
        appSession.connectionStartCallbacks.remove(this)
    }
}
