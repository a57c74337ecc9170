/*
 * Runs one of two UI actions chosen by kind. Kind 0 treats the fragment as a
 * DisplayFlashlightDialogFragment: it paints the dialog window white, then applies two brightness
 * values from the fragment arguments, the initial one to the host activity window and the other to
 * the dialog window. Any other kind treats the fragment as a DimScreenFragment and posts a delayed
 * or an immediate action, depending on its dimState.
 */
package com.eldalix.android.ttmonitor.ui.baby_station

import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.extensions.setWindowBackground
import com.eldalix.android.ttmonitor.ui.base_fragment.BaseDialogFragment
import com.eldalix.android.ttmonitor.utils.AndroidUtils

class BabyStationRunnable2(
    private val fragment: BaseDialogFragment,
    private val kind: Int
) : Runnable {

    override fun run() {
        when (kind) {
            // The cast throws ClassCastException if kind 0 is paired with any other fragment type;
            // the same holds for the else branch.
            0 -> with(fragment as DisplayFlashlightDialogFragment) {
                getDialog()?.run {
                    window?.run {
                        setWindowBackground(requireContext(), R.color.white)
                    }
                }
                // With no arguments, the background is still set, but both brightness calls are
                // skipped.
                val args = arguments ?: return@with

                AndroidUtils.setBrightness(
                    activity?.window,
                    args.getFloat("initial_brightness")
                )
                AndroidUtils.setBrightness(
                    dialog?.window,
                    args.getFloat("brightness")
                )
            }
            else -> with(fragment as DimScreenFragment) {
                // Only FADE_IN takes the delayed path; every other state posts at once.
                when (dimState) {
                    DimScreenFragment.DimState.FADE_IN -> {
                        postDelayedAction()
                    }
                    else -> {
                        postAction()
                    }
                }
            }
        }
    }
}
