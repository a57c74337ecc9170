/*
 * Binds one DbAvatar into a FastAdapter row. The item takes its identifier from the avatar and
 * names the row layout, getViewHolder caches the child views, and bindView fills them in. The
 * first detail line shows the sex name, plus the age in its largest whole unit when a birth date
 * exists. The second line shows a breed only for dog avatars that have one.
 */
package com.eldalix.android.ttmonitor.ui.settings.avatar.items

import android.view.View
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.mikepenz.fastadapter.items.AbstractItem
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.extensions.sexName
import com.eldalix.android.ttmonitor.platform.platform_classes.utils.TimeFormatter
import com.eldalix.android.ttmonitor.view.AvatarImageView
import com.eldalix.ttm.backend.monitors.database.model.DbAvatar
import com.eldalix.ttm.backend.monitors.tasks.avatars.dao.DogDbAvatar
import java.util.Calendar
import net.time4j.CalendarUnit
import net.time4j.PlainDate
import net.time4j.ZonalClock

class AvatarItem(
    val avatar: DbAvatar
) : AbstractItem<AvatarItem.ViewHolder>() {

    private val timeFormatter = TimeFormatter.getInstance()

    /**
     * Identity always comes from avatar.id; writes are ignored, so the adapter cannot reassign it.
     */
    override var identifier: Long
        get() = avatar.id
        set(value) {}

    override val type: Int
        get() = R.id.fastadapter_paired_devices_item_id

    override val layoutRes: Int
        get() = R.layout.item_avatar

    override fun getViewHolder(v: View) = ViewHolder(v)

    override fun bindView(holder: ViewHolder, payloads: List<Any>) {
        super.bindView(holder, payloads)

        holder.avatarImage.setAvatar(avatar)
        holder.nameView.text = avatar.name
        avatar.birthDate?.let {
            val calendar = Calendar.getInstance()
            // The stored birth date is epoch milliseconds, turned into a calendar date in the
            // default time zone.
            calendar.timeInMillis = it
            val birthDay = PlainDate.of(
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH)
            )
            val today = PlainDate.nowInSystemTime()
            val years = birthDay.until(today, CalendarUnit.YEARS)
            // Both counts are whole units, so an avatar born 40 days ago gives years 0 and months
            // 1, and its age is shown in months.
            val months = birthDay.until(today, CalendarUnit.MONTHS)
            val localizationProvider = timeFormatter.localizationProvider
            // Age is shown in the largest whole unit: years, then months, then days
            val age = if (years >= 1L) {
                localizationProvider.years(years.toInt())
            } else if (months >= 1L) {
                localizationProvider.months(months.toInt())
            } else {
                localizationProvider.days(birthDay.until(today, CalendarUnit.DAYS).toInt())
            }
            holder.line1View.text = "${sexName(avatar.sex)} • $age"
        } ?: run {
            holder.line1View.text = sexName(avatar.sex)
        }

        if (avatar is DogDbAvatar && !avatar.breed.isNullOrBlank()) {
            holder.line2View.text = avatar.breed
            holder.line2View.isVisible = true
        } else {
            // Hiding it explicitly matters because holders are reused, and a breed line shown for
            // an earlier dog would otherwise stay visible.
            holder.line2View.isVisible = false
        }
    }

    /**
     * Looks up each child view once per holder, so bindView only assigns values.
     */
    inner class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val avatarImage: AvatarImageView = v.findViewById(R.id.avatarImage)
        val nameView: TextView = v.findViewById(R.id.avatarName)
        val line1View: TextView = v.findViewById(R.id.avatarLine1)
        val line2View: TextView = v.findViewById(R.id.avatarLine2)
    }
}
