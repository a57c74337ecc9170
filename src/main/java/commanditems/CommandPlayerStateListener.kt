package commanditems

import com.eldalix.android.ttmonitor.ui.settings.command.items.CommandItem
import com.eldalix.ttm.backend.monitors.tasks.commands.CommandPlayer
import com.eldalix.ttm.backend.monitors.tasks.commands.CommandPlayerListener
import com.eldalix.ttm.backend.monitors.database.model.DbCommand

/**
 * The player's listener while a tapped row plays: each change is posted to the row's views.
 */
internal class CommandPlayerStateListener(private val holder: CommandItem.ViewHolder, private val item: CommandItem) :
        CommandPlayerListener {
    override fun onStateChanged(player: CommandPlayer) {
        holder.row.post(CommandItemProgressTask(holder, item, 0))
    }

    override fun onProgressChanged(player: CommandPlayer) {
        holder.seekBar.post(CommandItemProgressTask(holder, item))
    }

    override fun onCommandChanged(command: DbCommand, player: CommandPlayer) {
        holder.row.post(CommandItemProgressTask(holder, item, 2))
    }
}
