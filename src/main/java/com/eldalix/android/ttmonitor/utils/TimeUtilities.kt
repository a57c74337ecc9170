/*
 * Helpers that turn millisecond values into display text: clock-style elapsed timers, localized
 * dates and times, relative day labels and Time4J PrettyTime durations. Locale comes from
 * MyApp.getAppLocale() and strings from MyApp.context, so the app must be set up before any call.
 * formatDurationAuto and formatDurationWithPrefix pick between formatDurationSeconds and
 * formatDurationMinutes. formatTimeAgo builds on the minute formatter, and formatRelativeDate
 * builds on formatDate.
 */
package com.eldalix.android.ttmonitor.utils

import android.annotation.SuppressLint
import com.eldalix.android.ttmonitor.MyApp
import com.eldalix.android.ttmonitor.R
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import kotlin.math.ceil
import kotlin.math.roundToInt
import net.time4j.ClockUnit
import net.time4j.Duration
import net.time4j.PrettyTime
import net.time4j.format.TextWidth

object TimeUtilities {

    fun formatElapsed(millis: Long, roundUp: Boolean = false): String {
        // Negative input is clamped, so it prints as 0:00.
        val m = if (millis < 0) 0L else millis

        var sec: Int = if (roundUp) {
            ceil((m / 1000f)).roundToInt()
        } else {
            (m / 1000f).roundToInt()
        }

        // After this step s holds the seconds field and sec holds whole minutes. If there are 60
        // or more minutes, min becomes hours and sec becomes the minutes field. For example,
        // 3,725,400 ms rounds to 3725 s, then s=5 and sec=62, then min=1 and sec=2, giving
        // "1:02:05". With roundUp, 125,100 ms becomes ceil(125.1)=126 s and prints "2:06".
        val s = sec % 60
        sec /= 60
        var min: Long = 0
        if (sec >= 60) {
            min = (sec / 60).toLong()
            sec %= 60
        }

        return if (min > 0) {
            min.toString() +
                    ":" +
                    (if (sec < 10) "0" else "") +
                    sec +
                    ":" +
                    (if (s < 10) "0" else "") +
                    s
        } else {
            sec.toString() +
                    ":" +
                    (if (s < 10) "0" else "") +
                    s
        }
    }

    fun formatDate(millis: Long?): String {
        val formatter= DateFormat.getDateInstance(
            DateFormat.MEDIUM,
            MyApp.getAppLocale()
        );

        val calendar = Calendar.getInstance().apply {
            // A null argument throws here.
            timeInMillis = millis!!
        }

        return formatter.format(calendar.time)
    }

    fun formatRelativeDate(millis: Long): String {
        val today = Calendar.getInstance().apply {
            timeInMillis = System.currentTimeMillis()
        }

        val calendar = Calendar.getInstance().apply {
            timeInMillis = millis
        }

        // The day-of-year difference is trusted only within the same year. A date from late
        // December seen in January skips the today and yesterday labels. Future dates give
        // negative differences and also fall through. For example, today day 100 and date day 99
        // gives the yesterday title; anything else gives a weekday name plus the medium date.
        val dayDifference = today[Calendar.DAY_OF_YEAR] - calendar[Calendar.DAY_OF_YEAR]

        val context = MyApp.context;
        if (today[Calendar.YEAR] == calendar[Calendar.YEAR] && dayDifference < 7) {
            if (dayDifference == 0) {
                // today
                return context.getString(R.string.today_title)
            } else if (dayDifference == 1) {
                // yesterday
                return context.getString(R.string.yesterday_title)
            }
        }
        return Calendar.getInstance()
            .apply { timeInMillis = millis }
            .getDisplayName(
                Calendar.DAY_OF_WEEK,
                Calendar.LONG, MyApp.getAppLocale()
            ) + ", " + formatDate(millis)
    }

    fun formatDurationSeconds(durationInMillis: Long, simplifiedNotation: Boolean): String {
        // The integer division is nonzero once the absolute value reaches 3,600,000 ms. From
        // there, seconds are truncated away: 3,690,000 ms prints as 1 hour 1 minute, while 90,500
        // ms prints as 1 minute 30 seconds.
        val aboveHour = durationInMillis / (1000 * 60 * 60) != 0L

        val duration =
            if (!aboveHour) {
                Duration.of(durationInMillis, ClockUnit.MILLIS)
                    .with(Duration.STD_CLOCK_PERIOD)
                    .with(ClockUnit.SECONDS.truncated())
            } else {
                Duration.of(durationInMillis, ClockUnit.MILLIS)
                    .with(Duration.STD_CLOCK_PERIOD)
                    .with(ClockUnit.MINUTES.truncated())
            }


        return if (simplifiedNotation) {
            PrettyTime.of(MyApp.getAppLocale())
                .print(duration, getNarrowTextWidth())
        } else {
            PrettyTime.of(MyApp.getAppLocale())
                .print(duration, TextWidth.WIDE)
        }
    }

    fun formatDurationMinutes(durationInMillis: Long, simplifiedNotation: Boolean): String {
        // Seconds are truncated. Values under a minute become an empty duration, which
        // withEmptyUnit prints as zero minutes, not as a blank string.
        val duration =
            Duration.of(durationInMillis, ClockUnit.MILLIS)
                .with(Duration.STD_CLOCK_PERIOD)
                .with(ClockUnit.MINUTES.truncated())

        return if (simplifiedNotation) {
            PrettyTime.of(MyApp.getAppLocale())
                .withEmptyUnit(ClockUnit.MINUTES)
                .print(duration, getNarrowTextWidth())
        } else {
            PrettyTime.of(MyApp.getAppLocale())
                .withEmptyUnit(ClockUnit.MINUTES)
                .print(duration, TextWidth.WIDE)
        }
    }

    fun formatDurationAuto(totalTimeMillis: Long, simplifiedNotation: Boolean): String {
        // Under 60,000 ms, it goes through the seconds formatter so short spans don't collapse to
        // zero minutes.
        return if (totalTimeMillis < 1000 * 60) {
            // format seconds
            formatDurationSeconds(totalTimeMillis, simplifiedNotation)
        } else {
            formatDurationMinutes(totalTimeMillis, simplifiedNotation)
        }
    }

    fun formatDurationWithPrefix(totalTimeMillis: Long): String {
        return if (totalTimeMillis < 1000 * 60) {
            // below one minute: '<' followed by one minute
            "<" + formatDurationMinutes(1000 * 60, true)
        } else {
            formatDurationMinutes(totalTimeMillis, true)
        }
    }

    fun formatTimeAgo(millisSince1970: Long): String {
        val context = MyApp.context;
        val diff = System.currentTimeMillis() - millisSince1970

        // Any difference under 60 s gives the moment-ago text, including future timestamps whose
        // difference is negative.
        val timeAgo: String = if (diff / 1000 < 60) {
            context.getString(R.string.moment_ago_title)
        } else {
            context.getString(R.string.time_ago, formatDurationMinutes(diff, true))
        }

        return timeAgo
    }

    fun formatTime(millisSince1970: Long?): String {
        @SuppressLint("SimpleDateFormat") val formatter =
            if (android.text.format.DateFormat.is24HourFormat(MyApp.context))
                SimpleDateFormat("H:mm")
            else
                DateFormat.getTimeInstance(DateFormat.SHORT, MyApp.getAppLocale())

        return formatter.format(Date(millisSince1970!!))
    }

    fun getNarrowTextWidth(): TextWidth {
        // Only when the lang_code resource is "ja" is TextWidth.SHORT used; every other language
        // gets NARROW.
        return if ("ja" == MyApp.context.getString(R.string.lang_code))
            TextWidth.SHORT
        else
            TextWidth.NARROW
    }

    fun isSameMonth(first: Date?, second: Date?): Boolean {
        val calendarA: Calendar = Calendar.getInstance()
        calendarA.time = first
        val calendarB: Calendar = Calendar.getInstance()
        calendarB.time = second

        // Both month and year must match, so the same month in different years is false. Fields
        // come from the default time zone.
        return calendarA[Calendar.MONTH] == calendarB[Calendar.MONTH] && calendarA[Calendar.YEAR] == calendarB[Calendar.YEAR]
    }

}
