/*
 * Renders one eye option in the avatar customization list as a Lottie preview of a default male
 * baby avatar wearing that eye. bindView takes a shared composition from
 * CustomizationPreviewsCache, using the light variant when lightPreview is set. It loads that
 * composition into the item's own LottieDrawable, copies it onto the holder's LottieAnimationView,
 * and hands an appearance targeted at that view to LottieViewAvatarCustomizer. The cache must be
 * filled before any bind, or the !! throws.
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
import com.eldalix.ttm.backend.monitors.tasks.avatars.customization.Eye
import com.eldalix.ttm.backend.monitors.types.Sex
import com.eldalix.ttm.backend.monitors.types.SkinColor

class EyeItem(private val eye: Eye,
              private val skinColor: SkinColor,
              private val lightPreview: Boolean) : AbstractItem<EyeItem.ViewHolder>() {

    override val layoutRes: Int get() = R.layout.item_basic_square
    /**
     * Uses the preview view's id as the view type; HairItem and NoseItem report the same id and
     * inflate the same square layout.
     */
    override val type: Int get() = viewId
    override var isEnabled: Boolean = true
    private val viewId = R.id.ivItemPreview
    private val drawable = LottieDrawable()

    override fun bindView(holder: ViewHolder, payloads: List<Any>) {
        super.bindView(holder, payloads)

        val preview = when {
            lightPreview -> CustomizationPreviewsCache.lightEyesPreview!!
            else -> CustomizationPreviewsCache.eyesPreview!!
        }
        drawable.setComposition(preview)

        // INVISIBLE rather than GONE keeps the stroke's space, so selecting an item does not
        // change its size.
        holder.strokeView.visibility = if (isSelected) View.VISIBLE else View.INVISIBLE

        val padding = AndroidUtils.dpToPx(16f)

        with(holder.preview) {
            setPadding(padding, padding, padding, padding)
            setComposition(this@EyeItem.drawable.composition)

            // In night mode every item shows VERY_LIGHT skin, whatever skinColor it was built
            // with; in day mode the item's own skinColor is used.
            val color = if (holder.itemView.context.resources.configuration.isNightMode()) {
                SkinColor.VERY_LIGHT
            } else {
                this@EyeItem.skinColor
            }

            LottieViewAvatarCustomizer.Builder().apply {

                // Default male avatar with only the previewed eye swapped in
                val defaults = BabyAvatarAppearance.create(Sex.MALE)
                // The constructor takes the default skin color, so withSkinColor is applied
                // afterwards to put the night-mode-adjusted color in place.
                appearance = BabyAvatarAppearance(defaults.skinColor, defaults.accessory, defaults.accessoryColor,
                        defaults.clothes, defaults.clothesColor, defaults.cheek, this@EyeItem.eye, defaults.nose,
                        defaults.hair, defaults.hairColor)
                        .withSkinColor(color)

                // Both the appearance and the target view are set inside this apply block before
                // build() is called.
                into(this@with)
                build()
            }
        }
    }

    override fun getViewHolder(v: View): ViewHolder = ViewHolder(v)

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val strokeView: View = itemView.findViewById(R.id.strokeView) as View
        val preview: LottieAnimationView = itemView.findViewById(R.id.ivItemPreview) as LottieAnimationView
    }
}
