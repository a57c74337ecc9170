/*
 * Runnable that applies one UI or device update chosen by kind, casting target to the type that
 * kind expects; level is used only by kinds 1 and up. Kind 0 puts an event item's row into its
 * loading layout, kind 1 sets screen brightness for a flashlight dialog or its activity, and kind
 * 2 sets a circular progress view. Other kinds send a new level to the receiver station's video
 * flashlight.
 */
package com.eldalix.android.ttmonitor.ui.activity_log

import android.view.View
import androidx.constraintlayout.widget.Group
import com.eldalix.android.ttmonitor.MyApp
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.ui.activity_log.items.AwakeLogEventItem
import com.eldalix.android.ttmonitor.ui.baby_station.DisplayFlashlightDialogFragment
import com.eldalix.android.ttmonitor.ui.views.CircularTimedProgressView
import com.eldalix.android.ttmonitor.utils.AndroidUtils
import com.eldalix.ttm.backend.common.comm.messages.CommonMessages
import com.eldalix.ttm.backend.common.tasks.stations.receiver.ReceiverStationCameraManager
import com.eldalix.ttm.backend.common.tasks.stations.receiver.VideoFlashlightCommand
import kotlin.math.abs

class UiUpdateTask(val target: Any, val level: Float, val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                val item = target as AwakeLogEventItem
                val holder = item.holder
                val groupDownload = holder?.findView(R.id.groupDownload) as Group?
                // Switch to the download layout unless it is already shown
                if ((holder == null || groupDownload == null || groupDownload.visibility != View.VISIBLE)) {
                    item.showPlayer()

                    item.holder?.apply {
                        titleView.visibility = View.INVISIBLE
                        durationView.visibility = View.INVISIBLE
                        playIconView.visibility = View.GONE
                        (findView(R.id.groupPlayer) as Group?)?.visibility = View.INVISIBLE
                        (findView(R.id.groupDownload) as Group?)?.visibility = View.VISIBLE
                    }
                }
                // The duration label gets the loading text on every run, even when the download
                // layout was already visible.
                item.holder?.durationView?.text = MyApp.instance().getString(R.string.loading_title)

            }
            1 -> {
                val fragment = target as DisplayFlashlightDialogFragment

                val decorView = fragment.dialog?.window?.decorView
                // Brightness goes to the dialog window only while its decor view is visible.
                // Otherwise, or when there is no dialog, it goes to the host activity's window,
                // and nothing happens if the fragment has no activity.
                if (decorView != null && decorView.visibility == View.VISIBLE) {
                    AndroidUtils.setBrightness(fragment.dialog!!.window, level)
                } else {
                    fragment.activity?.let {
                        AndroidUtils.setBrightness(it.window, level)
                    }
                }
            }
            2 -> {
                val progressView = target as CircularTimedProgressView
                CircularTimedProgressView.setProgress(progressView, level)
            }
            else -> {
                val flashlight = (target as ReceiverStationCameraManager).flashlight
                // A disabled flashlight ignores the level and leaves lastLevel unchanged.
                if (flashlight.isEnabled) {
                    // Update the flashlight if necessary
                    if (abs(flashlight.lastLevel - level) > 0.01) {
                        flashlight.commandSender.send(
                            VideoFlashlightCommand(
                                CommonMessages.SetVideoFlashlightMessage(true, level),
                                2
                            )
                        )
                        // Stored only when sent, so a drift made of steps each under 0.01 still
                        // sends once it adds up to more.
                        flashlight.lastLevel = level
                    }
                }
            }
        }
    }
}
