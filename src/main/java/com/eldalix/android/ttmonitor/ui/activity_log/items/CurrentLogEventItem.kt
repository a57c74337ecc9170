/*
 * Renders the activity log's in-progress event as a FastAdapter row, with an icon and status
 * sentence chosen from the event type and the session's avatar, plus a duration label. bindView
 * stores the holder in holderRef, fills the status text and calls updateDurationAndGuideline.
 * Outside code can call that method again with a fresh time value to refresh the row in place,
 * until unbindView clears the reference. guidelineBegin caches the last guideline offset applied,
 * so the layout is touched only when BaseLogItem.guidelineOffset changes.
 */
package com.eldalix.android.ttmonitor.ui.activity_log.items

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.mikepenz.fastadapter.items.AbstractItem
import com.eldalix.android.ttmonitor.MyApp
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.databinding.ViewActivityLogCurrentItemBinding
import com.eldalix.android.ttmonitor.platform.platform_classes.utils.TimeFormatter
import com.eldalix.ttm.backend.monitors.tasks.activitylog.detail.ActivityLogInMonitoringSessionModel
import com.eldalix.ttm.backend.monitors.tasks.activitylog.detail.GeneralActivityLogEventModel
import com.eldalix.ttm.backend.monitors.types.ActivityLogEventType
import com.eldalix.ttm.backend.monitors.types.Sex

class CurrentLogEventItem(
    var event: GeneralActivityLogEventModel,
    private val session: ActivityLogInMonitoringSessionModel,
    val currentTimeProvider: () -> Long
) : AbstractItem<RecyclerView.ViewHolder>() {

    override val type: Int = 500
    override val layoutRes: Int = R.layout.view_activity_log_current_item

    /**
     * The getter always returns 500 and the setter throws away its argument, so every instance
     * reports the same identifier to the adapter whatever is assigned.
     */
    override var identifier: Long
        get() = 500L
        set(value) {}

    /**
     * Null while unbound; every use goes through ?. so updates made while no row is shown do
     * nothing.
     */
    var holderRef: ViewHolder? = null

    /**
     * -1 means no offset has been applied yet, so the next update always writes the guideline.
     */
    var guidelineBegin = -1
    val timeFormatter = TimeFormatter.create()

    override fun getViewHolder(v: View): RecyclerView.ViewHolder {
        return ViewHolder(v)
    }

    override fun bindView(holder: RecyclerView.ViewHolder, payloads: List<Any>) {
        holder as ViewHolder
        super.bindView(holder, payloads)

        holderRef = holder
        setStatusText()

        updateDurationAndGuideline(currentTimeProvider.invoke())
    }

    private fun setStatusText() {
        // AWAKE picks the noisy icon and the awake strings; any other event type falls into the
        // sleeping branch.
        if (event.type == ActivityLogEventType.AWAKE) {
            holderRef?.binding?.ivIcon?.setImageResource(R.drawable.ic_log_noisy_circled)
            holderRef?.binding?.tvTitle?.let {
                it.text = when (val avatar = session.avatar) {
                    null -> {
                        // no avatar
                        MyApp.instance.getString(R.string.ps_is_awake)
                    }
                    else -> {
                        // Only Sex.MALE selects the male string; any other value uses the female
                        // string, and a null avatar uses the generic one.
                        when (avatar.sex) {
                            Sex.MALE -> MyApp.instance.getString(
                                R.string.ps_male_is_awake,
                                avatar.name
                            )
                            else -> MyApp.instance.getString(
                                R.string.ps_female_is_awake,
                                avatar.name
                            )
                        }
                    }
                }
            }
        } else {
            holderRef?.binding?.ivIcon?.setImageResource(R.drawable.ic_log_sleep_circled)

            holderRef?.binding?.tvTitle?.let {
                it.text = when (val avatar = session.avatar) {
                    null -> {
                        // no avatar
                        MyApp.instance.getString(R.string.ps_is_sleeping)
                    }
                    else -> {
                        when (avatar.sex) {
                            Sex.MALE -> MyApp.instance.getString(
                                R.string.ps_male_is_sleeping,
                                avatar.name
                            )
                            else -> MyApp.instance.getString(
                                R.string.ps_female_is_sleeping,
                                avatar.name
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * The argument is handed straight to formatShortDuration, so the caller supplies the value to
     * display; without a bound holder both steps are skipped.
     */
    fun updateDurationAndGuideline(currentTime: Long) {
        holderRef?.binding?.tvDuration?.text =
            timeFormatter.formatShortDuration(currentTime, false)

        holderRef?.binding?.let {
            // Compares against the cached value so the guideline is rewritten only when the shared
            // offset has changed since it was last applied.
            if (guidelineBegin != BaseLogItem.guidelineOffset) {
                guidelineBegin = BaseLogItem.guidelineOffset
                it.guideline.setGuidelineBegin(guidelineBegin)
            }
        }
    }

    override fun unbindView(holder: RecyclerView.ViewHolder) {
        holder as ViewHolder
        holderRef = null
        // Reset so that the next bind, possibly with another holder, applies the guideline again.
        guidelineBegin = -1
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        val binding = ViewActivityLogCurrentItemBinding.bind(view)
    }
}
