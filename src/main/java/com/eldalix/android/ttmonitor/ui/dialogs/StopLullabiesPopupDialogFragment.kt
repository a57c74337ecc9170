/*
 * Popup asking whether to keep lullabies playing or stop them, with the stop button highlighted.
 * With no close button and isCancelable false, back presses and outside taps don't close it, so
 * the user must choose; the action listener only dismisses.
 */
package com.eldalix.android.ttmonitor.ui.dialogs

import android.view.View
import com.eldalix.android.ttmonitor.MyApp
import com.eldalix.android.ttmonitor.R

class StopLullabiesPopupDialogFragment : AbstractPopupDialogFragment() {
    init {
        titleText = MyApp.appContext.getString(R.string.stop_lullaby_dialog_title)
        messageText = MyApp.appContext.getString(R.string.stop_lullaby_dialog_message)
        positiveText = MyApp.appContext.getString(R.string.keep_playing_button)
        negativeText = MyApp.appContext.getString(R.string.button_stop)
        iconRes = R.drawable.img_dialog_stop_lullaby
        highlightNegativeButton = true
        showCloseButton = false
        isCancelable = false
        actionListener = View.OnClickListener { dismiss() }
    }

    companion object
}
