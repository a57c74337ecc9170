package com.eldalix.android.ttmonitor.ui.settings.lullaby.items

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.mikepenz.fastadapter.items.AbstractItem
import com.eldalix.android.ttmonitor.MyApp
import com.eldalix.android.ttmonitor.R
import com.eldalix.ttm.backend.monitors.tasks.lullabies.LullabyCategory

/**
 * Item used to visually group lullabies in the lullaby library into categories.
 *
 * @param category Category of lullabies to group by this category.
 */
class LibraryCategoryItem(val category: LullabyCategory) : AbstractItem<LibraryCategoryItem.ViewHolder>() {

    // The identifier is derived from the category's position, so setting it has no effect.
    override var identifier: Long
        get() = when(category.ordinal){
            // Ordinals 0 to 4 map to identifiers 1 to 5, and any later category falls back to 100,
            // so later categories share one identifier.
            0 -> 1L
            1 -> 2L
            2 -> 3L
            3 -> 4L
            4 -> 5L
            else -> 100L
        }
        set(value) {}

    /**
     * A resource id serves as the view type, which keeps category headers apart from lullaby rows.
     */
    override val type: Int
        get() = R.id.tvCategoryName

    override val layoutRes: Int
        get() = R.layout.view_lullaby_category_item

    override fun getViewHolder(v: View): ViewHolder = ViewHolder(v)

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val titleView: TextView = view.findViewById(R.id.tvCategoryName)
    }

    override fun bindView(holder: ViewHolder, payloads: List<Any>) {
        super.bindView(holder, payloads)
        // Only ordinals 0 to 4 have a title, and binding any other category throws.
        val title = when(category.ordinal) {
            0 -> MyApp.appContext.getString(R.string.lullaby_title)
            1 -> MyApp.appContext.getString(R.string.color_noises_title)
            2 -> MyApp.appContext.getString(R.string.household_sounds_title)
            3 -> MyApp.appContext.getString(R.string.nature_sounds_title)
            4 -> MyApp.appContext.getString(R.string.traveling_sounds_title)
            else -> throw NoWhenBranchMatchedException()
        }

        holder.titleView.text = title
    }
}
