/*
 * Reacts to one boolean result in one of three ways, chosen by kind, with the untyped target cast
 * to match that kind. Kind 0 runs a plain function and kind 1 continues or abandons starting the
 * preview fragment's video. Any other kind restores a FabWithSubtitle from its loading state.
 */
package com.eldalix.android.ttmonitor.ui.parent_station

import android.view.View
import com.eldalix.android.ttmonitor.view.actionmenu.FabWithSubtitle
import com.eldalix.ttm.backend.common.core.callbacks.BoolCallback
import com.eldalix.ttm.backend.common.tasks.stations.receiver.ReceiverStationVideo
import com.eldalix.ttm.backend.monitors.tasks.stations.parentstation.ParentToBabySession

class PreviewBoolCallback(
    val kind: Int,
    val target: Any
) : BoolCallback {
    override fun onResult(success: Boolean) {
        when (kind) {
            // For kind 0 the target must be a () -> Unit, and success is ignored.
            0 -> (target as () -> Unit).invoke()
            1 -> {
                val fragment = target as PSPreviewVideoFragment
                if (success) {
                    val psSession: ParentToBabySession = fragment.viewModel.focusedStation
                    val seeMeCallback = StartBroadcastingSeeMeCallback(fragment)
                    val receiverStation: ReceiverStationVideo = psSession.video
                    // On success, task 16 is posted to the focused station's video receiver, with
                    // a callback that reports back to the same fragment.
                    receiverStation.post(ParentStationTaskRunnable(receiverStation, 16, seeMeCallback))
                } else {
                    // On failure, mode 2 of PreviewVideoRunnable runs on the UI thread; if the
                    // fragment has no activity, nothing runs.
                    fragment.activity?.runOnUiThread(
                        PreviewVideoRunnable(fragment, 2)
                    )
                }
            }

            else -> (target as FabWithSubtitle).binding.also { binding ->
                binding.progressBar.visibility = View.GONE
                // The spinner is hidden and the button shown whether or not the call succeeded.
                binding.fab.visibility = View.VISIBLE
            }
        }
    }
}
