/*
 * Main hub screen: it waits for the shared AppSession to connect, then picks what the user sees
 * next. It may show the intro, resume a parent or baby station, show a battery-optimization or
 * no-devices dialog, open a pushed web page, or lay out the connected hub. onResume registers this
 * fragment with CloudAccount, AppSession and BillingManager and then either starts the connection
 * or calls refreshConnectionState directly; onPause removes those registrations. Connection and
 * account callbacks hop to the main thread and call refreshConnectionState. That method runs its
 * decision once, then holds off until connectionHandled is cleared. Two ConstraintSets switch the
 * layout between its connecting and connected forms.
 */
package com.eldalix.android.ttmonitor.ui.main

import android.app.ActivityManager
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.WindowManager
import android.widget.Button
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.core.widget.TextViewCompat
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.whenStateAtLeast
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavOptions
import androidx.transition.ChangeBounds
import androidx.transition.Transition
import androidx.transition.TransitionManager
import by.kirich1409.viewbindingdelegate.viewBinding
import com.android.billingclient.api.Purchase
import com.eldalix.android.ttmonitor.BuildConfig
import com.eldalix.android.ttmonitor.BusProvider
import com.eldalix.android.ttmonitor.CrashLogger
import com.eldalix.android.ttmonitor.MyApp
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.Stations
import com.eldalix.android.ttmonitor.activity.BaseConnectedFragmentActivity
import com.eldalix.android.ttmonitor.activity.ParentStationActivity
import com.eldalix.android.ttmonitor.core.ads.AdInterstitial
import com.eldalix.android.ttmonitor.core.ads.AdMobManager
import com.eldalix.android.ttmonitor.core.avatar_customization.LottieViewAvatarCustomizer
import com.eldalix.android.ttmonitor.core.purchases.BillingManager
import com.eldalix.android.ttmonitor.core.purchases.BillingManagerListener
import com.eldalix.android.ttmonitor.core.purchases.InAppPurchaseError
import com.eldalix.android.ttmonitor.core.purchases.PurchaseFlow
import com.eldalix.android.ttmonitor.databinding.MainFragmentBinding
import com.eldalix.android.ttmonitor.event.Events
import com.eldalix.android.ttmonitor.extensions.navigateSafely
import com.eldalix.android.ttmonitor.extensions.navigateTo
import com.eldalix.android.ttmonitor.extensions.setOnClickAction
import com.eldalix.android.ttmonitor.platform.platform_classes.core.Singletons
import com.eldalix.android.ttmonitor.platform.service.BaseMonitorService
import com.eldalix.android.ttmonitor.ui.base_fragment.BaseFragment
import com.eldalix.android.ttmonitor.ui.common.WebViewFragment
import com.eldalix.android.ttmonitor.ui.dialogs.CommonDialog
import com.eldalix.android.ttmonitor.ui.dialogs.WhatsNewDialogFragment
import com.eldalix.android.ttmonitor.ui.main.permission_flow.BSPermissionFlow
import com.eldalix.android.ttmonitor.ui.purchase.PremiumFragmentNavigator
import com.eldalix.android.ttmonitor.ui.purchase.PromotionFragment
import com.eldalix.android.ttmonitor.utils.AndroidUtils
import com.eldalix.android.ttmonitor.utils.UserFeedbackUtils
import com.eldalix.android.ttmonitor.view.actionmenu.BasicMenuItem
import com.eldalix.android.ttmonitor.view.actionmenu.MyDroppyMenuPopup
import com.eldalix.ttm.backend.common.core.analytics.AnalyticsEventLogger
import com.eldalix.ttm.backend.common.core.UserDefaults
import com.eldalix.ttm.backend.common.core.logging.CrashlyticsLogger
import com.eldalix.ttm.backend.common.core.system.PlatformThreading
import com.eldalix.ttm.backend.common.tasks.applifestyle.AppSession
import com.eldalix.ttm.backend.common.tasks.applifestyle.XmppConnection
import com.eldalix.ttm.backend.common.tasks.cloudaccount.CloudAccount
import com.eldalix.ttm.backend.common.tasks.cloudaccount.CloudAccountListener
import com.eldalix.ttm.backend.common.tasks.cloudaccount.CloudAccountType
import com.eldalix.ttm.backend.common.tasks.gifts.PremiumGiftFunctionality
import com.eldalix.ttm.backend.common.tasks.purchases.SubscriptionVerificationResult
import com.eldalix.ttm.backend.common.tasks.purchases.promotions.PromoCodePromotion
import com.eldalix.ttm.backend.common.tasks.purchases.promotions.Promotions
import com.eldalix.ttm.backend.common.whatsnew.AppVersion
import com.eldalix.ttm.backend.common.whatsnew.WhatsNewVersionStore
import com.eldalix.ttm.backend.monitors.AppStateListener
import com.eldalix.ttm.backend.monitors.MonitorsAppState
import com.eldalix.ttm.backend.monitors.PersistentAppState
import com.eldalix.ttm.backend.monitors.configuration.MonitorsConfiguration
import com.eldalix.ttm.backend.monitors.tasks.avatars.PreferredAvatarProperties
import com.eldalix.ttm.backend.monitors.tasks.promo.VariousConditions
import com.eldalix.ttm.backend.monitors.tasks.stations.babystation.AfterCrashRestorer
import com.eldalix.ttm.backend.monitors.tasks.stations.parentstation.RestoreParentStation
import com.eldalix.ttm.backend.monitors.utils.RatingHelper
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import pb.PbAppState

/**
 * Many of the listener callbacks below are empty; only those with bodies affect the screen.
 */
class MainFragment : BaseFragment(R.layout.main_fragment), CloudAccountListener,
    BillingManagerListener, PurchaseFlow.FinishPurchaseFlowListener, AppSession.ConnectionStartCallback,
    BSPermissionFlow.Listener {
    private val binding: MainFragmentBinding by viewBinding()
    /**
     * Once true, refreshConnectionState returns early. A reset request, a disconnected or
     * connecting session in onResume, connected parent stations, onViewCreated and cancelling the
     * battery dialog clear it again. Only the immediate branch of showGuiConnectedState and the
     * isBetterspace baby-station branch set it.
     */
    private var connectionHandled = false
    /**
     * Set by the billing callback and kept across recreation through onSaveInstanceState. It is
     * cleared only once the purchase flow dialog has been shown.
     */
    private var hasUnfinishedPurchase = false
    /**
     * Cloned in onViewCreated from main_fragment; it holds the hub layout shown after connecting.
     */
    private val connectedConstraints = ConstraintSet()
    /**
     * Cloned from main_fragment_connecting; applied while the session is not yet connected.
     */
    private val connectingConstraints = ConstraintSet()
    /**
     * The last popup opened from the navigation icon, kept so that onStop can dismiss it.
     */
    private var droppyMenuPopup: MyDroppyMenuPopup? = null
    /**
     * Computed on each onResume. refreshConnectionState consumes it once by showing the battery
     * dialog.
     */
    private var batteryOptimizationPending = false
    private var babyStationStarting = false
    /**
     * Built only in onResume when isBibino is set, and stopped in onPause under the same flag, so
     * the lateinit is never read uninitialized.
     */
    private lateinit var avatarCustomizer: LottieViewAvatarCustomizer
    private val monitorsAppState: MonitorsAppState = MonitorsAppState.getInstance()
    /**
     * Only onConnectionReady acts. It is registered in onResume and removed in onPause, so it
     * fires only while the fragment is resumed.
     */
    private val connectionStateListener: AppSession.ConnectionStateListener =
        object : AppSession.ConnectionStateListener {
            override fun onConnecting() {}
            override fun onConnectionReady() {
                refreshConnectionState()
            }
            override fun onDisconnected() {}
        }

    /**
     * Tablets may rotate; phones are locked to portrait.
     */
    override fun isPortraitOnly(): Boolean {
        return !AndroidUtils.isTablet()
    }

    override fun onError(e: Exception) {}
    override fun onPurchasesChecked() {}
    override fun onPurchaseCompleted() {}
    override fun onPurchaseCancelled() {}
    override fun onPurchaseError(e: InAppPurchaseError) {}
    override fun onPurchaseFlowStarted() {}
    override fun onProductsRefreshed() {}
    override fun onRestoreFailed() {}
    override fun onPurchasesRestored() {}
    override fun onPurchasesRestoredCheck() {}
    override fun onConnectionStarting() {}
    override fun onPermissionsDenied() {}
    override fun onBillingReady(isReady: Boolean) {}
    /**
     * While this is true, refreshConnectionState processes unfinished purchases instead of the
     * later branches.
     */
    override fun onUnfinishedPurchaseChecked(hasUnfinishedPurchase: Boolean) {
        this.hasUnfinishedPurchase = hasUnfinishedPurchase
    }

    /**
     * An error re-runs the same decision as success, on the main thread, because
     * refreshConnectionState touches views.
     */
    override fun onConnectionError(error: AppSession.ConnectionError) {
        PlatformThreading.runOnMainThread(Runnable { refreshConnectionState() })
    }

    /** The session's first connect succeeded (it may arrive off the main thread): the hub shows the connected state. */
    override fun onConnectionStarted() {
        PlatformThreading.runOnMainThread(Runnable { refreshConnectionState() })
    }

    /**
     * Acts only if an unfinished purchase was reported. If the fragment is not added, the flag
     * stays set and the dialog is not shown.
     */
    override fun onSubscriptionVerified(purchase: Purchase, result: SubscriptionVerificationResult) {
        if (hasUnfinishedPurchase) {
            applyConstraints(connectedConstraints, true)
            if (isAdded) {
                hasUnfinishedPurchase = false
                val purchaseData = PurchaseFlow.PurchaseData(purchase, result, false, false)
                PurchaseFlow.newInstance(purchaseData).show(childFragmentManager, "PurchaseFlow")
            }
        }
    }

    /**
     * Synchronized because it is reached from onResume, dialog callbacks and posted runnables.
     * Order of checks: an active parent station, a starting baby station, a reset request, then
     * connectionHandled, and only then the branch that picks the screen.
     */
    @Synchronized
    fun refreshConnectionState() {
        // A running parent station takes precedence over everything else; navigateToParentStation
        // also finishes this activity.
        if (ParentStationActivity.isStationActive()) {
            navigateToParentStation(true)
            return
        }
        // Ignored while onPermissionsGranted is starting a baby station, so the screen isn't
        // rearranged mid-start.
        if (babyStationStarting) return
        // A reset request drops the saved screen and forces the decision below to run again even
        // if it already ran.
        val resetRequested = (activity as BaseConnectedFragmentActivity).hasResetRequest()
        if (resetRequested) {
            PersistentAppState.getInstance().resetSelectedScreen()
            connectionHandled = false
        }
        if (connectionHandled) return
        // isBetterspace builds have no hub choice: either the pairing intro shows over the
        // connected layout, or the baby station opens and the hub view is hidden.
        if (BuildConfig.isBetterspace) {
            if (monitorsAppState.shouldShowPairingPrompt()) {
                (activity as BaseConnectedFragmentActivity).showBetterspaceIntro()
                showGuiConnectedState(true)
            } else {
                connectionHandled = true
                runWithMonitoringPreconditions { openBabyStation() }
                view?.visibility = View.GONE
            }
            return
        }
        // Only the intro and unfinished-purchase branches keep the 500 ms delayed reveal. The
        // others set delayed to resetRequested, so a normal pass with no reset reveals the hub at
        // once and marks the connection handled.
        var delayed = true
        var webViewShown = false
        // Read from the launching intent; it selects the pushed web page branch below.
        val firebaseCategory: String? = activity?.intent?.getStringExtra("firebaseCategory")
        // A reset request suppresses the pairing intro.
        if (monitorsAppState.shouldShowPairingPrompt() && !resetRequested) {
            (activity as BaseConnectedFragmentActivity).showIntro()
        } else if (hasUnfinishedPurchase) {
            BillingManager.processUnfinishedPurchases()
        } else if (batteryOptimizationPending) {
            batteryOptimizationPending = false
            // "Adjust settings" opens the battery FAQ. Cancel clears connectionHandled and runs
            // again; batteryOptimizationPending is already false by then, so that second pass
            // falls through to the later branches.
            CommonDialog.showDialog(
                requireActivity(),
                getString(R.string.battery_optim_dialog_title),
                getString(R.string.battery_optim_dialog_text),
                getString(R.string.button_adjust_settings),
                getString(R.string.button_cancel),
                { navigateTo(R.id.faqBatteryOptimizationFragment) },
                {
                    connectionHandled = false
                    refreshConnectionState()
                },
                R.drawable.ic_dialog_warning_circled,
                false
            )
            delayed = resetRequested
        } else if (firebaseCategory.equals("url", ignoreCase = false)) {
            val redirectUrl: String? = activity?.intent?.getStringExtra("redirectUrl")
            if (!redirectUrl.isNullOrBlank()) {
                WebViewFragment.newInstance(redirectUrl).show(childFragmentManager, null)
                // The extra is cleared so a later refresh does not reopen the same page.
                activity?.intent?.putExtra("redirectUrl", null as String?)
                webViewShown = true
            }
            delayed = resetRequested
        } else {
            // Connected parent stations are restored without an enter animation, unless a restore
            // is already in progress.
            if (RestoreParentStation.hasConnectedParentStations() && !Stations.ParentStation.restoreInProgress) {
                navigateToParentStation(false)
                return
            }
            if (Stations.ParentStation.shouldResume()) {
                navigateToParentStation(true)
                return
            }
            // A null state counts as MAIN_SCREEN, because the elvis binds tighter than !=. Only a
            // saved baby or parent station screen enters this block.
            if (PersistentAppState.getInstance().state?.selectedScreen ?: PbAppState.State.Screen.MAIN_SCREEN != PbAppState.State.Screen.MAIN_SCREEN) {
                // With no paired devices the saved screen is dropped. The checks below read the
                // state again.
                if (AppSession.getInstance().xmppClient.roster.devices.size == 0) {
                    PersistentAppState.getInstance().resetSelectedScreen()
                }
                val versionStore = WhatsNewVersionStore.getInstance()
                val currentVersion = AppVersion.parse(MyApp.versionName)
                val storedVersion = versionStore.userDefaults.getString("WhatsNewVersion")
                // What's New is pending when no version is stored or the stored one parses
                // differently from the current version name. In that case, unless a crash restore
                // is pending, the saved screen is dropped so the hub and its dialog show instead.
                val whatsNewPending = storedVersion == null || currentVersion != AppVersion.parse(storedVersion)
                val restoringAfterCrash = AfterCrashRestorer.getRestoreData() != null
                if (whatsNewPending && !restoringAfterCrash) {
                    PersistentAppState.getInstance().resetSelectedScreen()
                } else {
                    // The count CrashLogger keeps under the current time slot must exceed 3. For
                    // example, 4 drops the saved screen and 3 does not.
                    if (CrashLogger.prefs.getInt(CrashLogger.currentTimeSlot(), 0) > 3) {
                        PersistentAppState.getInstance().resetSelectedScreen()
                    }
                    // The hub is revealed immediately, then the baby station is opened through the
                    // no-devices check.
                    if (PersistentAppState.getInstance().state.selectedScreen == PbAppState.State.Screen.BABY_STATION) {
                        showGuiConnectedState(false)
                        runWithMonitoringPreconditions { openBabyStation() }
                        return
                    }
                    if (PersistentAppState.getInstance().state.selectedScreen == PbAppState.State.Screen.PARENT_STATION) {
                        runWithMonitoringPreconditions { openParentStation() }
                        return
                    }
                }
            }
            delayed = resetRequested
        }
        // The shared tail for every branch that did not return: reveal the hub, start billing,
        // dismiss leftover station instances and clear the bus.
        showGuiConnectedState(delayed)
        BillingManager.startConnection(requireActivity())
        Singletons.logger.log("[MyApp] cleanUpStations")
        Stations.BabyStation.dismiss()
        Stations.ParentStation.dismiss()
        BusProvider.clear()
        // The same version test as above decides whether to show What's New. It is skipped on a
        // pass that just opened a web page, so the two never stack.
        if (!webViewShown) {
            val versionStore = WhatsNewVersionStore.getInstance()
            val currentVersion = AppVersion.parse(MyApp.versionName)
            val storedVersion = versionStore.userDefaults.getString("WhatsNewVersion")
            if (storedVersion == null || currentVersion != AppVersion.parse(storedVersion)) {
                WhatsNewDialogFragment().show(childFragmentManager, "WhatsNewDialogFragment")
            }
        }
        // The card's visibility follows RatingHelper on each decision pass.
        binding.ratingCard.revealOrHide(RatingHelper.getInstance().shouldRequestReview())
    }

    /**
     * An answer on the rating card is the user's feedback interaction (the rating card then shows
     * only as RatingHelper allows after one); a like shows the store rating dialog.
     */
    private fun answerRatingCard(answer: () -> Unit) {
        // These two stored values mark the feedback interaction before the card hides and the
        // chosen answer runs.
        val userDefaults = UserDefaults.getInstance()
        userDefaults.setBoolean("user_made_feedback_interaction", true)
        userDefaults.storeValue("store_rating_dialog_displayed_time", System.currentTimeMillis().toString(), false)
        binding.ratingCard.revealOrHide(false)
        answer()
    }

    /**
     * Reuses a BSPermissionFlow already attached under that tag; a missing fragment, or one of
     * another type, gets a new flow. The opposite button is locked for 500 ms, and the flow is
     * shown after a 10 ms post.
     */
    private fun openBabyStation() {
        val existingFlow = childFragmentManager.findFragmentByTag("BSPermissionFlow")
        val flow =
            (if (existingFlow != null && existingFlow is BSPermissionFlow) existingFlow else null)
                ?: BSPermissionFlow()
        disableButtonTemporarily(binding.btnParentStation)
        Handler().postDelayed({ flow.show(this@MainFragment) }, 10)
    }

    private fun openParentStation() {
        disableButtonTemporarily(binding.btnBabyStation)
        navigateToParentStation(true)
    }

    /**
     * With animate false, the enter animation is set to 0. In both cases the hosting activity
     * finishes, so returning does not land on this hub.
     */
    private fun navigateToParentStation(animate: Boolean) {
        if (!animate) {
            val action = ActionOnlyNavDirections(R.id.action_mainFragment_to_parentStationActivity)
            navigateSafely(
                action, NavOptions.Builder()
                    .setEnterAnim(0)
                    .build()
            )
        } else {
            val action = ActionOnlyNavDirections(R.id.action_mainFragment_to_parentStationActivity)
            navigateSafely(action, null)
        }
        requireActivity().finish()
    }

    /**
     * The delayed path waits 500 ms, applies the layout without animation only once the lifecycle
     * is at least RESUMED, and leaves connectionHandled unchanged. The immediate path animates and
     * marks the connection handled.
     */
    private fun showGuiConnectedState(delayed: Boolean) {
        if (delayed) {
            lifecycleScope.launch {
                // lifecycleScope cancels this coroutine when the lifecycle is destroyed, so a
                // fragment torn down during the wait is never touched.
                delay(500)
                lifecycle.whenStateAtLeast(Lifecycle.State.RESUMED) {
                    applyConstraints(connectedConstraints, false)
                    updateToolbar()
                    updatePremiumButton()
                }
            }
        } else {
            applyConstraints(connectedConstraints, true)
            updateToolbar()
            updatePremiumButton()
            connectionHandled = true
        }
    }

    /**
     * After a finished monitoring session, until the activity log has been opened, the toolbar
     * menu is removed and a dedicated log button is shown. Otherwise the menu is inflated, and any
     * of its items opens the log.
     */
    private fun updateToolbar() {
        if (monitorsAppState.userDefaults.getBooleanOrDefault("user_did_finish_monitoring", false) &&
            !monitorsAppState.userDefaults.getBooleanOrDefault("user_did_open_activity_log", false)
        ) {
            binding.myToolbar.menu.clear()
            binding.btnActivityLog.visibility = View.VISIBLE
        } else {
            binding.myToolbar.menu.clear()
            val toolbar = binding.myToolbar
            toolbar.inflateMenu(R.menu.menu_main_fragment)
            toolbar.setOnMenuItemClickListener {
                openActivityLog()
                true
            }
            binding.btnActivityLog.visibility = View.GONE
        }
    }

    /**
     * Picks one of five states. A non-premium account with an active promotion shows only the
     * holiday gift button. Premium shows the gift button if gifting is available and the remote
     * flag is on (default true), otherwise nothing. PREMIUM_SMALL shows rewards. Any other account
     * type, including null, shows the upgrade button.
     */
    private fun updatePremiumButton() {
        val t = CloudAccount.getCurrentAccount()?.accountType
        if (t != CloudAccountType.PREMIUM && Promotions.getInstance().getActivePromotion() != null) {
            binding.btnUpgrade.visibility = View.INVISIBLE
            binding.btnHolidayGift.visibility = View.VISIBLE
            binding.btnHolidayGift.isClickable = true
            return
        }
        if (t == CloudAccountType.PREMIUM) {
            val functionality = PremiumGiftFunctionality.getInstance()
            if (functionality.isAvailable() &&
                functionality.remoteConfig.getValues().getBoolean("main_screen_premium_gift_button_enabled", true)
            ) {
                TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(binding.btnUpgrade, R.drawable.ic_gift_small, 0, 0, 0)
                binding.btnUpgrade.text = getString(R.string.button_gift_premium)
                binding.btnUpgrade.visibility = View.VISIBLE
            } else {
                binding.btnUpgrade.visibility = View.GONE
            }
            binding.btnHolidayGift.visibility = View.GONE
            return
        } else if (t == CloudAccountType.PREMIUM_SMALL) {
            TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(binding.btnUpgrade, R.drawable.ic_my_account_premium_star, 0, 0, 0)
            binding.btnUpgrade.text = getString(R.string.button_get_more_rewards)
            binding.btnUpgrade.visibility = View.VISIBLE
        } else {
            TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(binding.btnUpgrade, R.drawable.ic_my_account_premium_star, 0, 0, 0)
            binding.btnUpgrade.text = getString(R.string.button_upgrade_to_premium)
            binding.btnUpgrade.visibility = View.VISIBLE
        }
        binding.btnHolidayGift.visibility = View.GONE
    }

    /**
     * The ConstraintSet is applied to mainLayout. The ChangeBounds transition with a
     * fast-out-slow-in curve is started only when animate is true; otherwise the views jump
     * straight to their new positions.
     */
    private fun applyConstraints(
        constraints: ConstraintSet,
        animate: Boolean
    ) {
        val transition: Transition = ChangeBounds()
        constraints.applyTo(binding.mainLayout)
        transition.interpolator = FastOutSlowInInterpolator()
        if (animate) {
            TransitionManager.beginDelayedTransition(binding.mainLayout, transition)
        }
    }

    /**
     * Undoes every registration made in onResume. babyStationStarting is cleared so the next
     * onPermissionsGranted after returning can start a station again.
     */
    override fun onPause() {
        super.onPause()
        CloudAccount.listeners.remove(this)
        AppSession.getInstance().connectionStateListeners.remove(connectionStateListener)
        AppSession.getInstance().connectionStartCallbacks.remove(this)
        babyStationStarting = false
        // Same flag as in onResume, where avatarCustomizer is built.
        if (BuildConfig.isBibino) {
            avatarCustomizer.stop()
        }
        BillingManager.removeListener(this)
    }

    /**
     * babyStationStarting guards against a second start until onPause or the retry clears it. A stale baby
     * station instance is dismissed first. The start is then retried after 500 ms through the
     * permission flow, with both buttons disabled meanwhile.
     */
    override fun onPermissionsGranted() {
        if (babyStationStarting) {
            return
        }
        babyStationStarting = true
        if (Stations.BabyStation.hasInstance()) {
            CrashlyticsLogger.log("We are starting baby station, but old instance is here.")
            try {
                Stations.BabyStation.dismiss()
            } catch (e: Exception) {
                CrashlyticsLogger.log("Cannot dismiss baby station, $e")
                CrashlyticsLogger.recordException(e)
            }
            disableButtonTemporarily(binding.btnParentStation)
            disableButtonTemporarily(binding.btnBabyStation)
            // After 500 ms the guard is lifted and the permission flow is opened again. On that
            // pass, hasInstance decides between another retry and the navigation below.
            Handler(Looper.getMainLooper()).postDelayed({
                babyStationStarting = false
                openBabyStation()
            }, 500)
        } else {
            // No stale instance: navigate to the baby station activity and notify Stations that it
            // is starting.
            val action = ActionOnlyNavDirections(R.id.action_mainFragment_to_babyStationActivity)
            navigateSafely(action, null)
            Stations.BabyStation.notifyStarting()
        }
    }

    /**
     * Can arrive off the main thread, so only the button update is posted there. A purchase sync
     * is requested while an account exists and its purchases are not yet synced.
     */
    override fun onCloudAccountUpdated() {
        PlatformThreading.runOnMainThread(Runnable { updatePremiumButton() })
        if (CloudAccount.getCurrentAccount() != null && !CloudAccount.isPurchaseSynced()) {
            BillingManager.syncPurchases()
        }
    }

    override fun onResume() {
        val settings = MyApp.getSettings()
        // A missing preference counts as a normal close. So the dialog is pending only when the
        // last service run did not close normally and the service is not running now.
        batteryOptimizationPending =
            !settings.preferences.getBoolean("close_app_service_normally", true) && !BaseMonitorService.isRunning
        super.onResume()
        BillingManager.addListener(this)
        if (BuildConfig.isBibino) {
            val avatarProperties = PreferredAvatarProperties()
            // The logo animation is loaded only when none is set yet, so repeated resumes don't
            // reload it.
            if (binding.imgLogo.composition == null) {
                binding.imgLogo.setAnimation(getString(R.string.anim_file_main_logo))
            }
            val builder = LottieViewAvatarCustomizer.Builder()
            builder.setAnimationView(binding.imgLogo)
            builder.appearance = avatarProperties.preferredDressedBabyAvatar
            builder.autoPlay = true
            avatarCustomizer = builder.build()
        } else {
            binding.imgLogo.setImageResource(R.drawable.ic_starting_logo)
        }
        // Connected parent stations force the decision to run again, so refreshConnectionState can
        // navigate to them.
        if (RestoreParentStation.hasConnectedParentStations()) {
            connectionHandled = false
        }
        CloudAccount.listeners.add(this)
        val session = AppSession.getInstance()
        session.connectionStateListeners.add(connectionStateListener)
        session.connectionStartCallbacks.add(this)
        // There are three cases. When DISCONNECTED, the connection may be started and the
        // connecting layout shown. When connected, the decision runs now. In any other state, the
        // connecting layout shows, and a later connection callback triggers the decision.
        val connectionState = session.connectionState
        if (connectionState == XmppConnection.XmppConnectionState.DISCONNECTED) {
            connectionHandled = false
            // Connects only when no first connection is running and the client itself is
            // disconnected, and not while a parent station instance is running.
            if (!session.initialConnectionInProgress &&
                session.xmppClient.xmppConnection.state == XmppConnection.XmppConnectionState.DISCONNECTED
            ) {
                if (!Stations.ParentStation.hasInstance() || !Stations.ParentStation.isRunning()) {
                    // Only on API 28, the first running process is checked. A larger importance
                    // value means less important, so when the app is not foreground,
                    // refreshConnectionState is posted after 100 ms instead of connecting. When
                    // the list is null, nothing is started.
                    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.P) {
                        val manager = MyApp.getContext()
                            .getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                        val runningProcesses = manager.runningAppProcesses
                        if (runningProcesses != null) {
                            if (runningProcesses[0].importance > ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                                binding.mainLayout.postDelayed({ refreshConnectionState() }, 100)
                            } else {
                                connectSession()
                            }
                        }
                    } else {
                        connectSession()
                    }
                }
            }
            connectionHandled = false
            applyConstraints(connectingConstraints, true)
        } else if (session.isConnected()) {
            refreshConnectionState()
        } else {
            connectionHandled = false
            applyConstraints(connectingConstraints, true)
        }
    }

    /**
     * With zero paired devices, a dialog offers pairing; its cancel button re-runs
     * refreshConnectionState. Otherwise onAllowed runs at once.
     */
    private fun runWithMonitoringPreconditions(onAllowed: () -> Unit) {
        if (AppSession.getInstance().xmppClient.roster.devices.size == 0) {
            CommonDialog.showDialog(
                requireActivity(),
                getString(R.string.no_paired_devices_dialog_title),
                getString(R.string.no_paired_devices_dialog_message),
                getString(R.string.pair_new_device_button),
                getString(
                    R.string.button_cancel
                ),
                { (activity as BaseConnectedFragmentActivity).openAddDevice() },
                { refreshConnectionState() },
                R.drawable.ic_dialog_warning_circled
            )
        } else {
            onAllowed()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Restored in onViewCreated so that a pending purchase survives recreation.
        outState.putBoolean("has_unfinished_purchase", hasUnfinishedPurchase)
    }

    override fun onStop() {
        super.onStop()
        // The popup is dismissed here because it is anchored to this fragment's toolbar.
        if (droppyMenuPopup != null) {
            droppyMenuPopup!!.dismiss()
            droppyMenuPopup = null
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        connectionHandled = false
        hasUnfinishedPurchase =
            savedInstanceState != null && savedInstanceState.getBoolean("has_unfinished_purchase", false)
        // The connected set mirrors the fragment's own layout, so applying it restores the hub
        // arrangement.
        connectedConstraints.clone(context, R.layout.main_fragment)
        connectingConstraints.clone(context, R.layout.main_fragment_connecting)
        requireActivity().window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        val iconToSet = ContextCompat.getDrawable(
            requireContext(),
            R.drawable.ic_menu_default
        )
        // The drawable may be null; only a loaded icon is tinted.
        if (iconToSet != null) iconToSet.setTint(
            ContextCompat.getColor(
                requireContext(),
                R.color.icon_tint
            )
        )
        binding.myToolbar.navigationIcon = iconToSet
        binding.myToolbar.setNavigationContentDescription(getString(R.string.menu_title))
        binding.myToolbar.setNavigationOnClickListener { showPopupMenu(it) }
        // Both station buttons go through the paired-device check before opening.
        binding.btnBabyStation.setOnClickAction {
            runWithMonitoringPreconditions { openBabyStation() }
        }
        binding.btnParentStation.setOnClickAction {
            runWithMonitoringPreconditions { openParentStation() }
        }
        // The branches match the labels set by updatePremiumButton. Premium with gifting available
        // sends a gift, PREMIUM_SMALL opens rewards, and anything else opens the premium screen
        // logged with source "main".
        binding.btnUpgrade.setOnClickAction {
            if (CloudAccount.isCurrentPremium() && PremiumGiftFunctionality.getInstance().isAvailable()) {
                navigateSafely(
                    ActionOnlyNavDirections(R.id.action_mainFragment_to_sendGiftFragment),
                    null
                )
            } else if (CloudAccount.getCurrentAccount()?.accountType == CloudAccountType.PREMIUM_SMALL) {
                navigateTo(R.id.action_global_rewardsOverviewFragment)
            } else {
                PremiumFragmentNavigator.open(this, null)
                val logger = AnalyticsEventLogger.getInstance()
                logger.logPremiumOpened("main")
            }
        }
        binding.btnActivityLog.setOnClickAction { openActivityLog() }
        MonitorsConfiguration.getInstance()
        // The feedback button is always hidden in the connected layout.
        connectedConstraints.setVisibility(R.id.btnFeedback, View.GONE)
        // The rating card shows and hides itself; the hub's constraints leave its visibility alone.
        connectedConstraints.setVisibilityMode(R.id.ratingCard, ConstraintSet.VISIBILITY_MODE_IGNORE)
        binding.ratingCard.setOnClickLike { answerRatingCard { BusProvider.post(Events.ShowRateAppDialog()) } }
        binding.ratingCard.setOnClickDislike { answerRatingCard {} }
        binding.ratingCard.setOnClickContactUs {
            answerRatingCard { UserFeedbackUtils.sendFeedbackEmail(requireContext(), getString(R.string.feedback_email_subject)) }
        }
        binding.btnHolidayGift.setOnClickAction {
            // The button is made visible only in the branch of updatePremiumButton where
            // getActivePromotion() was non-null.
            val promotion: PromoCodePromotion = Promotions.getInstance().getActivePromotion()!!
            val arguments = Bundle()
            arguments.putSerializable("promo", promotion)
            val promotionFragment = PromotionFragment()
            promotionFragment.arguments = arguments
            promotionFragment.show(childFragmentManager, "FreeOfferViaPromoCodeFr")
        }
    }

    /**
     * Maps the popup's item ids 1 to 5 to premium, add device, settings, help and send gift; other
     * ids do nothing. The popup is stored so that onStop can dismiss it.
     */
    private fun showPopupMenu(anchor: View) {
        val popup = MyDroppyMenuPopup(requireContext(), anchor) { itemId: Int, _: BasicMenuItem ->
            when (itemId) {
                1 -> {
                    PremiumFragmentNavigator.open(this, null)
                    AnalyticsEventLogger.getInstance().logPremiumOpened("main_menu")
                }
                2 -> {
                    (activity as BaseConnectedFragmentActivity).openAddDevice()
                    AnalyticsEventLogger.getInstance().logEvent("main_menu_add_device")
                }
                3 -> navigateSafely(
                    ActionOnlyNavDirections(R.id.action_mainFragment_to_mainSettingsFragment),
                    null
                )
                4 -> {
                    navigateSafely(
                        ActionOnlyNavDirections(R.id.action_mainFragment_to_faqTopicsListFragment),
                        null
                    )
                    AnalyticsEventLogger.getInstance().logEvent("main_menu_help")
                }
                5 -> navigateSafely(
                    ActionOnlyNavDirections(R.id.action_mainFragment_to_sendGiftFragment),
                    null
                )
            }
        }
        droppyMenuPopup = popup
        popup.show()
    }

    /**
     * The first opening sets the flag and notifies app state listeners. updateToolbar reads that
     * flag, so the dedicated log button goes away on the next hub reveal.
     */
    fun openActivityLog() {
        navigateSafely(
            ActionOnlyNavDirections(R.id.action_mainFragment_to_activityLogDetailFragment),
            null
        )
        val logger = AnalyticsEventLogger.getInstance()
        logger.logEvent("main_activity_log")
        val state = monitorsAppState
        if (!state.userDefaults.getBooleanOrDefault("user_did_open_activity_log", false)) {
            state.userDefaults.setBoolean("user_did_open_activity_log", true)
            state.listeners.notifyListeners(AppStateListener::onStateChanged, false)
        }
    }

    /**
     * An account change re-runs the decision only while connected; otherwise the next connection
     * callback does it.
     */
    override fun onAccountChanged() {
        val session = AppSession.getInstance()
        if (session.isConnected()) {
            PlatformThreading.runOnMainThread(Runnable { refreshConnectionState() })
        }
    }

    /**
     * Only results tagged "PremiumDialogFragment" are handled, and only the primary button acts.
     * It opens the premium screen logged with source "monitoring_ended".
     */
    override fun onDialogResult(
        requestKey: Int,
        result: String
    ) {
        if (result != "PremiumDialogFragment") {
            return
        }
        if (requestKey == R.id.dialogPrimaryButton) {
            PremiumFragmentNavigator.open(this, null)
            val logger = AnalyticsEventLogger.getInstance()
            logger.logPremiumOpened("monitoring_ended")
        }
    }

    companion object {
        /**
         * Blocks clicks for 500 ms through the button's own message queue; the lambda restores
         * clickability and returns Unit for postDelayed.
         */
        private fun disableButtonTemporarily(button: Button) {
            button.isClickable = false
            val onButtonFinish = {
                button.isClickable = true
                Unit
            }
            button.postDelayed({ onButtonFinish() }, 500)
        }

        /**
         * Non-premium accounts refresh purchases first. The connection itself starts only when no
         * first connection is running and the client is disconnected, the same check onResume
         * makes, repeated here. An interstitial is preloaded only when ads are allowed.
         */
        private fun connectSession() {
            if (!CloudAccount.isCurrentPremium()) {
                BillingManager.refreshPurchases()
            }
            val session = AppSession.getInstance()
            if (!session.initialConnectionInProgress &&
                session.xmppClient.xmppConnection.state == XmppConnection.XmppConnectionState.DISCONNECTED
            ) {
                AppSession.getInstance().connectWithoutCallback()
                if (VariousConditions.areAdsAllowed()) {
                    AdMobManager.preload(AdInterstitial.BeforeMonitoring)
                }
            }
        }
    }
}
