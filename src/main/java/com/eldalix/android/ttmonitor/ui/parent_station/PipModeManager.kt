package com.eldalix.android.ttmonitor.ui.parent_station

import android.app.Activity
import android.app.PictureInPictureParams
import android.os.Build
import android.util.Rational

/**
 * The parent station's picture-in-picture window: its aspect ratio follows the preview shown
 * (4:3 for the baby's preview, the frame's for the video).
 */
class PipModeManager(private val activity: Activity) {

    var aspectRatio = Rational(4, 3)

    /** Hands the window's parameters to the system. */
    fun update() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            activity.setPictureInPictureParams(PictureInPictureParams.Builder().setAspectRatio(aspectRatio).build())
        }
    }
}
