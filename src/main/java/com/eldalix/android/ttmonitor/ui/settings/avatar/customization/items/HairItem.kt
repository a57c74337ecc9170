/*
 * Renders one hairstyle option either as a Lottie preview or, for Hair.NOTHING, as a tinted
 * unavailable icon. The preview is a default male baby avatar with that hair and the given hair
 * color. bindView loads the shared hairPreview composition from CustomizationPreviewsCache into
 * the item's LottieDrawable and sets the selection stroke. It then either copies the composition
 * to the holder's animation view and passes the appearance to LottieViewAvatarCustomizer, or shows
 * the icon. hairPreview must be loaded before binding, since the !! throws otherwise.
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
import com.eldalix.ttm.backend.monitors.tasks.avatars.customization.BabyAvatarAppearance
import com.eldalix.ttm.backend.monitors.tasks.avatars.customization.Hair
import com.eldalix.ttm.backend.monitors.tasks.avatars.customization.HairColor
import com.eldalix.ttm.backend.monitors.types.Sex

class HairItem(private val hair: Hair,
               private val hairColor: HairColor) : AbstractItem<HairItem.ViewHolder>() {

    override val layoutRes: Int get() = R.layout.item_basic_square
    /**
     * Shares its view type id and square layout with EyeItem and NoseItem.
     */
    override val type: Int get() = viewId
    override var isEnabled: Boolean = true

    private val viewId = R.id.ivItemPreview
    private val drawable = LottieDrawable()

    override fun bindView(holder: ViewHolder, payloads: List<Any>) {
        super.bindView(holder, payloads)

        val preview = CustomizationPreviewsCache.hairPreview!!
        // This runs for every hair, NOTHING included, although only the avatar branch reads the
        // composition back.
        drawable.setComposition(preview)
        holder.strokeView.visibility = if (isSelected) View.VISIBLE else View.INVISIBLE

        with(holder.preview) {
            if (hair != Hair.NOTHING) {
                val padding = AndroidUtils.dpToPx(16f)
                setPadding(padding, padding, padding, padding)
                setComposition(this@HairItem.drawable.composition)

                LottieViewAvatarCustomizer.Builder().apply {

                    // Default male avatar with only the previewed hair and hair color swapped in
                    val defaults = BabyAvatarAppearance.create(Sex.MALE)
                    // No withSkinColor call follows, so the hair preview keeps the default skin
                    // color in both day and night mode, unlike EyeItem and NoseItem.
                    appearance = BabyAvatarAppearance(defaults.skinColor, defaults.accessory,
                            defaults.accessoryColor, defaults.clothes, defaults.clothesColor, defaults.cheek,
                            defaults.eye, defaults.nose, this@HairItem.hair, this@HairItem.hairColor)

                    into(this@with)
                    build()
                }
            } else {
                // The icon gets 32 dp of padding, twice the 16 dp used around the avatar preview.
                val padding = AndroidUtils.dpToPx(32f)
                setPadding(padding, padding, padding, padding)
                imageTintList = ColorStateList.valueOf(
                        ContextCompat.getColor(holder.itemView.context, R.color.icon_tint)
                )
                setImageResource(R.drawable.ic_unavailable)
            }
        }
    }

    override fun getViewHolder(v: View): ViewHolder = ViewHolder(v)

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val strokeView = itemView.findViewById(R.id.strokeView) as View
        val preview = itemView.findViewById(R.id.ivItemPreview) as LottieAnimationView
    }
}
