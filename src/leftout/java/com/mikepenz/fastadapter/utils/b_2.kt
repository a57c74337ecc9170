/*
 * Forwards a long click on a RecyclerView item to a LongClickEventHook. It passes along the view,
 * the holder's adapter position, the FastAdapter stored in the item view's tag and the item
 * returned by FastAdapter.d.
 */
package com.mikepenz.fastadapter.utils

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.IItem
import com.mikepenz.fastadapter.listeners.EventHook
import com.mikepenz.fastadapter.listeners.LongClickEventHook

class b_2(private val B: RecyclerView.ViewHolder,
          private val C: EventHook<*>) : View.OnLongClickListener {
    @Suppress("UNCHECKED_CAST")
    override fun onLongClick(v: View): Boolean {
        val viewHolder = B
        val hook = C
        val fastAdapter = viewHolder.itemView.getTag(com.mikepenz.fastadapter.R.id.fastadapter_item_adapter) as? FastAdapter<IItem<*>>
        if (fastAdapter != null) {
            val position = viewHolder.adapterPosition
            if (position != RecyclerView.NO_POSITION) {
                val item: IItem<*>? = FastAdapter.d(viewHolder)
                if (item != null) {
                    // The unchecked cast throws ClassCastException if the hook is another
                    // EventHook type, and the hook's result decides whether the long click counts
                    // as consumed.
                    return (hook as LongClickEventHook<IItem<*>>).onLongClick(
                        v, position, fastAdapter, item)
                }
            }
        }
        // A missing adapter, position or item reports the long click as not consumed.
        return false
    }
}
