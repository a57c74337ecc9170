/*
 * Function object that asks the fragment to finish the recording preview when invoked.
 */
package com.eldalix.android.ttmonitor.ui.parent_station

class PSPreviewVideoFragmentStopRecordingAction(private val fragment: PSPreviewVideoFragment) : () -> Unit {
    override fun invoke() {
        fragment.finishRecordingPreview()
    }
}
