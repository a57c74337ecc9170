/*
 * Reports two power states of the running app, querying the system through MyApp's application
 * context on every read, with nothing cached. isBatteryOptimized asks PowerManager whether this
 * package is exempt from battery optimizations. isPowerSaveEnabled reads the system power-save
 * mode, trying a manufacturer-specific setting first on Huawei devices.
 */
package com.eldalix.android.ttmonitor.ui.settings.battery_optimization

import android.content.Context
import android.os.Build
import android.os.PowerManager
import android.provider.Settings
import com.eldalix.android.ttmonitor.MyApp

object BatteryOptimizationUtils {
    val isBatteryOptimized: Boolean
        get() {
            val powerManager =
                MyApp.getAppContext().getSystemService(Context.POWER_SERVICE) as PowerManager
            val packageName: String = MyApp.getAppContext().packageName
            // Battery optimization exemptions exist only from API 23, so older devices are
            // reported as not optimized.
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                !powerManager.isIgnoringBatteryOptimizations(packageName)
            } else {
                false
            }
        }

    val isPowerSaveEnabled: Boolean
        get() {
            return if (Build.MANUFACTURER.equals("huawei", ignoreCase = true)) {
                val context = MyApp.getAppContext()
                try {
                    // Huawei reports its own power saving mode through this system setting
                    Settings.System.getInt(context.contentResolver, "SmartModeStatus") == 4
                } catch (err: Settings.SettingNotFoundException) {
                    // If the setting is absent, the check falls back to the same PowerManager flag
                    // used on other devices.
                    val powerManager =
                        context.getSystemService(Context.POWER_SERVICE) as PowerManager
                    powerManager.isPowerSaveMode
                }
            } else {
                val powerManager =
                    MyApp.getAppContext().getSystemService(Context.POWER_SERVICE) as PowerManager
                powerManager.isPowerSaveMode
            }
        }
}
