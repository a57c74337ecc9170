/*
 * Click listener that closes an AlertDialog and runs an optional reaction: kind 5, the default of
 * the secondary constructor, runs the reaction before dismissing, and any other kind runs it
 * after.
 */
package com.eldalix.android.ttmonitor.ui.dialogs

import android.view.View
import androidx.appcompat.app.AlertDialog

internal class ButtonReactionListener(
    val dialog: AlertDialog,
    val reaction: (() -> Unit)?,
    val kind: Int
) : View.OnClickListener {

    constructor(reaction: (() -> Unit)?, dialog: AlertDialog) : this(dialog, reaction, 5)

    override fun onClick(v: View?) {
        if (kind == 5) {
            // This variant runs the reaction before the dialog is closed
            reaction?.invoke()
            dialog.dismiss()
        } else {
            dialog.dismiss()
            reaction?.invoke()
        }
    }
}
