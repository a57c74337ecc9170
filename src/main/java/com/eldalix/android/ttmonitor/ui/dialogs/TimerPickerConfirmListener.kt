/*
 * Reports the checkbox state and the picked duration to the reaction, then closes the dialog.
 */
package com.eldalix.android.ttmonitor.ui.dialogs

import android.view.View
import androidx.appcompat.app.AlertDialog
import com.eldalix.android.ttmonitor.databinding.ViewTimerPickerDialogBinding

class TimerPickerConfirmListener(
    private val binding: ViewTimerPickerDialogBinding,
    private val minuteFactor: Int,
    private val positiveReaction: (isChecked: Boolean, durationInMillis: Long) -> Unit,
    private val dialog: AlertDialog
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Each hour counts 3,600,000 ms, and each minutes step counts minuteFactor minutes; 1 hour
        // and 3 steps with factor 5 give 3,600,000 + 900,000 = 4,500,000 ms.
        positiveReaction(
            binding.checkBox.isChecked,
            (binding.hoursPicker.value * 1000L * 3600) + (binding.minutesPicker.value * minuteFactor * 1000L * 60)
        )
        
        dialog.dismiss()
    }
    
}
