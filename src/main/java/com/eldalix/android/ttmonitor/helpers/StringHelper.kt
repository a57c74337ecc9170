package com.eldalix.android.ttmonitor.helpers

import com.eldalix.android.ttmonitor.MyApp
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.platform.platform_classes.utils.TimeFormatter

/**
 * The texts of a station's last activity, given the time since it (ms), as the parent's listeners
 * get it: when the last noise or movement was ("Noise 5 min ago").
 */
object StringHelper {
    @JvmStatic
    fun formatNoiseAgo(formatter: TimeFormatter, time: Long): String =
        MyApp.appContext.getString(R.string.noise_ago_title, TimeFormatter.formatSinceDefault(formatter, System.currentTimeMillis() - time))

    @JvmStatic
    fun formatMovementAgo(formatter: TimeFormatter, time: Long): String =
        MyApp.appContext.getString(R.string.movement_ago_title, TimeFormatter.formatSinceDefault(formatter, System.currentTimeMillis() - time))
}
