/*
 * A fixed, non-selectable cell inflated from view_dog_breed_missing_item; its whole area runs the
 * callback that was supplied at construction when clicked.
 */
package com.eldalix.android.ttmonitor.ui.settings.avatar.customization.items

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.mikepenz.fastadapter.items.AbstractItem
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.extensions.setOnClick

class DogNotFoundItem(
    val onClick: () -> Unit
) : AbstractItem<DogNotFoundItem.ViewHolder>() {

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

    override val type: Int
        get() = R.id.tvFindYourBreed

    override val layoutRes: Int
        get() = R.layout.view_dog_breed_missing_item

    /**
     * The getter returns false and assignments are dropped, so clicks never mark this cell as
     * selected.
     */
    override var isSelectable: Boolean
        get() = false
        set(value) {}

    override fun getViewHolder(v: View): ViewHolder {
        return ViewHolder(v)
    }

    override fun bindView(holder: ViewHolder, payloads: List<Any>) {
        super.bindView(holder, payloads)
        // The listener is set again on every bind so that a recycled holder calls this item's
        // callback.
        holder.itemView.setOnClick(onClick)
    }
}
