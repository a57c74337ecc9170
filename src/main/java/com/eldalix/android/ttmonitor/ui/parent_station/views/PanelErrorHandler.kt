/*
 * Turns completion of a backend talk call into panel UI through the fragment's availability
 * callback and a shared error dialog. For the initial type, success starts talk feedback and
 * reports availability true, and failure reports false and shows the dialog.
 */
package com.eldalix.android.ttmonitor.ui.parent_station.views

import com.eldalix.android.ttmonitor.MyApp
import com.eldalix.android.ttmonitor.ui.dialogs.CommonDialog
import com.eldalix.ttm.backend.common.core.callbacks.ErrorCallback

/**
 * type decides how a completed call is reported. Nothing happens at all unless the fragment's isAdded
 * holds.
 */
class PanelErrorHandler(
    private val fragment: BasePanelFragment,
    private val type: Int
) : ErrorCallback {

    /** The backend reports completion as onError: the panel's handling is onComplete. */
    override fun onError(e: Exception?) {
        onComplete(e)
    }

    override fun onComplete(anyError: Exception?) {
        // Any type other than TYPE_CALL_INITIAL, TYPE_CALL_ESTABLISHED included, takes the second
        // branch.
        when (type) {
            TYPE_CALL_INITIAL -> when {
                fragment.isAdded -> when {
                    anyError == null -> {
                        MyApp.talkFeedback().onTalkStarted()
                        fragment.onAvailabilityChanged(true)
                    }
                    else -> {
                        fragment.onAvailabilityChanged(false)
                        // requireActivity is reached only after isAdded held.
                        CommonDialog.PredefinedDialogs.showErrorDialog(fragment.requireActivity())
                    }
                }
            }
            else -> when {
                fragment.isAdded -> when {
                    // Success reports availability false, and a failure leaves availability as it
                    // was.
                    anyError == null -> fragment.onAvailabilityChanged(false)
                    else -> CommonDialog.PredefinedDialogs.showErrorDialog(fragment.requireActivity())
                }
            }
        }
    }

    companion object {
        const val TYPE_CALL_INITIAL = 0
        const val TYPE_CALL_ESTABLISHED = 1
    }
}
