/*
 * Shows a loaded snapshot preview in two hops. Mode 0 posts a copy of itself with mode 1 to the
 * main thread. Mode 1 sets the preview image, stores the preview's event in the view model, hides
 * the spinner and reverses the shutter animator.
 */
package com.eldalix.android.ttmonitor.ui.share

import android.graphics.Bitmap
import com.eldalix.ttm.backend.common.core.system.PlatformThreading
import com.eldalix.ttm.backend.monitors.tasks.activitylog.ActivityLogVideoSnapshotPreview

class SharePhotoPreviewRunnable(
        val fragment: SharePhotoFragment,
        val bitmap: Bitmap,
        val preview: ActivityLogVideoSnapshotPreview,
        val mode: Int
) : Runnable {
    override fun run() {
        when (mode) {
            0 -> {
                PlatformThreading.runOnMainThread(SharePhotoPreviewRunnable(fragment, bitmap, preview, 1))
            }
            else -> {
                // If the fragment was detached before the main-thread hop ran, the preview is
                // dropped and nothing is touched.
                if (fragment.isAdded) {
                    fragment.binding.previewImage.setImageBitmap(bitmap)
                    fragment.viewModel.activityLogEvent = preview.event
                    fragment.binding.loadingIndicator.hide()
                    fragment.shutterAnimator.reverse()
                }
            }
        }
    }
}
