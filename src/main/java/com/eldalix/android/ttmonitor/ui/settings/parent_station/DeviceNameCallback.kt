/*
 * Handles the result of a device name change. An error shows the predefined error dialog, success
 * shows the new name as the device name preference's summary, and either way the fragment's dialog
 * is dismissed.
 */
package com.eldalix.android.ttmonitor.ui.settings.parent_station

import androidx.preference.Preference
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.ui.dialogs.CommonDialog
import com.eldalix.ttm.backend.common.core.callbacks.ErrorCallback

class DeviceNameCallback(val settingsFragment: PSSettingsFragment,
                         val deviceName: String
) : ErrorCallback {
    override fun onError(exception: Exception?) {
        // A null exception means the change succeeded.
        if (exception != null) {
            // error occurred
            CommonDialog.PredefinedDialogs.showErrorDialog(settingsFragment.requireActivity())
        } else {
            // The !! throws if the fragment has no preference under the device name key.
            val nameText = settingsFragment.findPreference<Preference>(
                settingsFragment.getString(R.string.preference_key_device_name))!!
            nameText.summary = deviceName
        }

        settingsFragment.dialog?.dismiss()
    }
}
