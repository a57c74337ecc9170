/*
 * Base for timeline rows that show a time beside an event. bindView stores the bound holder, sets
 * a guideline so every row's time column has one width, and refreshes the time text. Subclasses
 * call setStartTime with an offset and the session start. The guideline offset and the mode it was
 * measured for live in the companion object, so all items share one measurement until a row of the
 * other mode binds.
 */
package com.eldalix.android.ttmonitor.ui.activity_log.items

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.Guideline
import androidx.recyclerview.widget.RecyclerView
import com.mikepenz.fastadapter.items.AbstractItem
import com.eldalix.android.ttmonitor.MyApp
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.platform.platform_classes.utils.TimeFormatter
import com.eldalix.android.ttmonitor.utils.AndroidUtils
import java.util.Calendar
import java.util.Date

abstract class BaseLogItem<T : BaseLogItem.ViewHolder>(val showRelative: Boolean = false) :
    AbstractItem<T>() {

    companion object {
        /**
         * Zero means no width has been measured yet.
         */
        var guidelineOffset = 0
        val timeFormatter = TimeFormatter.create()

        val MODE_ABSOLUTE = 0
        val MODE_RELATIVE = 1
        /**
         * -1 matches neither mode, so the first bind always measures.
         */
        var cachedMode = -1
    }

    /**
     * The last holder bound; before any bind, setStartTime only stores the time.
     */
    var holder: T? = null
    var time: Date = Date()

    fun setStartTime(offset: Long, date: Date) {
        time = Date(date.time + offset)
        refreshTimeText()
    }

    private fun refreshTimeText() {
        holder?.let {
            val now = System.currentTimeMillis()

            val timeView = it.timeView

            // In relative mode, times less than an hour old, future ones included, show as elapsed
            // text: 59 minutes ago is elapsed, 61 minutes ago is a clock time.
            if (showRelative && now - time.time < 60 * 60 * 1000) {
                timeView.text = timeFormatter.formatSinceDefault(time.time)
            } else {
                timeView.text = timeFormatter.formatTimeOfDay(time.time)
            }
        }
    }

    override fun bindView(holder: T, payloads: List<Any>) {
        super.bindView(holder, payloads)
        this.holder = holder

        // calculate guideline offset
        val mode = if (showRelative) MODE_RELATIVE else MODE_ABSOLUTE
        // Remeasures only when nothing has been measured yet or this item's mode differs from the
        // last measured one.
        if (guidelineOffset == 0 || cachedMode != mode) {
            val timeView = holder.timeView
            var maxPixels: Float

            if (mode == MODE_RELATIVE) {
                // fetch the longest size
                val startTime = System.currentTimeMillis() - (24 * 60 * 60 * 1000 - 60 * 1000)
                val longestSinceText = timeFormatter.formatSinceDefault(startTime)
                val momentAgoText =
                    MyApp.getInstance().getString(R.string.moment_ago_title)

                val sinceWidth = timeView.paint.measureText(longestSinceText)
                val momentAgoWidth = timeView.paint.measureText(momentAgoText)
                maxPixels = if (sinceWidth > momentAgoWidth) {
                    sinceWidth
                } else {
                    momentAgoWidth
                }
            } else {
                val cal = Calendar.getInstance()
                cal.timeInMillis = System.currentTimeMillis()
                // 12:59 today serves as the sample clock text whose width sets the column.
                cal.set(Calendar.HOUR_OF_DAY, 12)
                cal.set(Calendar.MINUTE, 59)
                val sampleTimeText = timeFormatter.formatTimeOfDay(cal.time.time)
                maxPixels = timeView.paint.measureText(sampleTimeText)
            }

            val margin = AndroidUtils.dpToPx(8f)
            maxPixels += margin

            val marginLayoutParams = timeView.layoutParams as ViewGroup.MarginLayoutParams
            // For example, 60 px of text plus an 8 dp margin of 16 px is 76; with marginStart 10
            // and marginEnd 8 this gives 76 + 10 + 12 = 98, and toInt drops any fraction.
            val barWidth =
                maxPixels + marginLayoutParams.marginStart + 1.5 * marginLayoutParams.marginEnd

            val offsetInt = barWidth.toInt()
            guidelineOffset = offsetInt
            cachedMode = mode
        }

        // Applied on every bind, because a recycled row may still carry an offset set for the
        // other mode.
        holder.guideline.setGuidelineBegin(guidelineOffset)

        refreshTimeText()
    }

    open class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val timeView: TextView = this.itemView.findViewById<TextView>(R.id.tvTime)!!
        val guideline: Guideline = this.itemView.findViewById<Guideline>(R.id.guideline)!!
        val iconView: ImageView = this.itemView.findViewById<ImageView>(R.id.ivLogEvent)!!
        val dividerTopView: View = this.itemView.findViewById<View>(R.id.dividerViewTop)!!
        val dividerBottomView: View = this.itemView.findViewById<View>(R.id.dividerViewBottom)!!
    }
}
