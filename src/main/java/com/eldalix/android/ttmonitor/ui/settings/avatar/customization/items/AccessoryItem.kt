/*
 * Renders one accessory-and-color choice as a square cell in a FastAdapter list and previews it on
 * the default male avatar. Each bind loads the shared accessory composition from
 * CustomizationPreviewsCache into the item's own LottieDrawable and copies that composition onto
 * the cell's animation view. It then gives LottieViewAvatarCustomizer.Builder a default appearance
 * that carries this accessory and color, together with that view. The cache entry must be set
 * before the first bind, because it is read with !!, and this holds even for the NOTHING option.
 */
package com.eldalix.android.ttmonitor.ui.settings.avatar.customization.items

import android.content.res.ColorStateList
import android.view.View

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.mikepenz.fastadapter.items.AbstractItem
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.core.avatar_customization.LottieViewAvatarCustomizer
import com.eldalix.android.ttmonitor.ui.settings.avatar.customization.CustomizationPreviewsCache
import com.eldalix.android.ttmonitor.utils.AndroidUtils
import com.eldalix.ttm.backend.monitors.tasks.avatars.customization.Accessory
import com.eldalix.ttm.backend.monitors.tasks.avatars.customization.BabyAvatarAppearance
import com.eldalix.ttm.backend.monitors.tasks.avatars.customization.ClothingColor
import com.eldalix.ttm.backend.monitors.types.Sex

class AccessoryItem(
    val accessory: Accessory,
    val color: ClothingColor
) : AbstractItem<AccessoryItem.ViewHolder>() {

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val strokeView: View = itemView.findViewById(R.id.strokeView)
        val preview: LottieAnimationView = itemView.findViewById(R.id.ivItemPreview)
    }

    override val type: Int
        get() = R.id.ivItemPreview

    override val layoutRes: Int
        get() = R.layout.item_basic_square

    /**
     * The getter always returns true and assignments are discarded, so the adapter cannot make
     * this item unselectable.
     */
    override var isSelectable: Boolean
        get() = true
        set(value) {}

    override fun getViewHolder(v: View): ViewHolder {
        return ViewHolder(v)
    }

    override fun bindView(holder: ViewHolder, payloads: List<Any>) {
        super.bindView(holder, payloads)

        drawable.setComposition(CustomizationPreviewsCache.accessoryPreview!!)
        // The stroke marks the selected cell; INVISIBLE rather than GONE keeps the cell's layout
        // the same in both states.
        holder.strokeView.visibility = if (isSelected) View.VISIBLE else View.INVISIBLE

        holder.preview.run {
            // Both branches set padding and tint explicitly because holders are recycled. A cell
            // that last showed the unavailable icon would otherwise keep its 32 dp padding and
            // icon tint when rebound to a real accessory.
            if (accessory == Accessory.NOTHING) {
                val padding = AndroidUtils.dpToPx(32f)
                setPadding(padding, padding, padding, padding)
                imageTintList = ColorStateList.valueOf(ContextCompat.getColor(holder.itemView.context, R.color.icon_tint))
                setImageResource(R.drawable.ic_unavailable)
            } else {
                val padding = AndroidUtils.dpToPx(16f)
                setPadding(padding, padding, padding, padding)
                imageTintList = null
                setComposition(this@AccessoryItem.drawable.composition)
                // Default male avatar wearing this accessory in this color
                val builder = LottieViewAvatarCustomizer.Builder()
                val appearance = BabyAvatarAppearance.defaultAppearance(Sex.MALE)
                // The arguments are positional: skin color, accessory, accessory color, clothes,
                // clothing color, cheeks, eyes, nose, hair, hair color. Only the second and third
                // differ from the default, so reordering them would silently preview the wrong
                // feature.
                builder.appearance = BabyAvatarAppearance(
                    appearance.skinColor,
                    accessory,
                    color,
                    appearance.clothes,
                    appearance.clothingColor,
                    appearance.cheeks,
                    appearance.eyes,
                    appearance.nose,
                    appearance.hair,
                    appearance.hairColor
                )
                builder.addView(this)
                builder.build()
            }
        }
    }

    /**
     * Created when the item is constructed, so it exists before any bind; it only serves to carry
     * the cached composition onto the cell's view.
     */
    val drawable: LottieDrawable = LottieDrawable()
}
