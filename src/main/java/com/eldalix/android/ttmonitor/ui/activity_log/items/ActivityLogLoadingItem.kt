/*
 * Represents a placeholder row whose whole content comes from its layout. It supplies only a view
 * type and a layout resource, and its ViewHolder binds nothing.
 */
package com.eldalix.android.ttmonitor.ui.activity_log.items

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.mikepenz.fastadapter.items.AbstractItem
import com.eldalix.android.ttmonitor.R

class ActivityLogLoadingItem : AbstractItem<ActivityLogLoadingItem.ViewHolder>() {

    override val type: Int get() {
        return 600
    }

    override val layoutRes: Int get() {
        return R.layout.view_master_activity_log_loading_item
    }

    override fun getViewHolder(v: View): ViewHolder {
        return ViewHolder(v)
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    }
}
