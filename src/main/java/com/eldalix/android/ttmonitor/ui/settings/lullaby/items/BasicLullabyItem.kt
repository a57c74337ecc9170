package com.eldalix.android.ttmonitor.ui.settings.lullaby.items

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.mikepenz.fastadapter.items.AbstractItem
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.extensions.lullabyIconRes
import com.eldalix.android.ttmonitor.extensions.lullabyName
import com.eldalix.ttm.backend.monitors.database.model.DbLullaby

/**
 * Basic lullaby item showing the name and icon of a lullaby.
 *
 * @param lullaby Lullaby to show in the list.
 */
class BasicLullabyItem(val lullaby: DbLullaby) : AbstractItem<RecyclerView.ViewHolder>() {

    /**
     * A resource id serves as a view type that differs from the other lullaby items.
     */
    override val type: Int
        get() = R.id.tvLullabyName

    // The identifier is derived from the lullaby, so setting it has no effect.
    override var identifier: Long
        get() = lullaby.rowId
        set(value) {}

    override val layoutRes: Int
        get() = R.layout.view_lullaby_basic_item

    override fun getViewHolder(v: View): RecyclerView.ViewHolder = ViewHolder(v)

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val nameView: TextView = view.findViewById(R.id.tvLullabyName)
        val iconView: ImageView = view.findViewById(R.id.ivLullabyIcon)
    }

    override fun bindView(holder: RecyclerView.ViewHolder, payloads: List<Any>) {
        // Holders come from getViewHolder, so the cast holds for this item type.
        val basicHolder = holder as ViewHolder
        super.bindView(basicHolder, payloads)
        basicHolder.nameView.text = lullaby.lullabyName()
        basicHolder.iconView.setImageResource(lullaby.lullabyIconRes())
    }
}
