/*
 * Renders one cheek option as a circular cell, previewing it on the default male avatar in the
 * item's skin color and tinting the cell's round button with that same skin color. Binding reads
 * the shared cheek composition from CustomizationPreviewsCache into the item's LottieDrawable and
 * reuses it on the cell's animation view. It then passes a copied default appearance with these
 * cheeks to LottieViewAvatarCustomizer.Builder. The cache entry must be loaded before binding,
 * since it is read with !!, even for the no-cheeks option.
 */
package com.eldalix.android.ttmonitor.ui.settings.avatar.customization.items

import android.content.res.ColorStateList
import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.mikepenz.fastadapter.items.AbstractItem
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.core.avatar_customization.LottieViewAvatarCustomizer
import com.eldalix.android.ttmonitor.extensions.colorValue
import com.eldalix.android.ttmonitor.ui.settings.avatar.customization.CustomizationPreviewsCache
import com.eldalix.ttm.backend.monitors.tasks.avatars.customization.BabyAvatarAppearance
import com.eldalix.ttm.backend.monitors.tasks.avatars.customization.Cheek
import com.eldalix.ttm.backend.monitors.types.Sex
import com.eldalix.ttm.backend.monitors.types.SkinColor

class CheekItem(
    val cheek: Cheek,
    val skinColor: SkinColor
) : AbstractItem<CheekItem.ViewHolder>() {

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val selectedView: ImageView = itemView.findViewById(R.id.viewSelected) as ImageView
        val image: LottieAnimationView = itemView.findViewById(R.id.ivImage)
        val skinColorButton: FloatingActionButton = itemView.findViewById(R.id.skinColor)
    }

    override val type: Int
        get() = R.id.viewSelected

    override val layoutRes: Int
        get() = R.layout.item_basic_circular

    override var isSelectable: Boolean
        get() = true
        set(value) {}

    override fun getViewHolder(v: View): ViewHolder {
        return ViewHolder(v)
    }

    override fun bindView(holder: ViewHolder, payloads: List<Any>) {
        super.bindView(holder, payloads)

        drawable.setComposition(CustomizationPreviewsCache.cheekPreview!!)
        holder.selectedView.visibility = if (isSelected) View.VISIBLE else View.INVISIBLE
        val lottie = holder.image
        // For Cheek.NOTHING the preview is removed with GONE, leaving only the colored button. The
        // other branch sets VISIBLE again because a recycled holder may still be GONE from an
        // earlier NOTHING cell.
        if (cheek != Cheek.NOTHING) {
            lottie.visibility = View.VISIBLE
            lottie.setComposition(drawable.composition)
            // Default male avatar with these cheeks on the chosen skin color
            val builder = LottieViewAvatarCustomizer.Builder()
            val appearance = BabyAvatarAppearance.defaultAppearance(Sex.MALE)
            // The cheeks go into the sixth positional argument while every other feature keeps its
            // default value; the copy is then passed through withSkinColor with this item's skin
            // color.
            builder.appearance = BabyAvatarAppearance(
                appearance.skinColor,
                appearance.accessory,
                appearance.accessoryColor,
                appearance.clothes,
                appearance.clothingColor,
                cheek,
                appearance.eyes,
                appearance.nose,
                appearance.hair,
                appearance.hairColor
            ).withSkinColor(skinColor)
            builder.addView(lottie)
            builder.build()
        } else {
            lottie.visibility = View.GONE
        }
        // This runs after both branches, so the button matches this item's skin color even on a
        // recycled holder and even when no preview is shown.
        holder.skinColorButton.backgroundTintList = ColorStateList.valueOf(skinColor.colorValue())
    }

    val drawable: LottieDrawable = LottieDrawable()
}
