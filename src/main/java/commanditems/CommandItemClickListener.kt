/*
 * Click handler for a command list row. It either starts the row's command on the item's player or
 * stops the player and returns the row to its list view.
 */
package commanditems

import android.view.View
import com.eldalix.android.ttmonitor.ui.settings.command.items.CommandItem

/**
 * Type 0 starts playing the item's command; any other type closes the player.
 */
internal class CommandItemClickListener(private val item: CommandItem, private val holder: CommandItem.ViewHolder,
                                        private val type: Int) :
        View.OnClickListener {
    override fun onClick(v: View) {
        if (type != 0) {
            item.player.stop()
            holder.playerGroup.visibility = View.GONE
            holder.listGroup.visibility = View.VISIBLE
            return
        }

        val player = item.player
        // Counts as playing only when a command is loaded and the ogg player is running.
        val playing = player.currentCommand != null && player.oggPlayer.running
        // A different command is playing. It is stopped, and the current listener is told so its
        // row can refresh before the listener is replaced below.
        if (playing && player.currentCommand != item.command) {
            player.stop()
            player.listener.listener?.let { it.onStateChanged(player) }
        }

        // Clicking the command that is already playing does nothing.
        if (!playing || (player.currentCommand != item.command)) {
            // The listener is set before playback starts, so this row receives the new command's
            // state changes.
            player.listener.setListener(CommandPlayerStateListener(holder, item))
            player.playCommand(item.command, null)
        }
    }
}
