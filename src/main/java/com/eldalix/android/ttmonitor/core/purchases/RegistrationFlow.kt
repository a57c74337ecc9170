/*
 * A full-screen, non-cancelable dialog fragment that hosts a registration navigation graph and
 * reports the outcome to its parent fragment. The start screen is stored in the arguments as an
 * enum ordinal by newInstance, or chosen by a subclass overriding getStartScreen. In onStart the
 * parent must implement FinishRegistrationListener, and the start screen is shown once. The
 * started flag is saved in the instance state, so a recreated dialog does not navigate again. A
 * back press pops the inner back stack, and at the start destination it ends the flow. Each finish
 * dismisses the dialog and then tells the parent.
 */
package com.eldalix.android.ttmonitor.core.purchases

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import com.eldalix.android.ttmonitor.NavGraphRegistrationDirections
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.extensions.addBackPressedAction
import com.eldalix.android.ttmonitor.extensions.adjustWindow
import com.eldalix.android.ttmonitor.ui.base_fragment.BaseDialogFragment
import com.eldalix.ttm.backend.common.tasks.cloudaccount.CloudAccount

open class RegistrationFlow : BaseDialogFragment() {

    final override fun isNightLight(): Boolean {
        return true
    }

    /**
     * The NavHostFragment is looked up on every access. Before the layout is inflated, the lookup
     * returns null and the cast throws.
     */
    val navController: NavController
        get() {
            val navHostFragment =
                childFragmentManager.findFragmentById(R.id.nav_host_registration) as NavHostFragment
            return navHostFragment.navController
        }

    interface StartScreen {
        fun getDestinationId(): Int
    }

    /**
     * newInstance stores the ordinal of these constants in the arguments, so reordering them
     * changes which screen existing arguments open.
     */
    enum class RegistrationStartScreen : StartScreen {
        SETUP_ACCOUNT,
        SIGN_UP,
        LOG_IN;

        override fun getDestinationId(): Int {
            return when (this) {
                SETUP_ACCOUNT -> R.id.wizardSetupAccountInfoFragment
                SIGN_UP -> R.id.wizardCreateFamilyAccountFragment
                LOG_IN -> R.id.wizardLoginWithFamilyAccountFragment
            }
        }
    }

    interface FinishRegistrationListener {
        fun onRegistrationFinished()
        fun onRegistrationCancelled()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setStyle(STYLE_NO_FRAME, R.style.MyMaterialTheme)

        // Restoring started keeps onStart from navigating to the start screen again after
        // recreation.
        if (savedInstanceState != null) {
            started = savedInstanceState.getBoolean(STARTED_KEY, false)
        }

        addBackPressedAction { navigateToStartOrBack() }
    }

    open fun getStartScreen(): StartScreen {
        // requireArguments throws when no arguments were set. A missing key reads as 0
        // (SETUP_ACCOUNT), and an index past the constants throws.
        val screenIndex = requireArguments().getInt(CURRENT_STEP_KEY)
        return RegistrationStartScreen.values()[screenIndex]
    }

    var started: Boolean = false

    override fun onStart() {
        super.onStart()

        // The check runs on every start, so showing this dialog from a parent that does not
        // implement FinishRegistrationListener fails at once.
        if (!isListenerAttached()) {
            throw IllegalStateException("Parent fragment is not listening for result!")
        }

        if (!started) {
            showStartScreen()
            // started is set even when showStartScreen finished with cancel or navigated nowhere.
            started = true
        }
    }

    fun navigateToStartOrBack() {
        val startScreenDestination = getStartScreen().getDestinationId()
        // Back at the start screen ends the flow through finishWithSuccess, not finishWithCancel.
        // The comparison uses the destination id from getStartScreen.
        if (navController.currentDestination?.id == startScreenDestination) {
            finishWithSuccess()
        } else {
            navController.popBackStack()
        }
    }

    final override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_registration_flow, container, false)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        outState.putBoolean(STARTED_KEY, started)
    }

    open fun finishWithSuccess() {
        // dismiss runs before the parent is notified. A parent that is missing or of another type
        // makes the cast throw after the dialog is already dismissed.
        dismiss()
        (parentFragment as FinishRegistrationListener).onRegistrationFinished()
    }

    open fun finishWithCancel() {
        dismiss()
        (parentFragment as FinishRegistrationListener).onRegistrationCancelled()
    }

    open fun onFinished() {
        finishWithSuccess()
    }

    open fun onBackRequested() {
        finishWithCancel()
    }

    open fun onDismissRequested() {
        finishWithCancel()
    }

    open fun showStartScreen() {
        // An account that is already logged in skips registration and is reported to the parent as
        // a cancel.
        if (!CloudAccount.isLoggedIn()) {
            // A StartScreen that is not one of these constants matches no branch, so nothing is
            // navigated.
            when (getStartScreen()) {
                RegistrationStartScreen.SETUP_ACCOUNT -> {
                    navController.navigate(NavGraphRegistrationDirections.createCancelableSetupAccountInfo())
                }
                RegistrationStartScreen.SIGN_UP -> {
                    navController.navigate(NavGraphRegistrationDirections.createWizardCreateFamilyAccount())
                }
                RegistrationStartScreen.LOG_IN -> {
                    navController.navigate(NavGraphRegistrationDirections.createWizardLoginWithFamilyAccount())
                }
            }
        } else {
            finishWithCancel()
        }
    }

    open fun isListenerAttached(): Boolean {
        return parentFragment is FinishRegistrationListener
    }

    final override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With cancel disabled, the dialog closes only through the finish methods, which the back
        // action and the hooks above reach.
        isCancelable = false

        // The default background is applied only when the inflated layout does not set one.
        if (view.background == null) {
            view.background = ColorDrawable(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.fragment_background
                )
            )
        }
        dialog?.window?.adjustWindow(view)
    }

    companion object {
        private const val CURRENT_STEP_KEY = "startScreen"
        private const val STARTED_KEY = "started"

        /**
         * The start screen is stored by ordinal for getStartScreen to read back.
         */
        fun newInstance(startScreen: RegistrationStartScreen): RegistrationFlow {
            val arguments = Bundle().apply {
                putInt(CURRENT_STEP_KEY, startScreen.ordinal)
            }
            return RegistrationFlow().apply { this.arguments = arguments }
        }
    }
}
