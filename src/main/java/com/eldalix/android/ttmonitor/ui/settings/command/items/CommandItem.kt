/*
 * Shows one stored command as a row in a FastAdapter list; the row can be dragged and is keyed by
 * the command's row id. Binding fills in the name, icon and color. When the shared CommandPlayer
 * is on this command, the row switches to its player group and registers a listener whose
 * callbacks post work to the holder's views; unbindView clears that listener. Playback figures are
 * read from the player's sample counters and converted to milliseconds.
 */
package com.eldalix.android.ttmonitor.ui.settings.command.items

import android.content.Context
import android.content.res.ColorStateList
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.mikepenz.fastadapter.drag.IDraggable
import com.mikepenz.fastadapter.items.AbstractItem
import com.eldalix.android.ttmonitor.MyApp
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.extensions.colorResource
import com.eldalix.android.ttmonitor.extensions.colorValue
import com.eldalix.android.ttmonitor.extensions.iconDescription
import com.eldalix.android.ttmonitor.extensions.iconDrawable
import com.eldalix.android.ttmonitor.platform.platform_classes.utils.TimeFormatter
import com.eldalix.ttm.backend.monitors.database.model.BaseDbCommand
import com.eldalix.ttm.backend.monitors.database.model.DbCommand
import com.eldalix.ttm.backend.monitors.tasks.commands.CommandPlayer
import com.eldalix.ttm.backend.monitors.tasks.commands.CommandPlayerListener
import commanditems.CommandItemClickListener
import commanditems.CommandItemProgressTask

class CommandItem(
  val command: DbCommand,
  val player: CommandPlayer,
) : AbstractItem<CommandItem.ViewHolder>(), IDraggable {
  /**
   * Each item has its own formatter, and only updatePlayback uses it, to render the time labels.
   */
  val formatter: TimeFormatter = TimeFormatter.create()

  /**
   * The command's row id is the id. Assigned ids are ignored.
   */
  override var identifier: Long
    get() {
      return command.rowId
    }
    set(value) {
    }

  /**
   * Empties the player's listener slot when this item holds the player's current command, so
   * nothing keeps posting to this holder's views.
   */
  override fun unbindView(holder: ViewHolder): Unit {
    if (player.currentCommand == command) {
      player.listener.setListener(null)
    }
  }

  override val type: Int
    get() = R.id.fastadapter_paired_devices_item_id

  override val isDraggable: Boolean
    get() = true

  override val layoutRes: Int
    get() = R.layout.item_command

  override fun getViewHolder(v: View): ViewHolder {
    return ViewHolder(v)
  }

  override fun bindView(
    holder: ViewHolder,
    payloads: List<Any>,
  ): Unit {
    super.bindView(holder, payloads)
    // The row and the stop button get the same listener class, told apart by the kind values 0 and
    // 1.
    holder.row.setOnClickListener(CommandItemClickListener(this, holder, 0))
    holder.stopButton.setOnClickListener(CommandItemClickListener(this, holder, 1))
    holder.seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
      override fun onProgressChanged(
        seekBar: SeekBar?,
        progress: Int,
        fromUser: Boolean,
      ): Unit {
        // Only user drags seek. Progress set by updatePlayback also fires this callback with
        // fromUser false, so it does not feed back into the player. The value passed is in the
        // same milliseconds that updatePlayback writes.
        if (fromUser) {
          player.oggPlayer.seekTo(progress.toLong())
        }
      }

      override fun onStartTrackingTouch(seekBar: SeekBar?): Unit {
      }

      override fun onStopTrackingTouch(seekBar: SeekBar?): Unit {
      }
    })
    // Only the row of the player's current command shows playback. Binding it sets the player's
    // listener to one tied to this holder.
    if (player.currentCommand == command) {
      updatePlayback(holder)
      player.listener.setListener(object : CommandPlayerListener {
        // Each callback posts a task to a view instead of touching views directly, so the work
        // runs on that view's UI thread.
        override fun onProgressChanged(commandPlayer: CommandPlayer): Unit {
          val runnable = CommandItemProgressTask(
            holder,
            this@CommandItem,
          )
          holder.seekBar.post(runnable)
        }

        override fun onStateChanged(commandPlayer: CommandPlayer): Unit {
          val runnable = CommandItemProgressTask(this@CommandItem, holder, 0)
          holder.row.post(runnable)
        }

        override fun onCommandChanged(command: DbCommand, commandPlayer: CommandPlayer): Unit {
          val runnable = CommandItemProgressTask(this@CommandItem, holder, 2)
          holder.row.post(runnable)
        }
      })
    } else {
      // Rows for other commands reset both groups, because a recycled holder may still be showing
      // another row's player.
      holder.playerGroup.visibility = View.GONE
      holder.listGroup.visibility = View.VISIBLE
    }
    val property = BaseDbCommand.name
    val rawName = command.get(property, true)
    // A null or empty stored name falls back to the icon's description.
    val name = (if (rawName == null || rawName.isEmpty()) {
      command.icon.iconDescription
    } else {
      command.get(property, true)
    })
    holder.name.setText(name)
    val drawable = command.icon.iconDrawable
    holder.icon.setImageDrawable(drawable)
    // The color resource is resolved with the application context, so no view context is needed.
    val context: Context = MyApp.appContext
    val colorTint = ContextCompat.getColorStateList(context, command.color.colorResource)
    holder.icon.setBackgroundTintList(colorTint)
  }

  inner class ViewHolder(
    view: View,
  ) : RecyclerView.ViewHolder(view) {
    public final val row: ViewGroup =
        view.findViewById(R.id.commandRow)

    public final val icon: ImageView =
        view.findViewById(R.id.fabCommand)

    public final val name: TextView =
        view.findViewById(R.id.commandName)

    public final val seekBar: SeekBar =
        view.findViewById(R.id.commandSeekBar)

    public final val duration: TextView =
        view.findViewById(R.id.commandDuration)

    public final val timeLeft: TextView =
        view.findViewById(R.id.commandTimeLeft)

    public final val overflowButton: ImageButton =
        view.findViewById(R.id.btnOverflow)

    public final val stopButton: ImageButton =
        view.findViewById(R.id.btnStop)

    public final val playerGroup: Group =
        view.findViewById(R.id.groupPlayer)

    public final val listGroup: Group =
        view.findViewById(R.id.groupList)
  }

  /**
   * Switches the row to player mode and refreshes the stop button tint, the seek bar range and
   * position, and both time labels from the player's counters.
   */
  fun updatePlayback(holder: ViewHolder): Unit {
    holder.playerGroup.visibility = View.VISIBLE
    holder.listGroup.visibility = View.GONE
    val colorTint = ColorStateList.valueOf(command.color.colorValue)
    holder.stopButton.imageTintList = colorTint
    // The seek bar max is the stored audioDuration, and the progress below is in milliseconds, so
    // the stored value is used as milliseconds.
    val audioDuration = command.get(BaseDbCommand.audioDuration, true).toInt()
    holder.seekBar.max = audioDuration
    // Positions are counted in samples at 48 kHz; convert them to milliseconds.
    val progress = (player.oggPlayer.playedSamples / 48000.0f * 1000f).toInt()
    holder.seekBar.progress = progress
    val totalSamples = player.oggPlayer.totalSamples
    // For example, 240000 total samples become 240000 / 48000 * 1000 = 5000 ms before formatting.
    val durText = formatter.formatElapsedMillis((totalSamples / 48000.0f * 1000f).toInt().toLong())
    holder.duration.setText(durText)
    val playedSamples = player.oggPlayer.playedSamples
    val playedText = formatter.formatElapsedMillis((playedSamples / 48000.0f * 1000f).toInt().toLong())
    holder.timeLeft.setText(playedText)
  }
}
