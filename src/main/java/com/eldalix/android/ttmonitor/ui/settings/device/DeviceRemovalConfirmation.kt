/*
 * Turns a removal request for one paired device into a dialog: a confirmation dialog for a device
 * in the own or other pairing group, or a masked password prompt for a password-confirmed removal.
 * On acceptance it first shows the fragment's deleting progress dialog and then hands control to
 * the callback passed in, which PairedDevicesFragment builds from its manager, the device and a
 * RemoveDeviceResultCallback. Only the accept path is wired to that callback here.
 */
package com.eldalix.android.ttmonitor.ui.settings.device

import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.ui.dialogs.CommonDialog
import com.eldalix.ttm.backend.common.core.interfaces.ConfirmationProvider
import com.eldalix.ttm.backend.common.tasks.pairing.DeviceRemovalCallback
import com.eldalix.ttm.backend.common.tasks.pairing.PasswordRemovalCallback
import com.eldalix.ttm.backend.common.tasks.pairing.pairinggroups.PairingGroup
import com.eldalix.ttm.backend.common.tasks.xmpp.XmppDevice

/**
 * Keeps the fragment for its activity, strings and progress dialog, and the device whose name and
 * pairing group choose the dialog text.
 */
class DeviceRemovalConfirmation(
    private val fragment: PairedDevicesFragment,
    private val device: XmppDevice
) : ConfirmationProvider {

    override fun confirmDeviceRemoval(callback: DeviceRemovalCallback) {
        // The own-devices and other-devices branches differ only in the message string. For any
        // other pairing group no dialog appears and the callback is never called, so the removal
        // does not go ahead.
        when (device.pairingGroup) {
            PairingGroup.OWN_DEVICES -> {
                val activity = fragment.requireActivity()

                // The progress dialog is shown before onComplete. That way it is already stored in
                // fragment.progressDialog when RemoveDeviceResultCallback dismisses it, even if
                // the result arrives at once.
                CommonDialog.showConfirmDialog(
                    activity,
                    fragment.getString(R.string.delete_device_default_title, device.name),
                    fragment.getString(R.string.delete_device_default_message),
                    fragment.getString(R.string.button_delete),
                    fragment.getString(R.string.button_cancel),
                    okCallback = {
                        fragment.showDeletingDialog()
                        callback.onComplete()
                    },
                    icon = R.drawable.ic_dialog_delete_circled
                )
            }
            PairingGroup.OTHER_DEVICES -> {
                val activity = fragment.requireActivity()

                CommonDialog.showConfirmDialog(
                    activity,
                    fragment.getString(R.string.delete_device_default_title, device.name),
                    fragment.getString(R.string.delete_device_other_message),
                    fragment.getString(R.string.button_delete),
                    fragment.getString(R.string.button_cancel),
                    okCallback = {
                        fragment.showDeletingDialog()
                        callback.onComplete()
                    },
                    icon = R.drawable.ic_dialog_delete_circled
                )
            }
            else -> {}
        }
    }

    /**
     * Passes the entered text to callback.onValue. If the dialog yields a null value, the generic
     * error dialog is shown instead, and neither the progress dialog nor the removal is started.
     */
    override fun confirmPasswordRemoval(callback: PasswordRemovalCallback) {
        val activity = fragment.requireActivity()

        CommonDialog.showInputDialog(
            activity,
            fragment.getString(R.string.delete_device_secure_title),
            fragment.getString(R.string.delete_device_secure_message, device.name),
            okCallback = { password ->
                if (password != null) {
                    fragment.showDeletingDialog()
                    callback.onValue(password)
                } else {
                    CommonDialog.PredefinedDialogs.showErrorDialog(fragment.requireActivity())
                }
            },
            buttonLabel = fragment.getString(R.string.button_delete),
            cancelLabel = fragment.getString(R.string.button_cancel),
            hint = fragment.getString(R.string.password_hint),
            icon = R.drawable.ic_dialog_password_circled,
            isPassword = true
        )
    }
}
