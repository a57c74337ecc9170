package com.eldalix.android.ttmonitor.ui.dialogs

import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.ui.main.AndroidRating

/**
 * Thanks the user for a good rating and offers to rate the app in the store.
 */
class RateAppThankYouPopupDialogFragment : AbstractPopupDialogFragment() {

    override fun getTitle(): String = getString(R.string.rate_app_thank_you_title)
    override fun getMessage(): String = getString(R.string.rate_app_thank_you_message)
    override fun getPrimaryButtonText(): String = getString(R.string.button_rate_app)
    override fun getSecondaryButtonText(): String = getString(R.string.button_not_now)

    override fun handleButtonClick(buttonId: Int) {
        if (buttonId == R.id.dialogPrimaryButton) {
            AndroidRating.requestRating(requireActivity())
        }
        super.handleButtonClick(buttonId)
    }
}
