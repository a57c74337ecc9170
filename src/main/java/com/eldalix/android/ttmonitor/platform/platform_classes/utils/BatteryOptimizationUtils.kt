/*
 * Reports whether the system still applies battery optimizations to this app by asking
 * PowerManager whether the app's package is exempt, and reports false below Android M.
 */
package com.eldalix.android.ttmonitor.platform.platform_classes.utils

import android.annotation.TargetApi
import android.content.Context
import android.os.Build
import android.os.PowerManager

import com.eldalix.android.ttmonitor.platform.platform_classes.core.Core

object BatteryOptimizationUtils {

    @JvmStatic
    val isBatteryOptimized: Boolean
        @TargetApi(Build.VERSION_CODES.M)
        get() {
            val pm = Core.appContext.getSystemService(Context.POWER_SERVICE) as PowerManager
            val packageName = Core.appContext.packageName
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // The platform call reports exemption, so it is negated: true means the app is not
                // exempt.
                !pm.isIgnoringBatteryOptimizations(packageName)
            } else {
                // The exemption query needs API 23, so older releases are treated as not
                // optimized.
                false
            }
        }
}
