/*
 * Shows one CommandIcon as a tinted floating action button in a FastAdapter list. Its identity
 * comes from the icon's enum ordinal, and each bind picks the selected or normal tint pair from
 * IconColor.
 */
package com.eldalix.android.ttmonitor.ui.settings.command.items

import android.content.res.ColorStateList
import android.view.View
import android.view.ViewGroup
import androidx.annotation.ColorInt
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.mikepenz.fastadapter.items.AbstractItem
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.extensions.iconDescription
import com.eldalix.android.ttmonitor.extensions.iconDrawable
import com.eldalix.ttm.backend.monitors.tasks.commands.CommandIcon

class CommandIconItem(
  val commandIcon: CommandIcon,
  val color: IconColor,
) : AbstractItem<CommandIconItem.ViewHolder>() {
  /**
   * The ordinal keeps each icon unique in the adapter. The setter discards any assigned id, so the
   * adapter cannot replace it.
   */
  override var identifier: Long
    get() {
      return commandIcon.ordinal.toLong()
    }
    set(value) {
    }

  override val type: Int
    get() = R.id.fastadapter_paired_devices_item_id

  override val layoutRes: Int
    get() = R.layout.item_command_icon

  override fun getViewHolder(v: View): ViewHolder {
    return ViewHolder(v)
  }

  override fun bindView(
    holder: ViewHolder,
    payloads: List<Any>,
  ): Unit {
    super.bindView(holder, payloads)
    val drawable = commandIcon.iconDrawable
    holder.icon.setImageDrawable(drawable)
    holder.icon.contentDescription = commandIcon.iconDescription
    // isSelected is the adapter's selection flag and tints are set only here, so the item must be
    // rebound for a selection change to show.
    if (isSelected) {
      holder.icon.imageTintList =
          ColorStateList.valueOf(color.selectedColor)
      holder.icon.backgroundTintList =
          ColorStateList.valueOf(color.selectedBackground)
    } else {
      holder.icon.imageTintList =
          ColorStateList.valueOf(color.normalColor)
      holder.icon.backgroundTintList =
          ColorStateList.valueOf(color.normalBackground)
    }
  }

  public class IconColor(
    @ColorInt
    public val selectedColor: Int,
    @ColorInt
    public val normalColor: Int,
    @ColorInt
    public var selectedBackground: Int,
    @ColorInt
    public val normalBackground: Int,
  )

  inner class ViewHolder(
    view: View,
  ) : RecyclerView.ViewHolder(view) {
    public final val icon: FloatingActionButton =
        view.findViewById(R.id.commandIcon)

    public final val itemLayout: ViewGroup =
        view.findViewById(R.id.itemLayout)
  }
}
