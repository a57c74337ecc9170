/*
 * Base adapter item that draws a 64dp square card preview with a selection overlay. It keeps the
 * holder it was last bound to, so a later change to isSelected toggles the overlay directly
 * without a rebind. Subclasses call super.bindView first and then set the picture.
 */
package com.eldalix.android.ttmonitor.ui.baby_station.items

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.mikepenz.fastadapter.items.AbstractItem
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.databinding.ItemBasicSquareBinding
import com.eldalix.android.ttmonitor.utils.AndroidUtils

open class BaseNightLightImageItem() : AbstractItem<BaseNightLightImageItem.ViewHolder>() {
    /**
     * The holder currently bound to this item, so selection changes after binding can update the
     * overlay directly.
     */
    private var holder: BaseNightLightImageItem.ViewHolder? = null

    /**
     * The state is stored first; if no holder is bound, only the state changes, and bindView
     * applies it to the overlay later.
     */
    final override var isSelected: Boolean
        get() = super.isSelected
        set(value) {
            super.isSelected = value
            holder?.run {
                when {
                    value -> {
                        binding.selected.visibility = View.VISIBLE
                    }
                    else -> {
                        binding.selected.visibility = View.INVISIBLE
                    }
                }
            }
        }

    /**
     * Because type and layout are final, every subclass shares one view type and one layout in the
     * adapter.
     */
    final override val type: Int
        get() = R.id.ivItemPreview

    final override val layoutRes: Int
        get() = R.layout.item_basic_square


    override fun bindView(
        holder: BaseNightLightImageItem.ViewHolder,
        payloads: List<Any>
    ) {
        super.bindView(holder, payloads)

        with(holder) {
            // The holder is stored before the overlay update below, which reads it back through
            // this field.
            this@BaseNightLightImageItem.holder = holder
            with(binding) {
                // Reassigning layoutParams, rather than only mutating them, makes the view request
                // a new layout with the 64dp size.
                idView.layoutParams = idView.layoutParams.apply {
                    width = AndroidUtils.dp(64f)
                    height = AndroidUtils.dp(64f)
                }

                val radius = AndroidUtils.dp(4f).toFloat()
                card.setRadius(radius)
                card.setElevation(AndroidUtils.dp(4f).toFloat())

                val selectedRadius = AndroidUtils.dp(6f).toFloat()
                selected.setRadius(selectedRadius)

                // This local name shadows the binding's selected view inside the block, so the
                // overlay is named as binding.selected below.
                val selected = isSelected
                this@BaseNightLightImageItem.holder?.run {
                    when {
                        selected -> {
                            binding.selected.visibility = View.VISIBLE
                        }
                        else -> {
                            binding.selected.visibility = View.INVISIBLE
                        }
                    }
                }
            }
        }
    }

    override fun unbindView(holder: BaseNightLightImageItem.ViewHolder) {
        super.unbindView(holder)
        // The identity check keeps the reference when this item has already been rebound to a
        // different holder before the old one is released.
        if (this.holder === holder) {
            this.holder = null
        }
    }

    final override fun getViewHolder(v: View) = ViewHolder(v)

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val binding: ItemBasicSquareBinding = ItemBasicSquareBinding.bind(view)
    }
}
