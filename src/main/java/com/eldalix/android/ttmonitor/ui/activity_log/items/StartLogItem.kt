/*
 * Draws the opening "monitoring started" row of the activity log, using the same ending layout as
 * EndLogItem but under view type 100.
 */
package com.eldalix.android.ttmonitor.ui.activity_log.items

import android.view.View
import android.widget.TextView
import com.eldalix.android.ttmonitor.MyApp
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.utils.AndroidUtils

class StartLogItem(showRelative: Boolean = false) : BaseLogItem<StartLogItem.ViewHolder>(showRelative) {

    override val type: Int = 100
    override val layoutRes: Int = R.layout.view_activity_log_ending_item

    override fun getViewHolder(v: View): ViewHolder {
        return ViewHolder(v)
    }

    override fun bindView(holder: ViewHolder, payloads: List<Any>) {
        super.bindView(holder, payloads)

        holder.itemView.background = null
        // Applies the shared guideline offset from BaseLogItem on every bind, so this row lines up
        // with whatever offset is in use when it is bound.
        holder.guideline.setGuidelineBegin(BaseLogItem.guidelineOffset)
        holder.titleView.text = MyApp.instance.getString(R.string.bs_monitoring_started)
        holder.iconView.setImageResource(R.drawable.ic_activity_log_end)
        AndroidUtils.dpToPx(4f).let { padding ->
            holder.iconView.setPadding(padding, padding, padding, padding)
        }
        // Relative mode hides the bottom divider and absolute mode hides the top one; the other
        // divider is not touched here.
        if (showRelative) {
            holder.dividerBottomView.visibility = View.GONE
        } else {
            holder.dividerTopView.visibility = View.GONE
        }
    }

    inner class ViewHolder(view: View) : BaseLogItem.ViewHolder(view) {

        val titleView = view.findViewById<TextView>(R.id.tvTitle)!!
    }
}
