package com.eldalix.android.ttmonitor.ui.dialogs

import com.eldalix.android.ttmonitor.R

/**
 * The premium popups, picked by the argument "dialog_type": MONITORING_WILL_STOP (buying stops
 * the parent station; the primary button goes on) and REWARD_ACTIVATED ("days_duration" days of
 * premium). A button is reported to the hosting fragment under the tag "PremiumDialogFragment".
 * Written from its callers.
 */
class PremiumPopupDialogFragment : AbstractPopupDialogFragment() {

    private val isRewardActivated: Boolean
        get() = arguments?.getString("dialog_type") == "REWARD_ACTIVATED"

    override fun getTitle(): String =
        getString(if (isRewardActivated) R.string.reward_activated_title else R.string.premium_title)

    override fun getMessage(): String =
        if (isRewardActivated) {
            val days = requireArguments().getInt("days_duration")
            resources.getQuantityString(R.plurals.reward_activated_message, days, days)
        } else getString(R.string.monitoring_will_stop_message)

    override fun getPrimaryButtonText(): String =
        getString(if (isRewardActivated) R.string.button_ok else R.string.button_continue)

    override fun getSecondaryButtonText(): String? =
        if (isRewardActivated) null else getString(R.string.button_cancel)

    override fun handleButtonClick(buttonId: Int) = okButtonClicked(buttonId, "PremiumDialogFragment")

    fun okButtonClicked(buttonId: Int, tag: String) {
        (parentFragment as? FinishDialogListener)?.onDialogResult(buttonId, tag)
        dismissAllowingStateLoss()
    }
}
