/*
 * Renders a recorded command as a FastAdapter button. When the item is selected, the button
 * switches to a playback state: elapsed time, a circular progress ring and a close icon tinted
 * with the command's color. Otherwise it shows the command's icon, color and name. bindHolder
 * stores the bound holder in viewHolder, so that later outside calls to resetPlayback and
 * updateProgress change the same views, and playbackPosition is shared between binding and those
 * calls. While a selected item's playbackPosition is still zero, jumping dots replace the label.
 */
package com.eldalix.android.ttmonitor.ui.parent_station.views.items

import android.content.Context
import android.content.res.ColorStateList
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.eldalix.android.ttmonitor.BuildConfig
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.extensions.colorValue
import com.eldalix.android.ttmonitor.extensions.iconDescription
import com.eldalix.android.ttmonitor.extensions.iconDrawable
import com.eldalix.android.ttmonitor.platform.platform_classes.utils.TimeFormatter
import com.eldalix.android.ttmonitor.ui.activity_log.UiUpdateTask
import com.eldalix.android.ttmonitor.ui.parent_station.views.PSDisplayMode
import com.eldalix.android.ttmonitor.ui.views.CircularTimedProgressView
import com.eldalix.android.ttmonitor.ui.views.JumpingDotsView
import com.eldalix.android.ttmonitor.utils.AndroidUtils
import com.eldalix.ttm.backend.common.core.system.PlatformThreading
import com.eldalix.ttm.backend.monitors.database.model.BaseDbCommand
import com.eldalix.ttm.backend.monitors.database.model.DbCommand

/**
 * Passes type 5 to the base, but identifier is overridden below, so several command items can
 * share the type without sharing an identifier.
 */
class CommandPanelCommandItem(
    val command: DbCommand,
    context: Context,
    displayMode: PSDisplayMode
) : CommandPanelSimpleButtonItem(5, context, displayMode) {
    override val layoutRes: Int
        get() = R.layout.view_command_panel_command_item
    override fun getViewHolder(v: View): RecyclerView.ViewHolder = ViewHolder(v)

    /**
     * Elapsed playback, formatted as milliseconds for the label; zero means playback has not
     * reported a position yet.
     */
    var playbackPosition = 0L

    override fun bindHolder(holder: CommandPanelSimpleButtonItem.ViewHolder, payloads: List<Any>) {
        super.bindHolder(holder, payloads)

        // Only this class's holder has the playback views; any other holder gets just the base
        // binding.
        if (holder is CommandPanelCommandItem.ViewHolder) {
            // Kept so that later updateProgress and resetPlayback calls reach the views of the
            // most recent bind.
            viewHolder = holder

            val label = holder.nameLabel
            val playbackLayout = holder.layoutPlayback
            val progressView = holder.progressView
            val loadingDots = holder.loadingDots

            if (isSelected) {
                val color = command.color.colorValue
                progressView.setColor(color)
                holder.closeIcon.imageTintList = ColorStateList.valueOf(color)

                label.text = timeFormatter.formatElapsedMillis(playbackPosition)
                playbackLayout.isVisible = true

                // Video mode removes the overlay's elevation and uses white dots; other modes
                // raise it by 4dp and use darker dots.
                if (displayMode == PSDisplayMode.VIDEO) {
                    playbackLayout.elevation = 0f
                    loadingDots.setDotsColor(ContextCompat.getColor(context, R.color.white))
                } else {
                    playbackLayout.elevation = AndroidUtils.dpToPx(4f).toFloat()
                    // Reassign the background so that it is redrawn
                    val background = playbackLayout.background
                    playbackLayout.background = null
                    playbackLayout.background = background
                    loadingDots.setDotsColor(ContextCompat.getColor(context, R.color.black_54))
                }

                // A positive position restarts the ring from it; zero hides the label behind
                // jumping dots until resetPlayback or a rebind with a position.
                if (playbackPosition > 0) {
                    updateProgress()
                } else {
                    viewHolder?.run {
                        loadingDots.isVisible = true
                        nameLabel.isInvisible = true
                        loadingDots.startJumping()
                    }
                }
            } else {
                // isInvisible keeps the hidden views' layout space, so the button keeps its size
                // between states.
                label.isVisible = true
                playbackLayout.isInvisible = true
                loadingDots.isInvisible = true

                holder.background.backgroundTintList = ColorStateList.valueOf(command.color.colorValue)
                holder.icon.setImageDrawable(command.icon.iconDrawable)

                // A null or blank name falls back to the icon's description.
                label.text = if (command.get(BaseDbCommand.name, true).isNullOrBlank()) {
                    command.icon.iconDescription
                } else {
                    command.get(BaseDbCommand.name, true)
                }

                // Leaving selection clears position and ring, so the next selection starts in the
                // loading state.
                playbackPosition = 0L
                progressView.reset()
            }
        }
    }

    /**
     * Built from the command's hashCode, so commands with equal hash codes get the same
     * identifier.
     */
    override var identifier: Long
        get() = command.hashCode().toLong()
        // The identifier is derived from the command and cannot be set
        set(value) {
        }

    val timeFormatter = TimeFormatter.create()
    /**
     * Null until the first bind with this class's holder; until then, updateProgress and
     * resetPlayback leave the views unchanged.
     */
    var viewHolder: ViewHolder? = null

    override fun createViewHolder(v: View): CommandPanelSimpleButtonItem.ViewHolder = ViewHolder(v)

    inner class ViewHolder(view: View) : CommandPanelSimpleButtonItem.ViewHolder(view) {
        val layoutPlayback: ConstraintLayout = view.findViewById(R.id.layoutPlayback)
        val progressView: CircularTimedProgressView = view.findViewById(R.id.viewProgress)
        val closeIcon: ImageView = view.findViewById(R.id.ivClose)
        val loadingDots: JumpingDotsView = view.findViewById(R.id.viewLoadingDots)
    }

    /**
     * Sets position to zero, stops and hides the dots, shows the label, and restarts the ring from
     * zero, once directly and once through the main thread.
     */
    fun resetPlayback() {
        playbackPosition = 0L
        PlatformThreading.runOnMainThread { updateProgress() }

        viewHolder?.run {
            loadingDots.animator?.end()
            loadingDots.isInvisible = true
            nameLabel.isVisible = true
        }
        updateProgress()
    }

    /**
     * Does nothing until a holder is bound, because every view access goes through viewHolder.
     */
    fun updateProgress() {
        if (BuildConfig.isInScreenshotMode) {
            // Screenshot mode shows a fixed progress
            viewHolder?.progressView?.start(1, 1)
            viewHolder?.progressView?.let {
                // Hands a fixed progress value to UiUpdateTask on the main thread instead of using
                // the command's duration.
                PlatformThreading.runOnMainThread(UiUpdateTask(
                    it, 0.66f, 2
                )
                )
            }
        } else {
            // Uses the command's audio duration as the total and playbackPosition as the start, so
            // a reset position of zero starts the ring from empty.
            viewHolder?.progressView?.start(command.get(BaseDbCommand.audioDuration, true), playbackPosition)
        }
    }

    companion object {
        const val COMMAND_TYPE_DEFAULT = 0
    }
}
