/*
 * Applies a sign-up, login or pairing-request result to its fragment on the UI thread. The roles
 * of target and payload depend on mode: in modes 0 and 1, target is the fragment and payload the
 * error. In the other branch, target is the error and payload the fragment, matching how
 * PairingRequestCallback builds it. On error, the submit or login button is re-enabled and a
 * dialog explains the failure. On success, the grandparent RegistrationFlow is asked to go back or
 * dismiss.
 */
package com.eldalix.android.ttmonitor.ui.wizard

import android.view.View
import androidx.navigation.fragment.findNavController
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.core.purchases.RegistrationFlow
import com.eldalix.android.ttmonitor.extensions.hideKeyboard
import com.eldalix.android.ttmonitor.ui.dialogs.CommonDialog
import com.eldalix.ttm.backend.common.tasks.cloudaccount.CloudAccountLogInError
import com.eldalix.ttm.backend.common.tasks.cloudaccount.RequestDevicePairingError

// mode 0: sign-up result, mode 1: login result, otherwise: pairing request result
class WizardResultRunnable(
    private val target: Any?,
    private val mode: Int,
    private val payload: Any?
) : Runnable {
    override fun run() {
        when (mode) {
            0 -> {
                val fragment = target as WizardCreateFamilyAccountFragment
                val err = payload as CloudAccountLogInError?
                if (fragment.view != null) {
                    fragment.progressView.visibility = View.VISIBLE
                    // A null error means sign-up succeeded, and the grandparent is asked to go
                    // back only if it is a RegistrationFlow.
                    if (err != null) {
                        fragment.binding.submitButton.isEnabled = true
                        // Chosen by ordinal: 1 gives the invalid-email dialog with title and
                        // message, 2 the already-exists message, and 0 or any other ordinal the
                        // generic sign-up failure message.
                        when (err.ordinal) {
                            1 -> {
                                CommonDialog.PredefinedDialogs.show(fragment.requireActivity(),
                                    fragment.getString(R.string.invalid_email_title),
                                    fragment.getString(R.string.entered_email_is_not_valid))
                            }
                            2 -> {
                                CommonDialog.PredefinedDialogs.show(fragment.requireActivity(), message = fragment.getString(R.string.dialog_signup_failed_already_exists_subtitle))
                            }
                            else -> {
                                CommonDialog.PredefinedDialogs.show(fragment.requireActivity(), message = fragment.getString(R.string.dialog_signup_failed_subtitle))
                            }
                        }
                    } else {
                        (fragment.parentFragment?.parentFragment as? RegistrationFlow)?.onBackRequested()
                    }
                }
            }
            1 -> {
                val fragment = target as WizardLoginWithFamilyAccountFragment
                val err = payload as CloudAccountLogInError?
                fragment.hideKeyboard()
                fragment.progressView.visibility = View.VISIBLE
                // Unlike mode 0, this branch has no view check. A null error means login
                // succeeded, and a RegistrationFlow grandparent is asked to dismiss; any error
                // other than invalidEmailOrPassword gets the generic login-failed dialog.
                if (err != null) {
                    fragment.binding.loginButton.isEnabled = true
                    when (err) {
                        CloudAccountLogInError.invalidEmailOrPassword -> {
                            CommonDialog.PredefinedDialogs.show(fragment.requireActivity(),
                                fragment.getString(R.string.bad_email_or_password_dialog_title),
                                fragment.getString(R.string.bad_email_or_password_dialog_message))
                        }
                        else -> {
                            CommonDialog.PredefinedDialogs.show(fragment.requireActivity(),
                                fragment.getString(R.string.dialog_login_failed_title),
                                fragment.getString(R.string.dialog_login_failed_subtitle))
                        }
                    }
                } else {
                    (fragment.parentFragment?.parentFragment as? RegistrationFlow)?.onDismissRequested()
                }
            }
            else -> {
                val err = target as RequestDevicePairingError?
                val fragment = payload as WizardMainFragment
                // Success leaves the screen as it is; on error the confirm-pairing screen is
                // popped if needed, then the back stack, as in DialogActionRunnable mode 3.
                err?.let {
                    fragment.getConfirmPairingFragment()?.popBackIfNeeded()
                    fragment.findNavController().popBackStack()
                    fragment.hideKeyboard()
                }
            }
        }
    }
}
