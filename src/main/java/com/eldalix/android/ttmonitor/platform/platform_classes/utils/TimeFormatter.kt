package com.eldalix.android.ttmonitor.platform.platform_classes.utils

import android.annotation.SuppressLint
import android.content.Context

import com.eldalix.android.ttmonitor.platform.platform_classes.core.Core

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

import kotlin.math.roundToInt

import net.time4j.ClockUnit
import net.time4j.Duration
import net.time4j.PrettyTime
import net.time4j.format.TextWidth

class TimeFormatter(
    val context: Context,
    val localizationProvider: LocalizationProvider
) {

    /**
     * Interface for providing localized strings and information.
     */
    interface LocalizationProvider {

        /**
         * Language of the app.
         */
        val language: String

        /**
         * User readable text for "today".
         */
        val todayText: String

        /**
         * User readable text for "yesterday".
         */
        val yesterdayText: String

        /**
         * User readable text for "now".
         */
        val nowText: String

        /**
         * User readable text for a sub-minute timestamp.
         */
        val subMinuteText: String

        /**
         * Formats a user readable text for the lapsed time in minutes.
         */
        fun formatAgo(time: String): String

        fun getMinutesAgo(minutes: Int): String
        fun getHoursAgo(hours: Int): String
        fun getDaysAgo(days: Int): String
        fun getWeeksAgo(weeks: Int): String

        /** The label of the current month (the provider's "now" text, "This month"). */
        fun thisMonth(): String = nowText
    }

    /** The provider under the name the activity log reads. */
    val localization: LocalizationProvider
        get() = localizationProvider

    /** The instance forms of the companion's helpers. */
    @JvmName("isSameMonthAsInstance")
    fun isSameMonth(date1: Date?, date2: Date?): Boolean = Companion.isSameMonth(date1, date2)

    fun formatSinceDefault(time: Long): String = formatSince(time, localizationProvider.subMinuteText)

    /** The elapsed time in this formatter's form (as [Companion.formatElapsedMillis]). */
    fun formatElapsedMillis(elapsedMillis: Long): String = formatElapsedMillis(this, elapsedMillis)

    /** The date in the device's medium form (as [Companion.formatDate]). */
    @JvmName("formatDateOf")
    fun formatDate(dateInMillis: Long?): String = Companion.formatDate(dateInMillis)

    companion object {
        lateinit var localizationProviderClass: Class<out LocalizationProvider>

        @JvmStatic
        fun getInstance(): TimeFormatter = create()

        fun create(): TimeFormatter {
            // localizationProviderClass must be assigned before the first create(); otherwise this
            // throws instead of failing later with a lateinit error.
            if (!::localizationProviderClass.isInitialized) {
                throw RuntimeException("Cannot instantiate LocalizationProvider. Call setLocalizationProvider() first.")
            }

            val context = Core.appContext
            // Each call builds a new provider instance by reflection, so the class needs an
            // accessible no-argument constructor.
            val localizationProvider = localizationProviderClass.newInstance()
            return TimeFormatter(context, localizationProvider)
        }

        /**
         * Creates formatted string based on elapsed time
         *
         * Values are rounded to the nearest integer.
         *
         * @param elapsedMillis Elapsed time in milliseconds
         * @return String with formatted time (eg. "2:34:58" or "13:42")
         */
        @JvmStatic
        fun formatElapsedMillis(formatter: TimeFormatter, elapsedMillis: Long): String {
            // minimum value corresponds to 1 second
            @Suppress("NAME_SHADOWING") val elapsedMillis = Math.max(elapsedMillis, 1000L)

            // extract hours, minutes and seconds
            val seconds: Int = (elapsedMillis / 1000f).roundToInt()
            var sec = seconds % 60
            var min = seconds / 60
            val hours: Long
            // Example: 9298400 ms rounds to 9298 s, which is 154 min and 58 s, then 2 h and 34
            // min, giving "2:34:58".
            if (min >= 60) {
                hours = (min / 60).toLong()
                min %= 60
            } else {
                hours = 0
            }

            // even a single digit should be formatted as two digit if first place is taken by different unit
            return if (hours > 0) {
                "$hours:" + (if (min < 10) "0" else "") + min + ":" + (if (sec < 10) "0" else "") + sec
            } else "" + min + ":" + (if (sec < 10) "0" else "") + sec
        }

        /// STATIC UTILITIES ///

        @JvmStatic
        fun formatDate(dateInMillis: Long?): String {
            val formatter = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault())
            val calendar = Calendar.getInstance()
            // A null date throws NullPointerException here.
            calendar.timeInMillis = dateInMillis!!
            return formatter.format(calendar.time)
        }

        @JvmStatic
        fun getDayName(dateInMillis: Long, abbreviated: Boolean): String {
            val width = if (abbreviated) Calendar.SHORT else Calendar.LONG
            val calendar = Calendar.getInstance()
            calendar.timeInMillis = dateInMillis
            // The non-null assertion throws if the default locale has no name for this weekday.
            return calendar.getDisplayName(
                Calendar.DAY_OF_WEEK,
                width,
                Locale.getDefault()
            )!!
        }

        @JvmStatic
        fun formatSinceDefault(formatter: TimeFormatter, _minutes: Long): String {
            return formatter.formatSince(_minutes, formatter.localizationProvider.subMinuteText)
        }

        @JvmStatic
        fun isSameMonth(date1: Date?, date2: Date?): Boolean {
            val calendar1 = Calendar.getInstance()
            calendar1.time = date1
            val calendar2 = Calendar.getInstance()
            calendar2.time = date2
            // Month and year must both match, so the same month in different years is not the same
            // month. Both dates are read in the default time zone.
            return calendar1[Calendar.MONTH] == calendar2[Calendar.MONTH]
                    && calendar1[Calendar.YEAR] == calendar2[Calendar.YEAR]
        }
    }

    /**
     * Patterns for a weekday, day and month without the year. Keys are country, underscore,
     * language (for example "US_en"). Keys with an empty country ("_en") match locales that have
     * no country.
     */
    object DateWithoutYearPatternProvider {
        val patterns = hashMapOf(
            ("_af" to "EEEE dd MMM"),
            ("_am" to "EEEE, d MMM"),
            ("_az" to "EEEE, d, MMM"),
            ("_be" to "EEEE, d MMM"),
            ("_bg" to "dd MMM, EEEE"),
            ("BG_bg" to "dd MMM, EEEE"),
            ("_ca" to "EEEE d MMM"),
            ("ES_ca" to "EEEE d MMM"),
            ("_cs" to "EEEE, d. MMM"),
            ("CZ_cs" to "EEEE, d. MMM"),
            ("_da" to "EEEE 'den' d. MMM"),
            ("DK_da" to "EEEE 'den' d. MMM"),
            ("_de" to "EEEE, d. MMM"),
            ("AT_de" to "EEEE, dd. MMM"),
            ("BE_de" to "EEEE, d. MMM"),
            ("CH_de" to "EEEE, d. MMM"),
            ("DE_de" to "EEEE, d. MMM"),
            ("LI_de" to "EEEE, d. MMM"),
            ("LU_de" to "EEEE, d. MMM"),
            ("_el" to "EEEE, d MMM"),
            ("GR_el" to "EEEE, d MMM"),
            ("_en" to "EEEE, MMM d"),
            ("AU_en" to "EEEE, d MMM"),
            ("BE_en" to "EEEE d MMM"),
            ("BW_en" to "EEEE dd MMM"),
            ("BZ_en" to "EEEE, MMM d"),
            ("CA_en" to "EEEE, d MMM"),
            ("GB_en" to "EEEE, d MMM"),
            ("HK_en" to "EEEE, d MMM"),
            ("IE_en" to "EEEE d MMM"),
            ("IN_en" to "EEEE d MMM"),
            ("JM_en" to "EEEE, MMM d"),
            ("MH_en" to "EEEE, MMM d"),
            ("MT_en" to "EEEE, d MMM"),
            ("NA_en" to "EEEE, MMM d"),
            ("NZ_en" to "EEEE, d MMM"),
            ("PH_en" to "EEEE, MMM d"),
            ("PK_en" to "EEEE, MMM d"),
            ("RH_en" to "EEEE dd MMM"),
            ("SG_en" to "EEEE, d MMM"),
            ("TT_en" to "EEEE, MMM d"),
            ("US_en" to "EEEE, MMM d"),
            ("VI_en" to "EEEE, MMM d"),
            ("ZA_en" to "EEEE dd MMM"),
            ("ZW_en" to "EEEE dd MMM"),
            ("_es" to "EEEE d 'de' MMM"),
            ("AR_es" to "EEEE d 'de' MMM"),
            ("BO_es" to "EEEE d 'de' MMM"),
            ("CL_es" to "EEEE d 'de' MMM"),
            ("CO_es" to "EEEE d 'de' MMM"),
            ("CR_es" to "EEEE d 'de' MMM"),
            ("DO_es" to "EEEE d 'de' MMM"),
            ("EC_es" to "EEEE d 'de' MMM"),
            ("ES_es" to "EEEE d 'de' MMM"),
            ("GT_es" to "EEEE d 'de' MMM"),
            ("HN_es" to "EEEE dd 'de' MMM"),
            ("MX_es" to "EEEE d 'de' MMM"),
            ("NI_es" to "EEEE d 'de' MMM"),
            ("PA_es" to "EEEE d 'de' MMM"),
            ("PE_es" to "EEEE d 'de' MMM"),
            ("PR_es" to "EEEE d 'de' MMM"),
            ("PY_es" to "EEEE d 'de' MMM"),
            ("SV_es" to "EEEE d 'de' MMM"),
            ("US_es" to "EEEE d 'de' MMM"),
            ("UY_es" to "EEEE d 'de' MMM"),
            ("VE_es" to "EEEE d 'de' MMM"),
            ("_et" to "EEEE, d. MMM"),
            ("_eu" to "EEEE, MMM'ren' dd'a'"),
            ("_fi" to "cccc, d. MMM"),
            ("FI_fi" to "cccc, d. MMM"),
            ("_fil" to "EEEE, MMM dd"),
            ("PH_fil" to "EEEE, MMM dd"),
            ("_fr" to "EEEE d MMM"),
            ("BE_fr" to "EEEE d MMM"),
            ("CA_fr" to "EEEE d MMM"),
            ("CH_fr" to "EEEE, d MMM"),
            ("FR_fr" to "EEEE d MMM"),
            ("LU_fr" to "EEEE d MMM"),
            ("MC_fr" to "EEEE d MMM"),
            ("_gl" to "EEEE dd MMM"),
            ("_iw" to "EEEE, d בMMM"),
            ("IL_iw" to "EEEE, d בMMM"),
            ("_hi" to "EEEE, d MMM"),
            ("IN_hi" to "EEEE, d MMM"),
            ("_hr" to "EEEE, d. MMM"),
            ("HR_hr" to "EEEE, d. MMM"),
            ("_hu" to "MMM d., EEEE"),
            ("HU_hu" to "MMM d., EEEE"),
            ("_hy" to "EEEE, MMM d"),
            ("_in" to "EEEE, dd MMM"),
            ("ID_in" to "EEEE, dd MMM"),
            ("_it" to "EEEE d MMM"),
            ("CH_it" to "EEEE, d MMM"),
            ("IT_it" to "EEEE d MMM"),
            ("_ja" to "M月d日EEEE"),
            ("JP_ja" to "M月d日EEEE"),
            ("_ka" to "EEEE, MMM dd"),
            ("_kk" to "EEEE, d MMM"),
            ("_ko" to "M월 d일 EEEE"),
            ("KR_ko" to "M월 d일 EEEE"),
            ("_lt" to "'m'. MMM d 'd'., EEEE"),
            ("LT_lt" to "'m'. MMM d 'd'., EEEE"),
            ("_lv" to "EEEE, d. MMM"),
            ("LV_lv" to "EEEE, d. MMM"),
            ("_mk" to "EEEE, dd MMM"),
            ("_ms" to "EEEE, d MMM"),
            ("_nb" to "EEEE d. MMM"),
            ("NO_nb" to "EEEE d. MMM"),
            ("_nl" to "EEEE d MMM"),
            ("BE_nl" to "EEEE d MMM"),
            ("NL_nl" to "EEEE d MMM"),
            ("_pl" to "EEEE, d MMM"),
            ("PL_pl" to "EEEE, d MMM"),
            ("_ps" to "EEEE د MMM d"),
            ("_pt" to "EEEE, d 'de' MMM"),
            ("BR_pt" to "EEEE, d 'de' MMM"),
            ("PT_pt" to "EEEE, d 'de' MMM"),
            ("_rm" to "EEEE, d. MMM"),
            ("_ro" to "EEEE, d MMM"),
            ("RO_ro" to "EEEE, d MMM"),
            ("_ru" to "EEEE, d MMM"),
            ("RU_ru" to "EEEE, d MMM"),
            ("UA_ru" to "EEEE, d MMM"),
            ("_sk" to "EEEE, d. MMM"),
            ("SK_sk" to "EEEE, d. MMM"),
            ("_sl" to "EEEE, dd. MMM"),
            ("SI_sl" to "EEEE, dd. MMM"),
            ("_sr" to "EEEE, dd. MMM"),
            ("BA_sr" to "EEEE, dd. MMM"),
            ("CS_sr" to "EEEE, dd. MMM"),
            ("CYRL_sr" to "EEEE, dd. MMM"),
            ("CYRL_sr" to "EEEE, dd. MMM"),
            ("CYRL_sr" to "EEEE, dd. MMM"),
            ("CYRL_sr" to "EEEE, dd. MMM"),
            ("CYRL_sr" to "EEEE, dd. MMM"),
            ("CYRL_sr" to "EEEE, dd. MMM"),
            ("LATN_sr" to "EEEE, dd. MMM"),
            ("LATN_sr" to "EEEE, dd. MMM"),
            ("LATN_sr" to "EEEE, dd. MMM"),
            ("LATN_sr" to "EEEE, dd. MMM"),
            ("LATN_sr" to "EEEE, dd. MMM"),
            ("LATN_sr" to "EEEE, dd. MMM"),
            ("ME_sr" to "EEEE, dd. MMM"),
            ("RS_sr" to "EEEE, dd. MMM"),
            ("YU_sr" to "EEEE, dd. MMM"),
            ("_sv" to "EEEE'en' 'den' d:'e' MMM"),
            ("FI_sv" to "EEEE'en' 'den' d:'e' MMM"),
            ("SE_sv" to "EEEE'en' 'den' d:'e' MMM"),
            ("_sw" to "EEEE, d MMM"),
            ("_th" to "EEEE\u0E17\u0E35\u0E48 d MMM G"),
            ("TH_th" to "EEEE\u0E17\u0E35\u0E48 d MMM G"),
            ("_tr" to "d MMM EEEE"),
            ("TR_tr" to "d MMM EEEE"),
            ("_uk" to "EEEE, d MMM"),
            ("UA_uk" to "EEEE, d MMM"),
            ("_uz" to "EEEE, MMM dd"),
            ("_vi" to "EEEE, 'ngày' dd MMM"),
            ("VN_vi" to "EEEE, 'ngày' dd MMM"),
            ("_zh" to "M月d日EEEE"),
            ("CN_zh" to "M月d日EEEE"),
            ("HK_zh" to "M月d日EEEE"),
            ("HANS_zh" to "M月d日EEEE"),
            ("HANS_zh" to "M月d日EEEE"),
            ("HANS_zh" to "M月d日EEEE"),
            ("HANS_zh" to "M月d日EEEE"),
            ("HANT_zh" to "M月d日EEEE"),
            ("HANT_zh" to "M月d日EEEE"),
            ("HANT_zh" to "MM月dd日EEEE"),
            ("HANT_zh" to "M月d日EEEE"),
            ("MO_zh" to "MM月dd日EEEE"),
            ("SG_zh" to "M月d日EEEE"),
            ("TW_zh" to "M月d日EEEE"),
            ("_zu" to "EEEE dd MMM")
        )
    }

    /**
     * Formats the day of a timestamp relative to today.
     *
     * @param time The timestamp in milliseconds
     * @return The formatted string based on the passed timestamp.
     */
    fun formatRelativeDay(time: Long): String {
        val now = Calendar.getInstance()
        now.timeInMillis = System.currentTimeMillis()
        val entry = Calendar.getInstance()
        entry.timeInMillis = time

        val sameYear = now[Calendar.YEAR] == entry[Calendar.YEAR]
        // This is only a day count when both dates fall in the same year. Across New Year (Jan 1
        // vs Dec 31) the check is skipped and the date is formatted. A future entry gives a
        // negative value and is also formatted.
        val daysBetweenNowAndEntry = now[Calendar.DAY_OF_YEAR] - entry[Calendar.DAY_OF_YEAR]

        // if entry was at this year in last 7 days
        if (sameYear && daysBetweenNowAndEntry < 7) {
            if (daysBetweenNowAndEntry == 0) // Today
                return localizationProvider.todayText

            if (daysBetweenNowAndEntry == 1) // Yesterday
                return localizationProvider.yesterdayText
        }

        // The cast allows applyPattern below. The formatter keeps the locale's month and weekday
        // names and only changes the layout.
        val formatter = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault()) as SimpleDateFormat
        val locale = Locale.getDefault()
        // The key must match Locale.country and Locale.language exactly. Locales not in the table
        // use the English-style fallback.
        val pattern = DateWithoutYearPatternProvider.patterns["${locale.country}_${locale.language}"] ?: "EEEE, d MMM"
        formatter.applyPattern(pattern)

        val calendar = Calendar.getInstance()
        calendar.timeInMillis = time

        return formatter.format(calendar.time)
    }

    /**
     * Formats a duration, truncated to seconds below an hour and to minutes otherwise.
     *
     * @param time            Duration in milliseconds
     * @param useShortUnits True if should use short time units (e.g. "min" instead of "minutes")
     * @return The formatted string based on the passed duration.
     */
    fun formatShortDuration(time: Long, useShortUnits: Boolean): String {
        // Integer division: 3,599,999 ms is 0 hours, so anything under one hour takes the first
        // branch.
        val hours = time / 3_600_000
        val duration = if (hours == 0L) {
            Duration.of(time, ClockUnit.MILLIS).with(Duration.STD_CLOCK_PERIOD).with(ClockUnit.SECONDS.truncated())
        } else {
            Duration.of(time, ClockUnit.MILLIS).with(Duration.STD_CLOCK_PERIOD).with(ClockUnit.MINUTES.truncated())
        }
        val locale = Locale.getDefault()
        val prettyTime = PrettyTime.of(locale)

        return if (useShortUnits) {
            // Short units use the language-dependent width from textWidth (SHORT for Japanese,
            // NARROW otherwise).
            prettyTime.print(duration, textWidth, false, Int.MAX_VALUE)
        } else {
            prettyTime.print(duration, TextWidth.WIDE, false, Int.MAX_VALUE)
        }
    }

    /**
     * Formats a duration truncated to minutes.
     *
     * @param time Duration in milliseconds
     * @param useShortUnits True if should use short time units (e.g. "min" instead of "minutes")
     * @return The formatted string based on the passed duration.
     */
    fun formatMinuteDuration(time: Long, useShortUnits: Boolean): String {
        val duration = Duration.of(time, ClockUnit.MILLIS)
            .with(Duration.STD_CLOCK_PERIOD)
            .with(ClockUnit.MINUTES.truncated())

        return if (useShortUnits) {
            PrettyTime.of(Locale.getDefault())
                .withEmptyUnit(ClockUnit.MINUTES)
                .print(duration, textWidth, false, Int.MAX_VALUE)
        } else {
            PrettyTime.of(Locale.getDefault())
                .withEmptyUnit(ClockUnit.MINUTES)
                .print(duration, TextWidth.WIDE, false, Int.MAX_VALUE)
        }
    }

    /**
     * Formats a duration, with seconds below a minute and with minutes otherwise.
     *
     * @param time Duration in milliseconds
     * @param useShortUnits True if should use short time units (e.g. "min" instead of "minutes")
     * @return The formatted string based on the passed duration.
     */
    fun formatDuration(time: Long, useShortUnits: Boolean): String {
        // Durations under 60,000 ms go to formatShortDuration; 60,000 ms and above go to
        // formatMinuteDuration.
        return if (time < 1000 * 60) {
            formatShortDuration(time, useShortUnits)
        } else formatMinuteDuration(time, useShortUnits)
    }

    /**
     * Formats the time elapsed since the given timestamp.
     *
     * @param time The timestamp in milliseconds
     * @param subMinuteText Text returned when less than a minute has elapsed
     * @return The formatted string based on the passed timestamp.
     */
    fun formatSince(time: Long, subMinuteText: String): String {
        var result = subMinuteText
        // A timestamp in the future gives a negative elapsed time and so returns subMinuteText.
        val elapsed = System.currentTimeMillis() - time
        val seconds = elapsed / 1000
        // Whole seconds only: 59,999 ms is 59 s and still counts as under a minute.
        if (seconds >= 60) { // below a minute the passed text is kept
            // The "ago" text is built from the short-unit minute duration of the elapsed time.
            result = localizationProvider.formatAgo(formatMinuteDuration(elapsed, true))
        }
        return result
    }

    /**
     * Formats the given hour and minute of today as time of day.
     *
     * @param hour
     * @param minute
     */
    fun formatTime(hour: Int, minute: Int): String {
        // The date stays today and seconds stay at the current values; only hour and minute are
        // replaced. Calendar is lenient by default, so hour 25 rolls over to 1 on the next day.
        val calendar = Calendar.getInstance()
        calendar[Calendar.HOUR_OF_DAY] = hour
        calendar[Calendar.MINUTE] = minute
        val date = calendar.time
        return formatTimeOfDay(date.time)
    }

    /** The time of day of the moment (the offline notifications' history lines). */
    fun formatTime(time: Long): String = formatTimeOfDay(time)

    @SuppressLint
    fun formatTimeOfDay(time: Long): String {
        // When the device uses 24-hour time, a fixed "H:mm" pattern is used with no leading zero
        // on the hour (e.g. "9:05"). Otherwise the locale's short time format is used, which may
        // be 12-hour.
        val sdf = if (android.text.format.DateFormat.is24HourFormat(context)) {
            SimpleDateFormat("H:mm")
        } else {
            DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault())
        }

        val date = Date(time)
        return sdf.format(date)
    }

    /**
     * Settings text width for particular languages.
     */
    val textWidth: TextWidth
        get() = if ("ja" == localizationProvider.language) TextWidth.SHORT else TextWidth.NARROW
}
