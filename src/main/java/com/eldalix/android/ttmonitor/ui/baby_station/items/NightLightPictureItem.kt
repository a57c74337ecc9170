/*
 * Item for a custom picture stored on disk. After the base binding, it resolves the image's file
 * name through the FileManager singleton, decodes that path into a drawable and shows it.
 */
package com.eldalix.android.ttmonitor.ui.baby_station.items

import android.graphics.drawable.Drawable
import com.eldalix.ttm.backend.common.core.files.FileManager
import com.eldalix.ttm.backend.monitors.tasks.stations.babystation.nightlight.NightLightImage

class NightLightPictureItem(
    val image: NightLightImage
) : BaseNightLightImageItem() {

    override fun bindView(holder: BaseNightLightImageItem.ViewHolder, payloads: List<Any>) {
        super.bindView(holder, payloads)
        // createFromPath returns null when the file cannot be decoded, which leaves the image view
        // empty.
        val drawable = Drawable.createFromPath(
            FileManager.getInstance().getFileUrl(image.fileName).path
        )
        holder.binding.idView.setImageDrawable(drawable)
    }
}
