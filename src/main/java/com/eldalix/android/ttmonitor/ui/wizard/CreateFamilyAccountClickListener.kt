/*
 * Handles clicks on the create-family-account wizard screen, and type chooses the action. Type 1
 * opens the log-in-with-family-account screen, type 0 goes back through the enclosing
 * RegistrationFlow, and any other value validates the form and signs up. Sign-up sends the trimmed
 * form fields and any stored referral id to the "signUp" cloud function. WizardFragmentCallbacks
 * then reports the answer back to this same fragment through onLogInResult.
 */
package com.eldalix.android.ttmonitor.ui.wizard

import android.view.View
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.core.purchases.RegistrationFlow
import com.eldalix.android.ttmonitor.extensions.hideKeyboard
import com.eldalix.android.ttmonitor.extensions.isValidEmail
import com.eldalix.android.ttmonitor.extensions.navigateSafe
import com.eldalix.ttm.backend.common.core.network.parseapi.ParseCloud
import com.eldalix.ttm.backend.common.tasks.cloudaccount.CloudAccount
import com.eldalix.ttm.backend.common.tasks.cloudaccount.CloudAccountResponseHandler
import com.eldalix.ttm.backend.common.tasks.referrals.Referrals
import java.util.Locale

class CreateFamilyAccountClickListener(
    val fragment: WizardCreateFamilyAccountFragment,
    val type: Int,
) : View.OnClickListener {
    override fun onClick(view: View) {
        when (type) {
            // login with existing family account
            1 -> {
                fragment.navigateSafe(
                    WizardCreateFamilyAccountFragmentDirections.ActionWizardCreateFamilyAccountFragmentToWizardLoginWithFamilyAccountFragment(
                        null,
                        false,
                        false,
                    ),
                    null,
                )
            }

            // back button
            0 -> {
                // RegistrationFlow is looked up two fragments up. If that fragment is missing or
                // of another type, the safe cast yields null and only the keyboard is hidden.
                fragment.hideKeyboard()
                ((fragment.parentFragment?.parentFragment as? RegistrationFlow))?.navigateToStartOrBack()
            }
            // create account
            else -> {
                // Errors left from an earlier attempt are cleared first, so only fields that fail
                // this attempt show a message.
                fragment.binding.emailInputLayout.error = null
                fragment.binding.passwordInputLayout.error = null
                fragment.binding.familyNameInputLayout.error = null

                // Every check runs even after one fails, so all invalid fields are marked at once.
                // Each failure requests focus, so focus ends on the last failing field in the
                // order email, password, family name.
                var isDataValid = true
                val emailStr = fragment.binding.emailEditText.text.toString().trim()
                if (!emailStr.isValidEmail()) {
                    fragment.binding.emailInputLayout.error = fragment.getString(R.string.entered_email_is_not_valid)
                    fragment.binding.emailEditText.requestFocus()
                    isDataValid = false
                }
                val pass = fragment.binding.passwordEditText.text.toString().trim()
                if (pass.isBlank()) {
                    fragment.binding.passwordInputLayout.error = fragment.getString(R.string.entered_password_is_not_valid)
                    fragment.binding.passwordEditText.requestFocus()
                    isDataValid = false
                }
                // The text is trimmed before this check, so a blank password is empty here and
                // fails it too, and the too-short message replaces the earlier one. For example, "
                // ab " trims to "ab" (length 2) and shows the message with 5 as its argument.
                if (pass.length < 5) {
                    fragment.binding.passwordInputLayout.error = fragment.getString(R.string.entered_password_is_to_short, 5)
                    fragment.binding.passwordEditText.requestFocus()
                    isDataValid = false
                }
                if (fragment.binding.familyNameEditText.text.toString().trim().isBlank()) {
                    fragment.binding.familyNameInputLayout.error = fragment.getString(R.string.entered_family_name_is_not_valid)
                    fragment.binding.familyNameEditText.requestFocus()
                    isDataValid = false
                }

                if (isDataValid) {
                    fragment.binding.progressView.isEnabled = false
                    fragment.getToolbar().visibility = View.INVISIBLE
                    // Without a CloudAccount instance no request is sent.
                    if (CloudAccount.getInstance() != null) {
                        val familyName = fragment.binding.familyNameEditText.text.toString().trim()
                        val email = fragment.binding.emailEditText.text.toString().trim()
                        // The password is trimmed here as well, so leading or trailing spaces are
                        // never part of what is sent.
                        val password = fragment.binding.passwordEditText.text.toString().trim()
                        val callback = WizardFragmentCallbacks(fragment)
                        val params = HashMap<String, Any>()
                        params["familyName"] = familyName
                        // Email is lowercased with the root locale, so different casings of one
                        // address are sent the same way.
                        params["email"] = email.lowercase(Locale.ROOT)
                        params["password"] = password
                        // The referral id is added only when one is stored under
                        // "receivedReferralId"; otherwise the map carries just the three form
                        // fields.
                        val referralId = Referrals.getInstance().storage.getString("receivedReferralId")
                        if (referralId != null) {
                            params["referralId"] = referralId
                        }
                        // The callback's onLogInResult casts its fragment to
                        // WizardCreateFamilyAccountFragment. If the view still exists, it posts a
                        // WizardResultRunnable on the UI thread.
                        ParseCloud.callFunction("signUp", params, CloudAccountResponseHandler(2, callback), true)
                    }
                }
            }
        }
    }
}
