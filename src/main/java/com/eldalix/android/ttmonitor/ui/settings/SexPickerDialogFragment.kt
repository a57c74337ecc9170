package com.eldalix.android.ttmonitor.ui.settings

import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.eldalix.android.ttmonitor.R

/**
 * Asks for the profile's sex; the answer goes to the fragment that opened it (a [Listener]).
 */
class SexPickerDialogFragment : DialogFragment() {

    interface Listener {
        fun onSexSelected(male: Boolean)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        MaterialAlertDialogBuilder(requireActivity())
            .setTitle(R.string.avatar_sex)
            .setItems(arrayOf(getString(R.string.sex_male), getString(R.string.sex_female))) { _, which ->
                (parentFragment as? Listener)?.onSexSelected(which == 0)
            }
            .create()
}
