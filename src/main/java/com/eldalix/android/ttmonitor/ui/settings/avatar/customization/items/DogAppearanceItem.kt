/*
 * Shows one dog avatar animation as a list cell, with an outline that follows selection and a lock
 * icon on premium entries. Each bind loads the animation by name and resizes the preview to the
 * item's width, so recycled holders pick up both.
 */
package com.eldalix.android.ttmonitor.ui.settings.avatar.customization.items

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.airbnb.lottie.LottieAnimationView
import com.mikepenz.fastadapter.items.AbstractItem
import com.eldalix.android.ttmonitor.R

class DogAppearanceItem(val animation: String, val width: Int, val premium: Boolean) : AbstractItem<DogAppearanceItem.ViewHolder>() {

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val outline: ImageView = itemView.findViewById(R.id.viewOutline)
        val lockIcon: ImageView = itemView.findViewById(R.id.ivPremiumLock)
        val preview : LottieAnimationView = itemView.findViewById(R.id.lottieDogPreview)
    }

    override val type: Int
        get() = R.id.lottieDogPreview

    override val layoutRes: Int
        get() = R.layout.view_dog_avatar_item

    override fun getViewHolder(v: View): ViewHolder {
        return ViewHolder(v)
    }

    override fun bindView(holder: ViewHolder, payloads: List<Any>) {
        super.bindView(holder, payloads)
        // Selection is shown through the outline's selected state rather than its visibility.
        holder.outline.isSelected = isSelected
        val dogLottie = holder.preview
        // setAnimation(String) loads a Lottie file with this name from the app's assets.
        dogLottie.setAnimation(animation)
        // The width is in pixels. Reassigning layoutParams makes the view request a new layout;
        // only changing the field on the existing object would not.
        val lp: ViewGroup.LayoutParams = dogLottie.layoutParams
        lp.width = width
        dogLottie.layoutParams = lp

        holder.lockIcon.visibility = if (premium) View.VISIBLE else View.GONE
    }
}
