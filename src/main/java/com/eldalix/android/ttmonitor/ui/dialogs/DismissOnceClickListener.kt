/*
 * Dismisses the dialog on click and runs the reaction; mode 0 runs it on every click, other modes
 * only while the flag is still false.
 */
package com.eldalix.android.ttmonitor.ui.dialogs

import android.view.View
import androidx.appcompat.app.AlertDialog
import kotlin.jvm.internal.Ref

class DismissOnceClickListener(
    private val dialog: AlertDialog,
    private val dismissed: Ref.BooleanRef,
    private val reaction: () -> Unit,
    private val mode: Int
) : View.OnClickListener {
    
    override fun onClick(view: View) {
        when (mode) {
            0 -> {
                dialog.dismiss()
                dismissed.element = true
                reaction()
            }
            else -> {
                dialog.dismiss()
                // The flag is a reference, so listeners holding the same BooleanRef see each
                // other's dismissal and the reaction runs once among them.
                if (dismissed.element.not()) {
                    dismissed.element = true
                    reaction.invoke()
                }
            }
        }
        
    }
    
}
