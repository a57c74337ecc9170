package com.eldalix.android.ttmonitor.ui.share

import android.content.Intent
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.ui.dialogs.AbstractPopupDialogFragment
import com.eldalix.android.ttmonitor.ui.dialogs.CommonDialog
import com.eldalix.ttm.backend.common.core.system.PlatformThreading
import com.eldalix.ttm.backend.monitors.tasks.activitylog.GetUrlCallback
import com.eldalix.ttm.backend.monitors.tasks.activitylog.detail.MediaActivityLogEventModel
import com.eldalix.ttm.backend.monitors.tasks.activitylog.detail.PhotoActivityLogEventModel

/**
 * Shares a photo of the activity log: its signed link, asked from the cloud, goes to the app the
 * user picks. (The share screens of recordings come with the parent station's screens.)
 */
open class SharePhotoFragment : AbstractPopupDialogFragment() {

    var event: MediaActivityLogEventModel? = null

    override fun getTitle(): String = getString(R.string.button_share)
    override fun getMessage(): String? = null
    override fun getPrimaryButtonText(): String = getString(R.string.button_share)
    override fun getSecondaryButtonText(): String = getString(R.string.button_cancel)

    override fun handleButtonClick(buttonId: Int) {
        val media = event
        if (buttonId == R.id.dialogPrimaryButton && media != null) {
            media.getFileUrl(media.fileExtension, "", object : GetUrlCallback {
                override fun onUrlReceived(url: String) = PlatformThreading.runOnMainThread {
                    activity?.startActivity(Intent.createChooser(Intent(Intent.ACTION_SEND).setType("text/plain")
                        .putExtra(Intent.EXTRA_TEXT, url), getTitle()))
                }

                override fun onError(e: Exception) = PlatformThreading.runOnMainThread {
                    activity?.let { CommonDialog.PredefinedDialogs.showErrorDialog(it) }
                }
            })
        }
        super.handleButtonClick(buttonId)
    }

    companion object {
        fun newInstance(type: ShareType, event: PhotoActivityLogEventModel, offset: Long) =
            SharePhotoFragment().also { it.event = event }
    }
}
