package com.eldalix.android.ttmonitor.ui.dialogs

import android.view.View

/**
 * Mode 0 handles the dismiss click and any other mode the confirm click. The cast throws unless
 * fragment.parentFragment implements Listener.
 */
class DoNotDisturbClickListener(private val fragment: DoNotDisturbDialogFragment, private val mode: Int) :
    View.OnClickListener {
    override fun onClick(v: View) {
        when (mode) {
            0 -> {
                val listener = fragment.parentFragment as DoNotDisturbDialogFragment.Listener
                listener.onDismissClicked()
            }
            else -> {
                val listener =
                    fragment.parentFragment as DoNotDisturbDialogFragment.Listener
                fragment.binding.alarmSoundCheckBox.isChecked
                
                listener.onConfirmClicked()
            }
        }
        
    }
    
}
