/*
 * Routes a view click one of two ways, picked by the constructor's Int. With 0 it treats the other
 * two arguments as a RecyclerView view holder and an event hook, and hands the click to the hook
 * along with the adapter, position and item. With any other value it treats them as a
 * VideoRecordingButton and an optional listener, and passes on one click at a time.
 */
package com.mikepenz.fastadapter.utils

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.IItem
import com.mikepenz.fastadapter.listeners.ClickEventHook
import com.mikepenz.fastadapter.listeners.EventHook
import com.eldalix.android.ttmonitor.view.VideoRecordingButton

class a_2(
    private val C: Any,
    private val B: Int,
    private val D: Any?) : View.OnClickListener {

    @Suppress("UNCHECKED_CAST")
    override fun onClick(v: View) {
        when (B) {
            0 -> {
                val viewHolder = C as RecyclerView.ViewHolder
                val hook = D as EventHook<*>
                // The adapter is read back from the item view's tag, so a view without a
                // FastAdapter tag silently drops the click.
                val fastAdapter = viewHolder.itemView.getTag(com.mikepenz.fastadapter.R.id.fastadapter_item_adapter) as? FastAdapter<IItem<*>>
                if (fastAdapter != null) {
                    val position = viewHolder.adapterPosition
                    // A holder that no longer has an adapter position reports NO_POSITION, and the
                    // click is ignored.
                    if (position != RecyclerView.NO_POSITION) {
                        val item: IItem<*>? = FastAdapter.d(viewHolder)
                        if (item != null) {
                            (hook as ClickEventHook<IItem<*>>)
                                .onClick(v, position, fastAdapter, item)
                        }
                    }
                }
            }
            else -> {
                val button = C as VideoRecordingButton
                val listener = D as View.OnClickListener?
                // forwards a single click, then blocks further ones until the button allows clicks again
                if (button.clickEnabled) {
                    // A null listener still turns clickEnabled off, so the click is swallowed.
                    listener?.onClick(v)
                    button.clickEnabled = false
                }
            }
        }
    }
}
