package com.eldalix.android.ttmonitor.ui.base_fragment

import com.eldalix.android.ttmonitor.extensions.hideSystemBars
import com.eldalix.android.ttmonitor.extensions.showSystemBars

/**
 * The full-screen dialogs' (night light, dim screen) system bars. Kind 0 hides them, while the
 * fragment is added, when only the picture (or the dimmed screen) is left; kind 1 shows them with
 * the controls.
 */
class DialogActionRunnable(
    private val fragment: BaseDialogFragment,
    private val kind: Int
) : Runnable {
    override fun run() {
        when (kind) {
            0 -> if (fragment.isAdded) fragment.dialog?.window?.hideSystemBars(fragment.requireContext())
            else -> fragment.dialog?.window?.showSystemBars(fragment.requireContext())
        }
    }
}
