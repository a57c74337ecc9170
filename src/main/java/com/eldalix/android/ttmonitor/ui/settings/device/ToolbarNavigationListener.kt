package com.eldalix.android.ttmonitor.ui.settings.device

import android.view.View
import androidx.navigation.fragment.findNavController
import com.eldalix.android.ttmonitor.activity.BaseConnectedFragmentActivity

/**
 * The paired-devices screen's buttons: kind 0 (the toolbar's back) goes back, any other kind
 * (the add button) opens the pairing of a new device. Written from its callers.
 */
class ToolbarNavigationListener(private val fragment: PairedDevicesFragment, private val kind: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        when (kind) {
            0 -> fragment.findNavController().popBackStack()
            else -> (fragment.requireActivity() as BaseConnectedFragmentActivity).openAddDevice()
        }
    }
}
