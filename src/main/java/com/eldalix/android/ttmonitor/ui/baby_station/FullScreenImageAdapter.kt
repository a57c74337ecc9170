/*
 * Supplies full-screen night-light pictures to a RecyclerView. Each item is an ImageView built in
 * code that fills its parent, crops to fit and forwards taps to the listener passed in. The images
 * property returns the internal list itself, so callers who change it must notify the adapter.
 * Custom pictures load from a file path resolved by FileManager. Every other type maps to a
 * bundled drawable.
 */
package com.eldalix.android.ttmonitor.ui.baby_station

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.eldalix.android.ttmonitor.R
import com.eldalix.ttm.backend.common.core.files.FileManager
import com.eldalix.ttm.backend.monitors.tasks.stations.babystation.nightlight.NightLightImage
import com.eldalix.ttm.backend.monitors.tasks.stations.babystation.nightlight.NightLightImageType

class FullScreenImageAdapter(
    private val context: Context,
    nightLightClickListener: View.OnClickListener
) : RecyclerView.Adapter<FullScreenImageAdapter.ViewHolder>() {

    /**
     * One listener instance is attached to every view this adapter creates.
     */
    private val onClickListener: View.OnClickListener = nightLightClickListener
    private val items = ArrayList<NightLightImage>()

    /** The pictures of the pages, in page order. */
    val images: ArrayList<NightLightImage> get() = items

    inner class ViewHolder(view: ImageView) : RecyclerView.ViewHolder(view)

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        (holder.itemView as ImageView).apply {
            // CUSTOM is matched first, so the -1 branch in the inner when is never reached. That
            // branch exists only because the inner when is used as a value and must cover every
            // type.
            when (item.type) {
                NightLightImageType.CUSTOM -> {
                    val file =
                        FileManager.getInstance()
                            .getFileUrl(item.fileName).path
                    // Drawable.createFromPath returns null when the file cannot be decoded, and
                    // setting null leaves the view empty.
                    this.setImageDrawable(Drawable.createFromPath(file))
                }
                else -> this.setImageResource(
                    when (item.type) {
                        NightLightImageType.SHEEP_LIGHT -> R.drawable.img_night_light_sheep_day
                        NightLightImageType.SHEEP_DARK -> R.drawable.img_night_light_sheep_night
                        NightLightImageType.FOX_LIGHT -> R.drawable.img_night_light_day_fox
                        NightLightImageType.FOX_DARK -> R.drawable.img_night_light_night_fox
                        NightLightImageType.BEAR -> R.drawable.img_night_light_sleeping_bear
                        NightLightImageType.STARS_LIGHT -> R.drawable.img_night_light_stars_light
                        NightLightImageType.STARS_DARK -> R.drawable.img_night_light_star_night
                        NightLightImageType.CUSTOM -> -1
                    }
                )
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // The listener is set once when the view is created, not on each bind, because it does not
        // depend on the item's position.
        val view = ImageView(context).apply {
            this.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            this.scaleType = ImageView.ScaleType.CENTER_CROP
            setOnClickListener(onClickListener)
        }
        return ViewHolder(view as ImageView)
    }
}
