package com.eldalix.android.ttmonitor.ui.wizard

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.databinding.FragmentWizardLoginWithFamilyAccountBinding
import com.eldalix.android.ttmonitor.extensions.isValidEmail
import com.eldalix.android.ttmonitor.ui.dialogs.CommonDialog
import com.eldalix.ttm.backend.common.tasks.cloudaccount.CloudAccount
import com.eldalix.ttm.backend.common.tasks.cloudaccount.CloudAccountResetPasswordError

/**
 * Log-in with a family account (email, password) in the registration flow, and the request of a
 * password reset; the checks and calls are LoginClickListener's, the results WizardResultRunnable's
 * and ResetPasswordResultRunnable's. Written from its callers.
 */
class WizardLoginWithFamilyAccountFragment : WizardBaseFragment() {
    lateinit var binding: FragmentWizardLoginWithFamilyAccountBinding

    /** The form: hidden while the log-in runs, shown again with its answer. */
    val progressView: View
        get() = binding.formLayout

    /** The email the flow was opened with (the argument existingEmail), if any. */
    val prefilledEmail: String?
        get() = arguments?.getString("existingEmail")

    override fun getToolbar(): Toolbar = binding.includeToolbar.wizardToolbar

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_wizard_login_with_family_account, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding = FragmentWizardLoginWithFamilyAccountBinding.bind(view)
        prefilledEmail?.let { binding.email.setText(it) }
        getToolbar().setNavigationIcon(R.drawable.ic_close_cross)
        getToolbar().setNavigationOnClickListener(LoginClickListener(this, 0))
        binding.loginButton.setOnClickListener(LoginClickListener(this, 1))
        binding.btnForgotPassword.setOnClickListener(LoginClickListener(this, 2))
    }

    /** Asks for the account's email and requests a password reset for it. */
    fun displayForgotPasswordDialog() {
        CommonDialog.showInputDialog(
            requireActivity(),
            getString(R.string.forgot_password_title),
            getString(R.string.forgot_password_message),
            okCallback = { email ->
                if (email != null && email.trim().isValidEmail()) {
                    CloudAccount.requestPasswordReset(email.trim(), LoginCallback(this, 1))
                } else {
                    CommonDialog.PredefinedDialogs.show(requireActivity(), getString(R.string.invalid_email_title), getString(R.string.entered_email_is_not_valid))
                }
            },
            hint = getString(R.string.account_email_hint),
        )
    }

    fun handleResetError(error: CloudAccountResetPasswordError) {
        CommonDialog.PredefinedDialogs.showErrorDialog(requireActivity(), getString(R.string.forgot_password_failed_title), getString(R.string.forgot_password_failed_message))
    }
}
