package com.eldalix.android.ttmonitor.ui.activity_log.items

import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import com.eldalix.android.ttmonitor.MyApp
import com.eldalix.android.ttmonitor.R
import com.eldalix.ttm.backend.monitors.tasks.activitylog.detail.AbstractActivityLogSessionModel
import com.eldalix.ttm.backend.monitors.tasks.activitylog.detail.GeneralActivityLogEventModel
import com.eldalix.ttm.backend.monitors.tasks.activitylog.detail.VideoActivityLogEventModel

/**
 * Row for a photo or video taken during the session (by hand, on motion or while the child was
 * awake). Tapping it opens the share screen. An orphan is an awake photo or video whose awake event
 * is not in the list; it is shown as a row of its own instead of under that event.
 */
class CameraLogEventItem(
    val event: GeneralActivityLogEventModel,
    private val session: AbstractActivityLogSessionModel,
    showRelative: Boolean,
    val isOrphan: Boolean
) : BaseLogItem<CameraLogEventItem.ViewHolder>(showRelative) {

    override val type: Int = 400
    override val layoutRes: Int = R.layout.view_activity_log_item

    override var identifier: Long
        get() = event.id
        set(value) {}

    override fun getViewHolder(v: View): ViewHolder = ViewHolder(v)

    override fun bindView(holder: ViewHolder, payloads: List<Any>) {
        super.bindView(holder, payloads)
        val isVideo = event is VideoActivityLogEventModel
        holder.titleView.text = MyApp.instance.getString(
            if (isVideo) R.string.activity_log_video_title else R.string.activity_log_photo_title
        )
        holder.iconView.setImageResource(if (isVideo) R.drawable.ic_log_video else R.drawable.ic_log_photo)
        holder.durationView.visibility = if (isVideo) View.VISIBLE else View.GONE
        holder.durationView.text = timeFormatter.formatDuration(event.duration, false)
        holder.playIcon.visibility = View.GONE
        holder.shareButton.visibility = View.GONE
        holder.backgroundView.visibility = View.VISIBLE
        holder.bottomMarginHelper.visibility = if (event.isLastEvent) View.GONE else View.VISIBLE
        setStartTime(if (showRelative) event.relativeOffset else event.offset, session.startDate)
    }

    inner class ViewHolder(view: View) : BaseLogItem.ViewHolder(view) {
        val titleView: TextView = view.findViewById<TextView>(R.id.tvTitle)!!
        val durationView: TextView = view.findViewById<TextView>(R.id.tvDuration)!!
        val playIcon: ImageView = view.findViewById<ImageView>(R.id.ivPlayIcon)!!
        val shareButton: ImageButton = view.findViewById<ImageButton>(R.id.btnShare)!!
        val backgroundView: View = view.findViewById<View>(R.id.viewBackground)!!
        val bottomMarginHelper: View = view.findViewById<View>(R.id.bottomMarginHelper)!!
    }
}
