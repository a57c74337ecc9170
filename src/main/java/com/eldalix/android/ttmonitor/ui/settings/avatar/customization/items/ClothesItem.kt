/*
 * Renders one clothes-and-color choice as a square list cell and previews it on the default male
 * avatar. Each bind copies the shared clothes composition from CustomizationPreviewsCache into the
 * item's LottieDrawable and puts that composition on the cell's animation view. It then gives
 * LottieViewAvatarCustomizer.Builder a default appearance with these clothes and this color, along
 * with the view. The clothes preview must be cached before the first bind, since it is read with
 * !!.
 */
package com.eldalix.android.ttmonitor.ui.settings.avatar.customization.items

import android.os.Parcel
import android.os.Parcelable
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.mikepenz.fastadapter.items.AbstractItem
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.core.avatar_customization.LottieViewAvatarCustomizer
import com.eldalix.android.ttmonitor.ui.settings.avatar.customization.CustomizationPreviewsCache
import com.eldalix.android.ttmonitor.utils.AndroidUtils
import com.eldalix.ttm.backend.monitors.tasks.avatars.customization.BabyAvatarAppearance
import com.eldalix.ttm.backend.monitors.tasks.avatars.customization.Clothes
import com.eldalix.ttm.backend.monitors.tasks.avatars.customization.ClothingColor
import com.eldalix.ttm.backend.monitors.types.Sex

class ClothesItem(
    val clothes: Clothes,
    val color: ClothingColor
) : AbstractItem<ClothesItem.ViewHolder>(), Parcelable {

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val strokeView: View = itemView.findViewById(R.id.strokeView)
        val preview: LottieAnimationView = itemView.findViewById(R.id.ivItemPreview)
    }

    override val type: Int
        get() = R.id.ivItemPreview

    override val layoutRes: Int
        get() = R.layout.item_basic_square

    /**
     * Assignments are dropped, so the item always stays selectable.
     */
    override var isSelectable: Boolean
        get() = true
        set(value) {}

    override fun getViewHolder(v: View): ViewHolder {
        return ViewHolder(v)
    }

    override fun bindView(holder: ViewHolder, payloads: List<Any>) {
        super.bindView(holder, payloads)

        drawable.setComposition(CustomizationPreviewsCache.clothesPreview!!)
        holder.strokeView.visibility = if (isSelected) View.VISIBLE else View.INVISIBLE

        holder.preview.run {
            // Padding is reset to 16 dp on every bind because this item has no unavailable state.
            // A holder that was recycled from a cell with other padding therefore ends up at this
            // size.
            val padding = AndroidUtils.dpToPx(16f)
            setPadding(padding, padding, padding, padding)
            setComposition(this@ClothesItem.drawable.composition)
            // Default male avatar wearing these clothes in this color
            val builder = LottieViewAvatarCustomizer.Builder()
            val appearance = BabyAvatarAppearance.defaultAppearance(Sex.MALE)
            // The clothes and color fill the fourth and fifth positional arguments in place of the
            // default clothes and clothing color; skin, accessory, face and hair stay at the
            // default male values.
            builder.appearance = BabyAvatarAppearance(
                appearance.skinColor,
                appearance.accessory,
                appearance.accessoryColor,
                clothes,
                color,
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

    /**
     * One drawable per item, created at construction; it only carries the cached composition over
     * to the preview view.
     */
    val drawable: LottieDrawable = LottieDrawable()

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
    }

    companion object CREATOR : Parcelable.Creator<ClothesItem> {
        override fun createFromParcel(parcel: Parcel): ClothesItem {
            TODO("clothes")
        }

        /**
         * The returned array has the requested size, and every slot is null.
         */
        override fun newArray(size: Int): Array<ClothesItem?> {
            return arrayOfNulls(size)
        }
    }
}
