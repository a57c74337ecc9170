package com.eldalix.android.ttmonitor.ui.dialogs

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import com.eldalix.android.ttmonitor.R

/** Tells that a baby station's battery runs low, naming the station (its avatar, else its device) when known. */
class LowBatteryPopupDialogFragment : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val name = arguments?.getString("avatarName") ?: arguments?.getString("deviceName")
        return AlertDialog.Builder(requireContext())
            .setTitle(if (name == null) getString(R.string.very_low_battery_dialog_title) else "${getString(R.string.very_low_battery_dialog_title)}: $name")
            .setMessage(R.string.very_low_battery_dialog_message)
            .setPositiveButton(android.R.string.ok, null)
            .create()
    }

    companion object {
        fun newInstance(deviceName: String?, avatarName: String?) =
            LowBatteryPopupDialogFragment().apply { arguments = bundleOf("deviceName" to deviceName, "avatarName" to avatarName) }
    }
}
