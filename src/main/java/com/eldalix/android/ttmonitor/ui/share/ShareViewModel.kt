package com.eldalix.android.ttmonitor.ui.share

import android.graphics.Bitmap
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.eldalix.ttm.backend.monitors.tasks.activitylog.Cancellable
import com.eldalix.ttm.backend.monitors.tasks.activitylog.ShareFile
import com.eldalix.ttm.backend.monitors.tasks.activitylog.ShareFileTask
import com.eldalix.ttm.backend.monitors.tasks.activitylog.detail.MediaActivityLogEventModel

class ShareViewModel : ViewModel() {
    var bitmap: Bitmap? = null
    var activityLogEvent: MediaActivityLogEventModel? = null
    var sharedText: String? = null

    var pendingTask: Cancellable? = null

    /**
     * Starts as false so observers never see a null loading state.
     */
    val isLoading: MutableLiveData<Boolean> = MutableLiveData<Boolean>().apply { value = false }

    val shareFileResult = MutableLiveData<GetShareFileResult>()

    /**
     * Downloads the activity log event's file (named after the session's start, eventTime) for
     * the share screen; shareFileResult gets the file or the error. One download at a time.
     */
    fun getShareFile(eventTime: Long) {
        val event = activityLogEvent ?: return
        if (pendingTask != null) return
        isLoading.value = true
        pendingTask = ShareFileTask(eventTime, event, ShareFileCallbackImpl(this)).also { it.shareFile() }
    }

    /**
     * A failure carries the error, and a success carries the file.
     */
    data class GetShareFileResult(val shareFile: ShareFile?, val error: Exception?)
}
