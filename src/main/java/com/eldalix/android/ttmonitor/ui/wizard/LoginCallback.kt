/*
 * Adapts cloud-account callbacks for the login fragment and posts each result to the UI thread. In
 * mode 0 only reset errors are reported; any other mode reports both a reset error and a reset
 * success. Login results go to WizardResultRunnable mode 1 whatever the mode.
 */
package com.eldalix.android.ttmonitor.ui.wizard

import com.eldalix.ttm.backend.common.tasks.cloudaccount.CloudAccountLogInCallback
import com.eldalix.ttm.backend.common.tasks.cloudaccount.CloudAccountLogInError
import com.eldalix.ttm.backend.common.tasks.cloudaccount.CloudAccountResetPasswordCallback
import com.eldalix.ttm.backend.common.tasks.cloudaccount.CloudAccountResetPasswordError

class LoginCallback(
    private val fragment: WizardLoginWithFamilyAccountFragment,
    private val mode: Int
) : CloudAccountResetPasswordCallback,
    CloudAccountLogInCallback {
    override fun onResetPasswordResult(error: CloudAccountResetPasswordError?) {
        when (mode) {
            0 -> {
                // Success is ignored here, and the fragment-then-error argument order selects
                // ResetPasswordResultRunnable mode 0, which requires a non-null error.
                error?.let {
                    fragment.activity?.runOnUiThread(ResetPasswordResultRunnable(fragment, it))
                }
            }
            else -> {
                fragment.activity?.runOnUiThread(
                    ResetPasswordResultRunnable(
                        error,
                        fragment
                    )
                )
            }
        }
    }

    override fun onLogInResult(error: CloudAccountLogInError?) {
        fragment.activity?.runOnUiThread(WizardResultRunnable(fragment, 1, error))
    }
}
