/*
 * Receives progress and errors from starting a video recording, checking isAdded first each time.
 * Progress drives the record button's countdown. An already-running recording shows a dialog and
 * calls switchFromRecording, and a failure goes to onVideoSaveError.
 */
package com.eldalix.android.ttmonitor.ui.parent_station

import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.ui.dialogs.CommonDialog
import com.eldalix.ttm.backend.monitors.tasks.stations.parentstation.StartVideoRecordingCallback
import com.eldalix.ttm.backend.monitors.tasks.stations.parentstation.StartVideoRecordingError

class PSPreviewVideoFragmentRecordingCallback(private val fragment: PSPreviewVideoFragment) : StartVideoRecordingCallback {
    override fun onProgress(secondsUntilStart: Long) {
        fragment.run {
            // Returns before touching binding whenever isAdded is false.
            if (!isAdded) return
            // secondsUntilStart is passed through unchanged as the countdown's first argument.
            binding.videoRecordButton.startCountdown(secondsUntilStart, 0)
        }
    }

    override fun onError(error: StartVideoRecordingError) {
        fragment.run {
            if (!isAdded) return
            // Error values other than ALREADY_RUNNING and FAILED fall to the empty else and are
            // ignored.
            when (error) {
                StartVideoRecordingError.ALREADY_RUNNING -> {
                    // The dialog is shown and recording mode is left only when isAdded holds;
                    // otherwise the error is dropped.
                    if (isAdded) {
                        // requireActivity and getString both need an attached fragment, which the
                        // isAdded checks ensure.
                        CommonDialog.PredefinedDialogs.showFeatureAlreadyInUseDialog(
                            requireActivity(),
                            getString(R.string.feature_already_in_use_title),
                            getString(R.string.feature_already_in_use_message)
                        )
                        switchFromRecording()
                    }
                }
                StartVideoRecordingError.FAILED -> onVideoSaveError(this)
                else -> {}
            }
        }
    }
}
