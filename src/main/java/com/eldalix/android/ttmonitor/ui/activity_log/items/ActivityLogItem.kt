/*
 * Binds one finished session to a list row. The ViewHolder looks up its four views once. bindView
 * then fills them from the session model through a TimeFormatter: a capitalized relative day as
 * title, a start-to-end range with duration as subtitle, an optional avatar and a sharing
 * indicator.
 */
package com.eldalix.android.ttmonitor.ui.activity_log.items

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.mikepenz.fastadapter.items.AbstractItem
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.platform.platform_classes.utils.TimeFormatter
import com.eldalix.android.ttmonitor.utils.AndroidUtils
import com.eldalix.android.ttmonitor.view.AvatarImageView
import com.eldalix.ttm.backend.monitors.tasks.activitylog.history.ActivityLogFinishedSessionModel
import java.util.Locale

class ActivityLogItem(val model: ActivityLogFinishedSessionModel, val showAvatar: Boolean) :
    AbstractItem<ActivityLogItem.ViewHolder>() {

    /** The session under the name the list reads. */
    val activityLogSessionModel: ActivityLogFinishedSessionModel
        get() = model

    /**
     * Each item builds its own formatter, used only in bindView.
     */
    val formatter = TimeFormatter.create()

    override fun bindView(holder: ViewHolder, payloads: List<Any>) {
        super.bindView(holder, payloads)

        val startTime = formatter.formatTimeOfDay(model.startDate.time)
        // End is start plus duration in milliseconds: a 22:00 start with a duration of 5,400,000
        // gives 23:30.
        val endTime = formatter.formatTimeOfDay(model.startDate.time + model.duration)
        val durationTitle = String.format(
            "%s - %s \u00b7 %s",
            startTime,
            endTime,
            formatter.formatDuration(model.duration, false)
        )

        val realDateTitle = formatter.formatRelativeDay(model.startDate.time)
        // Only the first character changes, to title case in the default locale; an already
        // capitalized word passes through unchanged.
        val dateTitle =
            realDateTitle.replaceFirstChar { if (it.isLowerCase()) it.titlecase(Locale.getDefault()) else it.toString() }

        holder.titleView.text = dateTitle
        holder.subtitleView.text = durationTitle

        val avatarView = holder.avatarView
        if (showAvatar) {
            avatarView.visibility = View.VISIBLE
            avatarView.setAvatar(model.avatar)
        } else {
            // GONE rather than INVISIBLE lets the row take back the avatar's space.
            avatarView.visibility = View.GONE
        }

        // Only tablets get this background here; elsewhere the layout's own background stays.
        if (AndroidUtils.isTablet()) {
            holder.itemView.setBackgroundResource(R.drawable.bg_activity_log_master_item)
        }

        holder.shareIndicatorView.visibility =
            if (model.isSharingActive) View.VISIBLE else View.GONE
    }

    override val layoutRes: Int get() {
        return R.layout.view_master_activity_log_item
    }

    override val type: Int get() {
        return 12
    }

    override fun getViewHolder(v: View): ViewHolder {
        return ViewHolder(v)
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val titleView: TextView = this.itemView.findViewById<TextView>(R.id.tvTitle)!!
        val subtitleView: TextView = this.itemView.findViewById<TextView>(R.id.tvSubtitle)!!
        val avatarView: AvatarImageView = this.itemView.findViewById<AvatarImageView>(R.id.avatarImg)!!
        /**
         * Each lookup uses !!, so a layout missing any of these ids fails when the holder is
         * created.
         */
        val shareIndicatorView: TextView = this.itemView.findViewById<TextView>(R.id.ivShareIndicator)!!
    }
}
