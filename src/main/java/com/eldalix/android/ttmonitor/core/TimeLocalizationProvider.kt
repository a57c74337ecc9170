/*
 * Supplies localized phrases for relative-time formatting by reading string and plural resources
 * through the app context.
 */
package com.eldalix.android.ttmonitor.core

import android.content.Context
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.platform.platform_classes.core.Core
import com.eldalix.android.ttmonitor.platform.platform_classes.utils.TimeFormatter

class TimeLocalizationProvider : TimeFormatter.LocalizationProvider {

    /**
     * This is taken from Core.appContext once per instance, so Core must be set up before
     * construction.
     */
    val context: Context = Core.appContext

    override fun formatAgo(formattedDuration: String): String {
        // formattedDuration fills the first format argument of the time_ago pattern.
        return context.getString(R.string.time_ago, formattedDuration)
    }

    /**
     * Hour counts use the days_left_title plural resource. count is passed twice: once to choose
     * the plural form and once as the number shown. The other count methods follow the same
     * pattern with their own resources.
     */
    override fun getHoursAgo(count: Int): String {
        return context.resources.getQuantityString(R.plurals.days_left_title, count, count)
    }

    override fun getDaysAgo(count: Int): String {
        return context.resources.getQuantityString(R.plurals.amount_of_years, count, count)
    }

    override fun getWeeksAgo(count: Int): String {
        return context.resources.getQuantityString(R.plurals.amount_of_months, count, count)
    }

    override val todayText: String get() {
        return context.getString(R.string.today_title)
    }

    override val nowText: String get() {
        return context.getString(R.string.this_month_title)
    }

    override fun getMinutesAgo(count: Int): String {
        return context.resources.getQuantityString(R.plurals.amount_of_days, count, count)
    }

    override val subMinuteText: String get() {
        return context.getString(R.string.moment_ago_title)
    }

    /**
     * The language code comes from a string resource, so it follows the locale used for resource
     * lookup.
     */
    override val language: String get() {
        return context.getString(R.string.lang_code)
    }

    override val yesterdayText: String get() {
        return context.getString(R.string.yesterday_title)
    }
}
