/*
 * Invoking it stores the given VideoCondition in the preview fragment's view model. LiveData
 * setValue must run on the main thread.
 */
package com.eldalix.android.ttmonitor.ui.parent_station

import com.eldalix.ttm.backend.common.video.VideoCondition

class VideoConditionUpdate(private val fragment: PSPreviewVideoFragment, private val videoCondition: VideoCondition) {

    operator fun invoke() {
        fragment.viewModel.videoCondition.value = videoCondition
    }
}
