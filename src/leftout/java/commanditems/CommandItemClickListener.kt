package commanditems

import android.view.View
import com.eldalix.ttm.backend.monitors.tasks.commands.CommandPlayerListener

/**
 * Type 0 starts playing the item's command; any other type closes the player.
 */
internal class CommandItemClickListener(private val holder: CommandItem.ViewHolder, private val item: CommandItem,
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
        // Counts as playing only when a model is loaded and the state reports playing.
        val playing = player.playingModel != null && player.state.playing
        // Another command is playing, so it is stopped and its listener notified before switching.
        if (playing && player.playingModel != item.command) {
            player.stop()
            (player.listenerHolder.value as CommandPlayerListener?)?.let { it.onPlayerChanged(player) }
        }

        // Tapping the command already playing does nothing; otherwise this holder's listener is
        // registered before play starts.
        if (!playing || (player.playingModel != item.command)) {
            player.listenerHolder.addListener(CommandPlayerStateListener(holder, item))
            player.play(item.command, null)
        }
    }
}
