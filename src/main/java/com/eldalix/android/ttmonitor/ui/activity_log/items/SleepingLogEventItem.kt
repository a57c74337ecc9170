/*
 * Renders one past sleeping period of a session as an activity log row: a sentence built from the
 * session's avatar, a sleep icon, the event's duration and a start time chosen by showRelative. It
 * uses the general log item layout. Each bind therefore sets every optional view's visibility
 * explicitly: it hides the background, play icon and share button, and shows the duration and
 * bottom margin helper.
 */
package com.eldalix.android.ttmonitor.ui.activity_log.items

import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import com.eldalix.android.ttmonitor.MyApp
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.platform.platform_classes.utils.TimeFormatter
import com.eldalix.ttm.backend.monitors.tasks.activitylog.detail.AbstractActivityLogSessionModel
import com.eldalix.ttm.backend.monitors.tasks.activitylog.detail.GeneralActivityLogEventModel
import com.eldalix.ttm.backend.monitors.types.Sex

class SleepingLogEventItem(
    private val event: GeneralActivityLogEventModel,
    private val session: AbstractActivityLogSessionModel,
    showRelative: Boolean
) : BaseLogItem<SleepingLogEventItem.ViewHolder>(showRelative) {

    override val type: Int = 200
    override val layoutRes: Int = R.layout.view_activity_log_item


    /**
     * Tied to event.id, so each event keeps a stable identifier; assignments are ignored.
     */
    override var identifier: Long
        get() = event.id
        set(value) {}

    private val timeFormatter = TimeFormatter.create()

    override fun getViewHolder(v: View): ViewHolder {
        return ViewHolder(v)
    }

    override fun bindView(holder: ViewHolder, payloads: List<Any>) {
        super.bindView(holder, payloads)

        holder.backgroundView.visibility = View.GONE
        holder.bottomMarginHelper.visibility = View.VISIBLE

        holder.titleView.text = when (val avatar = session.avatar) {
            null -> {
                // no avatar
                MyApp.instance.getString(R.string.avatar_was_sleeping)
            }
            else -> {
                // Sex.MALE uses the male sentence; every other value uses the female one, and a
                // null avatar uses the generic one.
                when (avatar.sex) {
                    Sex.MALE -> MyApp.instance.getString(R.string.avatar_male_was_sleeping, avatar.name)
                    else -> MyApp.instance.getString(R.string.avatar_female_was_sleeping, avatar.name)
                }
            }
        }
        holder.iconView.setImageResource(R.drawable.ic_log_sleep)
        holder.playIcon.visibility = View.GONE
        holder.shareButton.visibility = View.GONE
        holder.durationView.visibility = View.VISIBLE
        holder.durationView.text =
            timeFormatter.formatDuration(event.duration, false)

        val startDate = session.startDate

        // With showRelative, the event's end time is passed instead of its start time; either one
        // is paired with the session start date for setStartTime.
        if (showRelative) {
            setStartTime(event.endTime, startDate)
        } else {
            setStartTime(event.startTime, startDate)
        }
    }

    /**
     * Each lookup uses !!, so the layout must contain all six ids, or creating the holder throws.
     */
    inner class ViewHolder(view: View) : BaseLogItem.ViewHolder(view) {

        val titleView = view.findViewById<TextView>(R.id.tvTitle)!!
        val durationView = view.findViewById<TextView>(R.id.tvDuration)!!
        val playIcon = view.findViewById<ImageView>(R.id.ivPlayIcon)!!
        val shareButton = view.findViewById<ImageButton>(R.id.btnShare)!!
        val backgroundView = view.findViewById<View>(R.id.viewBackground)!!
        val bottomMarginHelper = view.findViewById<View>(R.id.bottomMarginHelper)!!
    }
}
