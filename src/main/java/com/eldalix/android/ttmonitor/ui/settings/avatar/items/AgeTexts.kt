package com.eldalix.android.ttmonitor.ui.settings.avatar.items

import com.eldalix.android.ttmonitor.MyApp
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.platform.platform_classes.utils.TimeFormatter

// A profile's age in words ("2 years", "5 months", "3 days"), as the profile rows show it.

fun TimeFormatter.LocalizationProvider.years(count: Int): String =
    MyApp.appContext.resources.getQuantityString(R.plurals.amount_of_years, count, count)

fun TimeFormatter.LocalizationProvider.months(count: Int): String =
    MyApp.appContext.resources.getQuantityString(R.plurals.amount_of_months, count, count)

fun TimeFormatter.LocalizationProvider.days(count: Int): String =
    MyApp.appContext.resources.getQuantityString(R.plurals.amount_of_days, count, count)
