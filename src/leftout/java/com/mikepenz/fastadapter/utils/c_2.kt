/*
 * Forwards a touch on a RecyclerView item, with its MotionEvent, to a TouchEventHook. The call
 * includes the holder's adapter position, the FastAdapter found in the item view's tag and the
 * item returned by FastAdapter.d.
 */
package com.mikepenz.fastadapter.utils

import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.IItem
import com.mikepenz.fastadapter.listeners.EventHook
import com.mikepenz.fastadapter.listeners.TouchEventHook

class c_2(private val B: RecyclerView.ViewHolder, private val C: EventHook<*>) : View.OnTouchListener {
    @Suppress("UNCHECKED_CAST")
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        val viewHolder = B
        val hook = C
        val fastAdapter = viewHolder.itemView.getTag(com.mikepenz.fastadapter.R.id.fastadapter_item_adapter) as? FastAdapter<IItem<*>>
        if (fastAdapter != null) {
            val position = viewHolder.adapterPosition
            if (position != RecyclerView.NO_POSITION) {
                val item: IItem<*>? = FastAdapter.d(viewHolder)
                if (item != null) {
                    // The unchecked cast throws ClassCastException for any other hook type, and
                    // the hook's return value is reported back as the consumed flag.
                    return (hook as TouchEventHook<IItem<*>>).onTouch(v, event, position, fastAdapter, item)
                }
            }
        }
        // Returning false leaves the touch unconsumed, so the view's own touch handling still
        // runs.
        return false
    }
}
