/*
 * Hands the share-file task's outcome to the ShareViewModel by wrapping it in a
 * ParentStationTaskRunnable run through PlatformThreading.runOnMainThread. The error path passes
 * mode 5 with the exception, and the success path passes mode 6 with the ShareFile.
 */
package com.eldalix.android.ttmonitor.ui.share

import com.eldalix.android.ttmonitor.ui.parent_station.ParentStationTaskRunnable
import com.eldalix.ttm.backend.common.core.system.PlatformThreading
import com.eldalix.ttm.backend.monitors.tasks.activitylog.GetShareFileCallback
import com.eldalix.ttm.backend.monitors.tasks.activitylog.ShareFile

class ShareFileCallbackImpl(
        val viewModel: ShareViewModel
) : GetShareFileCallback {
    override fun onError(error: Exception) {
        PlatformThreading.runOnMainThread(ParentStationTaskRunnable(viewModel, 5, error))
    }

    override fun onSuccess(shareFile: ShareFile) {
        PlatformThreading.runOnMainThread(ParentStationTaskRunnable(viewModel, 6, shareFile))
    }
}
