/*
 * Shows one title row in a FastAdapter list that can't be selected. The item holds the title
 * string and supplies the header layout and view type. It writes the title into the row's text
 * view on every bind.
 */
package com.eldalix.android.ttmonitor.ui.activity_log.items

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.mikepenz.fastadapter.items.AbstractItem
import com.eldalix.android.ttmonitor.R

class ActivityLogHeaderItem(val title: String) : AbstractItem<ActivityLogHeaderItem.ViewHolder>() {

    override fun bindView(holder: ViewHolder, payloads: List<Any>) {
        super.bindView(holder, payloads)
        holder.titleView.text = title
    }

    override val layoutRes: Int get() {
        return R.layout.view_master_activity_log_header
    }

    override val type: Int get() {
        return 11
    }

    /**
     * The setter discards any value and the getter always returns false, so the header can never
     * be selected.
     */
    override var isSelectable: Boolean set(value) {} get() {
        return false
    }

    override fun getViewHolder(v: View): ViewHolder {
        return ViewHolder(v)
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val titleView: TextView = this.itemView.findViewById<TextView>(R.id.tvTitle)!!
    }
}
