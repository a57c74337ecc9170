/*
 * Runnable that refreshes a command row's player UI, usually posted to run on the view. Depending
 * on its type, it hides the player, shows playback progress from the ogg player's frame position,
 * or delegates to the item's own playback update.
 */
package commanditems

import com.eldalix.android.ttmonitor.platform.platform_classes.utils.TimeFormatter
import android.view.View
import com.eldalix.android.ttmonitor.ui.settings.command.items.CommandItem

/**
 * Type 0 hides the player, type 1 shows the playback progress, any other type updates the holder.
 */
internal class CommandItemProgressTask internal constructor(private val holder: CommandItem.ViewHolder,
                                                            private val item: CommandItem,
                                                            private val type: Int = 1) : Runnable {
    /**
     * Takes the item and holder in the reverse order and forwards them to the primary constructor
     * with the given type.
     */
    internal constructor(item: CommandItem, holder: CommandItem.ViewHolder, type: Int) : this(holder, item, type)

    override fun run() {
        when (type) {
            0 -> {
                holder.playerGroup.visibility = View.GONE
                holder.listGroup.visibility = View.VISIBLE
            }
            1 -> {
                val player = item.player
                // Position is counted in samples at 48 kHz
                val position = player.oggPlayer.framePosition
                // Converts samples to milliseconds. For example, 96000 samples / 48000 = 2 s,
                // which gives a progress of 2000.
                holder.seekBar.progress = ((position / 48000f * 1000).toInt())
                // The same millisecond value is formatted with the item's formatter for the
                // elapsed-time label.
                holder.timeLeft.text = TimeFormatter.formatElapsedMillis(item.formatter, (position / 48000f * 1000).toInt().toLong())
            }
            else -> item.updatePlayback(holder)
        }
    }
}
