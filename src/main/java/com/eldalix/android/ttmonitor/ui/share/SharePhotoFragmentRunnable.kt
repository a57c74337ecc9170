/*
 * Runs one of two actions on a SharePhotoFragment, chosen by mode. Mode 0 clears the root view's
 * layout transition. Any other value hides the loading indicator and shows a predefined,
 * non-cancelable CommonDialog whose action goes to SharePhotoFragmentOnErrorAction.
 */
package com.eldalix.android.ttmonitor.ui.share

import android.view.ViewGroup
import com.eldalix.android.ttmonitor.ui.dialogs.CommonDialog

class SharePhotoFragmentRunnable(
        val mode: Int,
        val fragment: SharePhotoFragment
) : Runnable {
    override fun run() {
        when (mode) {
            0 -> {
                (fragment.view as? ViewGroup)?.layoutTransition = null
            }
            else -> {
                // The isAdded check keeps requireContext from throwing once the fragment is
                // detached.
                if (fragment.isAdded) {
                    fragment.binding.loadingIndicator.hide()
                    // The dialog is kept on the fragment, which holds the reference after this
                    // runnable ends.
                    fragment.dialog = CommonDialog.PredefinedDialogs.showDialog(
                            context = fragment.requireContext(),
                            cancelable = false,
                            onActionListener = SharePhotoFragmentOnErrorAction(fragment)
                    )
                }
            }
        }
    }
}
