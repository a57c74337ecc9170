/*
 * Renders one nose option in the avatar customization list as a Lottie preview of a default male
 * baby avatar with that nose. bindView loads the shared nosePreview composition from
 * CustomizationPreviewsCache into the item's LottieDrawable and copies it onto the holder's
 * animation view. It then gives LottieViewAvatarCustomizer an appearance built from the defaults,
 * with this nose and an adjusted skin color swapped in. nosePreview must be loaded before any
 * bind, or the !! throws.
 */
package com.eldalix.android.ttmonitor.ui.settings.avatar.customization.items

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.mikepenz.fastadapter.items.AbstractItem
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.core.avatar_customization.LottieViewAvatarCustomizer
import com.eldalix.android.ttmonitor.extensions.isNightMode
import com.eldalix.android.ttmonitor.ui.settings.avatar.customization.CustomizationPreviewsCache
import com.eldalix.android.ttmonitor.utils.AndroidUtils
import com.eldalix.ttm.backend.monitors.tasks.avatars.customization.BabyAvatarAppearance
import com.eldalix.ttm.backend.monitors.tasks.avatars.customization.Nose
import com.eldalix.ttm.backend.monitors.types.Sex
import com.eldalix.ttm.backend.monitors.types.SkinColor

class NoseItem(private val nose: Nose,
               private val skinColor: SkinColor) : AbstractItem<NoseItem.ViewHolder>() {

    override val layoutRes: Int get() = R.layout.item_basic_square
    override val type: Int get() = viewId
    override var isEnabled: Boolean = true

    private val viewId = R.id.ivItemPreview
    /**
     * Each item owns one LottieDrawable, which holds the cached composition before it is copied to
     * the view on every bind.
     */
    private val drawable = LottieDrawable()

    override fun bindView(holder: ViewHolder, payloads: List<Any>) {
        super.bindView(holder, payloads)

        val preview = CustomizationPreviewsCache.nosePreview!!
        drawable.setComposition(preview)
        holder.strokeView.visibility = if (isSelected) View.VISIBLE else View.INVISIBLE

        val padding = AndroidUtils.dpToPx(16f)

        with(holder.preview) {
            setPadding(padding, padding, padding, padding)
            setComposition(this@NoseItem.drawable.composition)

            // At night every item shows VERY_LIGHT skin regardless of skinColor; in day mode an
            // item built with skin color X shows X.
            val color = if (holder.itemView.context.resources.configuration.isNightMode()) {
                SkinColor.VERY_LIGHT
            } else {
                this@NoseItem.skinColor
            }

            LottieViewAvatarCustomizer.Builder().apply {

                // Default male avatar with only the previewed nose swapped in
                val defaults = BabyAvatarAppearance.create(Sex.MALE)
                // withSkinColor replaces the default skin color after construction, and the nose
                // is the only part taken from this item.
                appearance = BabyAvatarAppearance(defaults.skinColor, defaults.accessory, defaults.accessoryColor,
                        defaults.clothes, defaults.clothesColor, defaults.cheek, defaults.eye, this@NoseItem.nose,
                        defaults.hair, defaults.hairColor)
                        .withSkinColor(color)

                into(this@with)
                build()
            }
        }
    }

    override fun getViewHolder(v: View): ViewHolder = ViewHolder(v)

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val strokeView = itemView.findViewById(R.id.strokeView) as View
        val preview = itemView.findViewById(R.id.ivItemPreview) as LottieAnimationView
    }
}
