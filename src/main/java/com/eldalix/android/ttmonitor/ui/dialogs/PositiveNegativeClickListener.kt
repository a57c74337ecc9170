/*
 * Dismisses the dialog, then runs the positive or negative reaction for that button; the negative
 * reaction may be null, and other buttons are ignored.
 */
package com.eldalix.android.ttmonitor.ui.dialogs

import android.content.DialogInterface

class PositiveNegativeClickListener(
    private val positiveReaction: () -> Unit,
    private val negativeReaction: (() -> Unit)?
) : DialogInterface.OnClickListener {
    
    override fun onClick(dialog: DialogInterface?, which: Int) {
        when (which) {
            DialogInterface.BUTTON_NEGATIVE -> {
                dialog?.dismiss()
                negativeReaction?.invoke()
            }
            DialogInterface.BUTTON_POSITIVE -> {
                dialog?.dismiss()
                positiveReaction()
            }
        }
    }
}
