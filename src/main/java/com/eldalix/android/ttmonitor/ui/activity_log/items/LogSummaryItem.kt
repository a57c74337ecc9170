/*
 * Shows the summary header of a finished activity log session: its title, its total time formatted
 * as a duration inside a localized template, and the avatar image and name when the session has
 * one. The holder binds the generated view binding once, and bindView fills it from the session on
 * every bind.
 */
package com.eldalix.android.ttmonitor.ui.activity_log.items

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.mikepenz.fastadapter.items.AbstractItem
import com.eldalix.android.ttmonitor.MyApp
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.databinding.ViewActivityLogSummaryItemBinding
import com.eldalix.android.ttmonitor.platform.platform_classes.utils.TimeFormatter
import com.eldalix.ttm.backend.monitors.tasks.activitylog.history.ActivityLogFinishedSessionModel

class LogSummaryItem(
    private val session: ActivityLogFinishedSessionModel
) : AbstractItem<RecyclerView.ViewHolder>() {

    /**
     * View type 701 keeps this row's holders apart from those of the other log items, which use
     * 100, 101, 200 and 500.
     */
    override val type: Int = 701
    override val layoutRes: Int = R.layout.view_activity_log_summary_item

    private val timeFormatter = TimeFormatter.create()

    override fun getViewHolder(v: View): RecyclerView.ViewHolder {
        return ViewHolder(v)
    }

    override fun bindView(holder: RecyclerView.ViewHolder, payloads: List<Any>) {
        holder as ViewHolder
        super.bindView(holder, payloads)

        holder.binding.run {
            tvTitle.text = session.title
            // The formatDuration result fills the format argument of the
            // activity_log_total_time_title string.
            tvTotalTime.text = MyApp.instance.getString(
                R.string.activity_log_total_time_title,
                timeFormatter.formatDuration(session.totalTime, false)
            )


            val avatarView = ivAvatar
            val avatarNameView = tvAvatarName
            val avatar = session.avatar
            // With no avatar, both the avatar image and its name are hidden. With an avatar, their
            // content is set and both are shown.
            if (avatar != null) {
                avatarNameView.text = avatar.name
                avatarView.setAvatar(avatar)
                // Visibility is set in both branches because a recycled holder may still carry the
                // state left by a previous session.
                avatarNameView.visibility = View.VISIBLE
                avatarView.visibility = View.VISIBLE
            } else {
                avatarNameView.visibility = View.GONE
                avatarView.visibility = View.GONE
            }
        }
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        val binding = ViewActivityLogSummaryItemBinding.bind(view)
    }
}
