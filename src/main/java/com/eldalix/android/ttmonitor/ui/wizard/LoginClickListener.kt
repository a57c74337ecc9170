/*
 * Handles the three click actions of the family-account login screen, chosen by mode: 0 goes back
 * in the registration flow, 1 validates the form and calls the logIn cloud function, and any other
 * value requests a password reset. Results come back through LoginCallback, which posts them to
 * the UI thread for WizardResultRunnable or ResetPasswordResultRunnable.
 */
package com.eldalix.android.ttmonitor.ui.wizard

import android.view.View
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.core.purchases.RegistrationFlow
import com.eldalix.android.ttmonitor.extensions.hideKeyboard
import com.eldalix.android.ttmonitor.extensions.isValidEmail
import com.eldalix.ttm.backend.common.core.network.parseapi.ParseCloud
import com.eldalix.ttm.backend.common.tasks.cloudaccount.CloudAccount
import com.eldalix.ttm.backend.common.tasks.cloudaccount.LogInFunctionCallback
import com.eldalix.ttm.backend.common.tasks.xmpp.XmppLoginManager
import java.util.Locale

class LoginClickListener(
    private val fragment: WizardLoginWithFamilyAccountFragment,
    private val mode: Int
) : View.OnClickListener {

    override fun onClick(view: View) {
        when (mode) {
            0 -> {
                fragment.hideKeyboard()
                (fragment.parentFragment?.parentFragment as? RegistrationFlow)?.navigateToStartOrBack()
            }
            1 -> {
                fragment.binding.emailLayout.error = null
                fragment.binding.passwordLayout.error = null

                val defaultEmail = fragment.prefilledEmail
                // A non-blank prefilled email replaces whatever is typed before validation, so in
                // that case the typed email is not used.
                if (!defaultEmail.isNullOrBlank()) fragment.binding.email.setText(defaultEmail)

                // Both checks always run, so both field errors can show at once; the password
                // check runs last, so with a bad email and an empty password, focus ends on the
                // password field.
                var canLogin = true
                if (!fragment.binding.email.text.toString().trim().isValidEmail()) {
                    canLogin = false
                    fragment.binding.emailLayout.error = fragment.getString(R.string.entered_email_is_not_valid)
                    fragment.binding.email.requestFocus()
                }
                if (fragment.binding.password.text.toString().trim().isEmpty()) {
                    canLogin = false
                    fragment.binding.passwordLayout.error = fragment.getString(R.string.entered_password_is_not_valid)
                    fragment.binding.password.requestFocus()
                }

                if (canLogin) {
                    // Stays disabled until WizardResultRunnable re-enables it on a login error.
                    fragment.binding.loginButton.isEnabled = false
                    fragment.progressView.visibility = View.INVISIBLE
                    val email = fragment.binding.email.text.toString().trim()
                    val password = fragment.binding.password.text.toString().trim()
                    val callback = LoginCallback(fragment, 1)
                    val xmppLogin = XmppLoginManager.getInstance().getXmppLogin()
                    val account = CloudAccount.getCurrentAccount()
                    // True only when a current account exists but is not logged in; with no
                    // current account it is false.
                    val loggedOut = if (account != null) !CloudAccount.isLoggedIn() else false
                    // parameters of the "logIn" cloud function
                    val params = hashMapOf<String, Any?>("xmppLogin" to xmppLogin)
                    // Lowercased with the root locale, the same way as at sign-up.
                    params["username"] = email.lowercase(Locale.ROOT)
                    params["password"] = password
                    ParseCloud.callFunction("logIn", params, LogInFunctionCallback(loggedOut, callback), true)
                }
            }
            else -> {
                val email = fragment.prefilledEmail
                if (email.isValidEmail()) {
                    // LoginCallback mode 2 reports both outcomes: an error through
                    // handleResetError and success as a check-your-inbox toast.
                    CloudAccount.requestPasswordReset(email!!, LoginCallback(fragment, 2))
                } else {
                    // Without a valid prefilled email, the user is asked for one through the
                    // forgot-password dialog.
                    fragment.displayForgotPasswordDialog()
                }
            }
        }
    }
}
