/*
 * Shows the outcome of a password reset on the login fragment. The private mode is picked by which
 * public constructor is called: fragment first gives mode 0, error first gives mode 1.
 */
package com.eldalix.android.ttmonitor.ui.wizard

import android.widget.Toast
import com.eldalix.android.ttmonitor.R
import com.eldalix.ttm.backend.common.tasks.cloudaccount.CloudAccountResetPasswordError

class ResetPasswordResultRunnable private constructor(
    private val mode: Int,
    private val fragment: WizardLoginWithFamilyAccountFragment,
    private val error: CloudAccountResetPasswordError?
) : Runnable {

    constructor(fragment: WizardLoginWithFamilyAccountFragment, error: CloudAccountResetPasswordError?): this(0, fragment, error)

    constructor(error: CloudAccountResetPasswordError?, fragment: WizardLoginWithFamilyAccountFragment): this(1, fragment, error)

    override fun run() {
        when (mode) {
            // Mode 0 assumes a non-null error, because LoginCallback mode 0 only posts when there
            // is one; a null error throws here.
            0 -> fragment.handleResetError(error!!)
            else -> {
                if (error != null) {
                    fragment.handleResetError(error)
                } else {
                    // A null error in mode 1 means the reset request succeeded.
                    Toast.makeText(
                        fragment.requireContext(),
                        fragment.getString(R.string.forgot_password_check_inbox_text),
                        Toast.LENGTH_LONG
                    ).show()
                }
            }
        }
    }
}
