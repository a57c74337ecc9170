/*
 * Item for a built-in night light image. After the base item sizes the card and sets the overlay,
 * it shows a bundled preview drawable chosen by the image type.
 */
package com.eldalix.android.ttmonitor.ui.baby_station.items

import com.eldalix.android.ttmonitor.R
import com.eldalix.ttm.backend.monitors.tasks.stations.babystation.nightlight.NightLightImage

open class NightLightLibraryItem(
    val image: NightLightImage
) : BaseNightLightImageItem() {

    final override fun bindView(holder: BaseNightLightImageItem.ViewHolder, payloads: List<Any>) {
        super.bindView(holder, payloads)
        // Preview drawable by position of the image type
        val drawable = when (image.type.ordinal) {
            0 -> R.drawable.img_night_light_day_fox_preview
            1 -> R.drawable.img_night_light_night_fox_preview
            2 -> R.drawable.img_night_light_sheep_day_preview
            3 -> R.drawable.img_night_light_sheep_night_preview
            4 -> R.drawable.img_night_light_sleeping_bear_preview
            5 -> R.drawable.img_night_light_stars_light_preview
            6 -> R.drawable.img_night_light_star_night_preview
            7 -> -1
            else -> throw NoWhenBranchMatchedException()
        }
        holder.binding.idView.setImageResource(drawable)
    }
}
