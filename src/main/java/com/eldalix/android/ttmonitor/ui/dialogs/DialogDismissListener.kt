/*
 * Click listener that dismisses its dialog and, only when kind is 0, then clears the dialog's
 * cancel listener.
 */
package com.eldalix.android.ttmonitor.ui.dialogs

import android.view.View
import androidx.appcompat.app.AlertDialog

internal class DialogDismissListener(val dialog: AlertDialog, val kind: Int) : View.OnClickListener {

    override fun onClick(v: View?) {
        dialog.dismiss()
        if (kind == 0) {
            dialog.setOnCancelListener(null)
            dialog.setOnCancelListener(null)
        }
    }

}
