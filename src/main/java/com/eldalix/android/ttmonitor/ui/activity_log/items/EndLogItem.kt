/*
 * Draws the fixed closing row of the activity log: a "monitoring ended" title and end icon in the
 * ending layout, never showing relative time because showRelative is passed as false.
 */
package com.eldalix.android.ttmonitor.ui.activity_log.items

import android.view.View
import android.widget.TextView
import com.eldalix.android.ttmonitor.MyApp
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.utils.AndroidUtils

class EndLogItem : BaseLogItem<EndLogItem.ViewHolder>(showRelative = false) {

    override val type: Int = 101
    override val layoutRes: Int = R.layout.view_activity_log_ending_item

    override fun getViewHolder(v: View): ViewHolder {
        return ViewHolder(v)
    }

    override fun bindView(holder: ViewHolder, payloads: List<Any>) {
        super.bindView(holder, payloads)

        holder.itemView.background = null
        holder.titleView.text = MyApp.instance.getString(R.string.monitoring_ended_title)
        holder.iconView.setImageResource(R.drawable.ic_activity_log_end)
        // 4dp is converted to pixels and applied as padding on all four sides of the icon.
        AndroidUtils.dpToPx(4f).let { padding ->
            holder.iconView.setPadding(padding, padding, padding, padding)
        }
        // Only the bottom divider is hidden on each bind; the top divider is left as the layout
        // sets it.
        holder.dividerBottomView.visibility = View.GONE
    }

    inner class ViewHolder(view: View) : BaseLogItem.ViewHolder(view) {

        val titleView = view.findViewById<TextView>(R.id.tvTitle)!!
    }
}
