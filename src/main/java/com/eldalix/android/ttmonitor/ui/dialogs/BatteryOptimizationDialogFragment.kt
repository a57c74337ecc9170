package com.eldalix.android.ttmonitor.ui.dialogs

import com.eldalix.android.ttmonitor.R

/**
 * Explains battery optimization: the system may stop the app in the background, and monitoring
 * with it.
 */
class BatteryOptimizationDialogFragment : AbstractPopupDialogFragment() {

    override fun getTitle(): String = getString(R.string.battery_optim_dialog_title)
    override fun getMessage(): String = getString(R.string.battery_optim_explanation_message)
    override fun getPrimaryButtonText(): String = getString(R.string.button_ok)
}
