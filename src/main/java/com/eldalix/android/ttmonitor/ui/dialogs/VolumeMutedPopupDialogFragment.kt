/*
 * Informational popup about low volume, with a single OK as its negative button, no close button,
 * and an action listener that only dismisses it.
 */
package com.eldalix.android.ttmonitor.ui.dialogs

import android.view.View
import com.eldalix.android.ttmonitor.MyApp
import com.eldalix.android.ttmonitor.R

class VolumeMutedPopupDialogFragment : AbstractPopupDialogFragment() {
    init {
        titleText = MyApp.appContext.getString(R.string.low_volume_dialog_title)
        messageText = MyApp.appContext.getString(R.string.low_volume_dialog_message)
        negativeText = MyApp.appContext.getString(R.string.button_ok)
        showCloseButton = false
        iconRes = R.drawable.img_volume_muted
        actionListener = View.OnClickListener { dismiss() }
    }

    companion object
}
