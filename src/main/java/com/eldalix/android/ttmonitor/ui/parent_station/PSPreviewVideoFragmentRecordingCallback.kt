package com.eldalix.android.ttmonitor.ui.parent_station

import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.ui.dialogs.CommonDialog
import com.eldalix.ttm.backend.monitors.tasks.stations.parentstation.StartVideoRecordingCallback
import com.eldalix.ttm.backend.monitors.tasks.stations.parentstation.StartVideoRecordingError

class PSPreviewVideoFragmentRecordingCallback(private val fragment: PSPreviewVideoFragment) : StartVideoRecordingCallback {
    override fun onProgress(secondsUntilStart: Long) {
        fragment.run {
            // Returns before touching binding whenever P1() is false.
            if (!P1()) return
            // The countdown restarts from the remaining seconds the backend reports.
            binding.btnRecordVideo.startCountdown(secondsUntilStart, 0)
        }
    }

    override fun onError(error: StartVideoRecordingError) {
        fragment.run {
            if (!P1()) return
            when (error) {
                StartVideoRecordingError.ALREADY_RECORDING -> {
                    // The dialog is shown and recording mode is left only when M1() holds;
                    // otherwise the error is dropped.
                    if (M1()) {
                        CommonDialog.PredefinedDialogs.showFeatureAlreadyInUseDialog(
                            q2(),
                            getString(R.string.feature_already_in_use_title),
                            getString(R.string.feature_already_in_use_message)
                        )
                        switchFromRecording()
                    }
                }
                StartVideoRecordingError.SAVE_ERROR -> onVideoSaveError()
                else -> {}
            }
        }
    }
}
