/*
 * When the dialog appears, moves its window vertically relative to a screen Y and then turns off
 * window animations after a short delay.
 */
package com.eldalix.android.ttmonitor.ui.dialogs

import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import com.eldalix.android.ttmonitor.databinding.DialogSeekBarBinding
import com.eldalix.android.ttmonitor.extensions.locationOnScreen
import com.eldalix.android.ttmonitor.utils.AndroidUtils

/**
 * Positions the seek bar dialog vertically relative to the given screen offset.
 */
internal class PositionOnShowListener(val anchorY: Int?, val binding: DialogSeekBarBinding, val dialog: AlertDialog) : DialogInterface.OnShowListener {

    override fun onShow(dialogInterface: DialogInterface?) {
        val v = binding.root
        // A null anchor skips positioning, but animations are still cleared below.
        anchorY?.let { anchorY ->
            val location = v.locationOnScreen()

            dialog.window?.apply {
                attributes = attributes.apply {
                    // Worked example: with anchor 900, content at 400 and 8 dp equal to 24 px, y
                    // becomes 524.
                    y = anchorY - location.y + AndroidUtils.dpToPx(8f)
                }
            }
        }

        // The delay lets the show animation play before window animations are cleared.
        v.postDelayed({ dialog.window?.setWindowAnimations(0) }, 100)
    }
}
