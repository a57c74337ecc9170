/*
 * Shows a pairing confirmation dialog in response to pairing events and reacts to the user's
 * choice. handlePairingRequest turns each request id into a title, a message and a set of buttons,
 * then calls showPairingDialog. showPairingDialog builds the dialog on the UI thread and wires its
 * buttons to the request's callbacks. The pending request and the in-progress flag live in the
 * companion of BaseConnectedFragmentActivity, imported as MonitorAppEventObserver, and are set or
 * cleared here as events and clicks arrive. At most one dialog is kept, because a new one
 * dismisses the previous one first.
 */
package com.eldalix.android.ttmonitor.core.pairing

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.eldalix.android.ttmonitor.MyApp
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.activity.BaseConnectedFragmentActivity.Companion as MonitorAppEventObserver
import com.eldalix.android.ttmonitor.databinding.ViewPairingProgressDialogBinding
import com.eldalix.android.ttmonitor.extensions.findFragmentManager
import com.eldalix.android.ttmonitor.ui.purchase.FreemiumBannerType
import com.eldalix.android.ttmonitor.ui.purchase.PremiumFragmentNavigator
import com.eldalix.android.ttmonitor.event.Events
import com.eldalix.ttm.backend.common.tasks.xmpp.DeviceType
import com.eldalix.ttm.backend.common.core.callbacks.SimpleCallback

class DevicePairingDialogHelper(private val activity: AppCompatActivity) {

    /**
     * Holds the dialog most recently built and is replaced on every showPairingDialog call.
     */
    private var pairingDialog: AlertDialog? = null
    /**
     * The OK listener reads this to switch to the progress view. It is assigned only after show(),
     * at the end of the UI-thread block.
     */
    private var pairingProgressDialogViewBinding: ViewPairingProgressDialogBinding? = null

    /** The request shown last (the activity clears it when it dismisses the dialog). */
    var currentRequest: Events.PairingRequest? = null

    val dialog: AlertDialog?
        get() = pairingDialog

    /**
     * Stores the request before handling it, so currentRequest is updated even for ids that open
     * no dialog, such as did_cancel_pairing.
     */
    fun show(request: Events.PairingRequest) {
        currentRequest = request
        handlePairingRequest(request)
    }

    fun showPairingDialog(
        title: String,
        message: String?,
        deviceType: DeviceType?,
        onOkCallback: SimpleCallback?,
        onCancelCallback: SimpleCallback?,
        positiveButtonText: String = activity.getString(R.string.button_pair),
        negativeButtonText: String = activity.getString(R.string.button_reject),
        isError: Boolean = false,
    ) {
        // The whole build is posted to the UI thread. When it is called from another thread, the
        // dialog appears only after this method has returned.
        activity.runOnUiThread {
            // dismiss if already showed first before show another one
            if (pairingDialog?.isShowing == true) {
                pairingDialog?.dismiss()
            }

            val builder = MaterialAlertDialogBuilder(activity)

            val binding = ViewPairingProgressDialogBinding
                .inflate(activity.layoutInflater)
                .also { builder.setView(it.root) }

            // The dialog cannot be dismissed by back press or an outside touch, so it closes only
            // through the Cancel button or a programmatic dismiss.
            pairingDialog = builder
                .create()
                .apply {
                    setCancelable(false)
                    setCanceledOnTouchOutside(false)
                }

            binding.tvTitle.text = title
            binding.tvMessage.text = message

            // tablet and desktop device types are picked by their enum position
            val iconRes = when (deviceType?.ordinal) {
                3, 6 -> R.drawable.ic_device_pairing_tablet_circled
                4, 7 -> R.drawable.ic_device_pairing_desktop_circled
                else -> R.drawable.ic_device_pairing_phone_circled
            }
            binding.icon.setImageResource(iconRes)

            // The error icon overrides the device icon set just above.
            if (isError) {
                binding.icon.setImageResource(R.drawable.ic_dialog_wrong_circled)
            }

            binding.btnOk.text = positiveButtonText
            binding.btnCancel.text = negativeButtonText

            // OK does not dismiss the dialog. It hides the buttons, shows the progress group and
            // notifies both the request and MyApp. The dialog then stays up until a later dismiss
            // or a replacing dialog.
            binding.btnOk.setOnClickListener {
                pairingProgressDialogViewBinding?.apply {
                    groupNotProgress.isInvisible = true
                    groupProgress.isVisible = true
                }
                onOkCallback?.onDone()
                MyApp.instance.onPairingAccepted(null)
            }
            binding.btnCancel.setOnClickListener {
                // Cancel clears the shared pending request and the in-progress flag before the
                // failure callback runs, then closes the dialog.
                MonitorAppEventObserver.pendingPairingRequest = null
                MonitorAppEventObserver.pairingInProgress = false
                onCancelCallback?.onDone()
                pairingDialog?.dismiss()
            }
            pairingDialog?.show()
            // Removes the default window background behind the custom view. This is done after
            // show(), once the window exists.
            pairingDialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            this.pairingProgressDialogViewBinding = binding
        }
    }

    fun handlePairingRequest(pairingRequest: Events.PairingRequest) {
        val title: String
        val message: String

        // Every other id, including the failure and freemium ids, is stored as the shared pending
        // request. The freemium branch clears it again straight away.
        if (pairingRequest.id != "did_cancel_pairing") {
            MonitorAppEventObserver.pendingPairingRequest = pairingRequest
        }

        // An id not listed here shows nothing, although the request was already stored as pending
        // above.
        when (pairingRequest.id) {
            "should_accept_initial_pairing" -> {
                title =
                    activity.getString(R.string.wizard_pairing_confirmation_dialog_title)
                message = activity.getString(
                    R.string.wizard_bs_paring_confirmation_initial_pairing_question,
                    pairingRequest.deviceName
                )
                showPairingDialog(
                    title,
                    message,
                    pairingRequest.deviceType,
                    pairingRequest.onSuccess,
                    pairingRequest.onFailure
                )
            }

            "should_accept_devices_pairing" -> {
                // A null or empty extra gives an empty suffix. For example, extra "Home" becomes "
                // (Home)", passed after the device name.
                val familyName =
                    if (pairingRequest.extra.isNullOrEmpty()) "" else " (${pairingRequest.extra})"
                title = activity.getString(R.string.wizard_pairing_confirmation_dialog_title)
                message = activity.getString(
                    R.string.wizard_pairing_request_confirmation_devices_pairing,
                    pairingRequest.deviceName,
                    familyName
                )
                showPairingDialog(
                    title,
                    message,
                    pairingRequest.deviceType,
                    pairingRequest.onSuccess,
                    pairingRequest.onFailure
                )
            }

            "did_cancel_pairing" -> {
                MonitorAppEventObserver.pairingInProgress = false
                // This branch shows no dialog, so it posts the dismiss to the UI thread itself
                // rather than relying on showPairingDialog.
                activity.runOnUiThread { pairingDialog?.dismiss() }
            }
            "did_fail_pairing" -> {
                MonitorAppEventObserver.pairingInProgress = false
                title = activity.getString(R.string.dialog_title_common_error)
                message = activity.getString(R.string.dialog_message_paring_failed)
                // Retry maps to onSuccess and Cancel maps to onFailure, so the error dialog reuses
                // the same request callbacks.
                showPairingDialog(
                    title,
                    message,
                    pairingRequest.deviceType,
                    pairingRequest.onSuccess,
                    pairingRequest.onFailure,
                    positiveButtonText = activity.getString(R.string.button_retry),
                    negativeButtonText = activity.getString(R.string.button_cancel),
                    isError = true
                )
            }
            "did_reach_freemium_limit" -> {
                MonitorAppEventObserver.pairingInProgress = false
                MonitorAppEventObserver.pendingPairingRequest = null
                // This branch runs directly, not posted to the UI thread. Both !! assertions throw
                // if there is no fragment manager or no primary navigation fragment.
                pairingDialog?.dismiss()
                PremiumFragmentNavigator.open(
                    activity.findFragmentManager()!!.primaryNavigationFragment!!,
                    FreemiumBannerType.DEVICE_PAIRING
                )
            }
            "should_accept_our_family_pairing" -> {
                title =
                    activity.getString(R.string.wizard_pairing_confirmation_dialog_title)
                message = activity.getString(
                    R.string.wizard_pairing_request_confirmation_ourfamily_pairing_dialog_message,
                    pairingRequest.deviceName, pairingRequest.extra
                )
                showPairingDialog(
                    title,
                    message,
                    pairingRequest.deviceType,
                    pairingRequest.onSuccess,
                    pairingRequest.onFailure
                )
            }
            "should_accept_their_family_pairing" -> {
                // With skipConfirmation set, a dialog is still shown, but it uses the
                // initial-pairing question text. Both paths pass the same callbacks.
                if (!pairingRequest.skipConfirmation) {
                    title =
                        activity.getString(R.string.wizard_pairing_confirmation_dialog_title)
                    message = activity.getString(
                        R.string.wizard_pairing_request_confirmation_theirfamily_pairing_dialog_message,
                        pairingRequest.deviceName
                    )
                    showPairingDialog(
                        title,
                        message,
                        pairingRequest.deviceType,
                        pairingRequest.onSuccess,
                        pairingRequest.onFailure
                    )
                } else {
                    title =
                        activity.getString(R.string.wizard_pairing_confirmation_dialog_title)
                    message = activity.getString(
                        R.string.wizard_bs_paring_confirmation_initial_pairing_question,
                        pairingRequest.deviceName
                    )
                    showPairingDialog(
                        title,
                        message,
                        pairingRequest.deviceType,
                        pairingRequest.onSuccess,
                        pairingRequest.onFailure
                    )
                }
            }
        }
    }
}
