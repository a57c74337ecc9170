/*
 * Handles a failed command request for the command panel fragment. On a non-null exception it
 * calls PSCommandPanelFragment.resetCommand, but only when the fragment has a pending request
 * whose id equals this callback's requestId. Errors for any other request are dropped. All three
 * variant branches run the same steps.
 */
package com.eldalix.android.ttmonitor.ui.parent_station.views

import com.eldalix.ttm.backend.common.core.callbacks.ErrorCallback

class PSCommandPanelErrorCallback(val fragment: PSCommandPanelFragment, val requestId: Int, val variant: Int) : ErrorCallback {
    public override fun onError(exception: Exception?) {
        when (variant) {
            0 -> {
                if (exception == null) return

                if (fragment.pendingRequestId == null) return

                if (fragment.pendingRequestId != requestId) return

                PSCommandPanelFragment.resetCommand(fragment, requestId)
            }
            1 -> {
                if (exception == null) return

                if (fragment.pendingRequestId == null) return

                if (fragment.pendingRequestId != requestId) return

                PSCommandPanelFragment.resetCommand(fragment, requestId)
            }
            else -> {
                if (exception == null) return

                if (fragment.pendingRequestId == null) return

                if (fragment.pendingRequestId != requestId) return

                PSCommandPanelFragment.resetCommand(fragment, requestId)
            }
        }
    }
}
