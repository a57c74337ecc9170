/*
 * Implements the backend's crash-logging interface on Firebase Crashlytics, forwarding log lines,
 * custom keys, the user id and exceptions to the shared Crashlytics instance. reportDeviceState
 * writes service, power, battery, animation, memory and permission facts as custom keys, then asks
 * the outbound logger to refresh its state, so setOutbound must be called first for that step to
 * happen. The companion functions build the memory and permission strings and record exceptions
 * without needing an instance.
 */
package com.eldalix.android.ttmonitor.platform.platform_classes

import android.app.ActivityManager
import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import android.os.PowerManager
import android.provider.Settings
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.eldalix.android.ttmonitor.platform.platform_classes.core.Core
import com.eldalix.android.ttmonitor.platform.platform_classes.utils.BatteryOptimizationUtils
import com.eldalix.android.ttmonitor.platform.service.BaseMonitorService
import com.eldalix.ttm.backend.common.app.CommonApp
import com.eldalix.ttm.backend.common.configuration.CommonConfiguration
import com.eldalix.ttm.backend.common.core.logging.CrashlyticsLoggerInbound
import com.eldalix.ttm.backend.common.core.logging.CrashlyticsLoggerOutbound
import java.util.Locale

class CrashlyticsHelper : CrashlyticsLoggerInbound {
    private val crashlytics = FirebaseCrashlytics.getInstance()

    /**
     * Set only through setOutbound; while it is null, reportDeviceState still writes its keys but
     * skips the backend refresh.
     */
    var outbound: CrashlyticsLoggerOutbound? = null
        private set

    override fun log(message: String) = crashlytics.log(message)

    override fun setCustomKey(key: String, value: String) = crashlytics.setCustomKey(key, value)

    /**
     * Uses the Boolean overload of setCustomKey, so the value is kept as a boolean, not text.
     */
    override fun setBooleanKey(key: String, value: Boolean) = crashlytics.setCustomKey(key, value)

    override fun setUserId(identifier: String) = crashlytics.setUserId(identifier)

    /**
     * Empty: the username never reaches Crashlytics, only the identifier given to setUserId does.
     */
    override fun setUsername(username: String) {}

    override fun setMonitoringTime(time: Long) = crashlytics.setCustomKey("monitoringTime", time)

    override fun recordException(exception: Exception) = recordToCrashlytics(exception)

    override fun setOutbound(outbound: CrashlyticsLoggerOutbound) {
        this.outbound = outbound
    }

    override fun reportDeviceState() {
        with(crashlytics) {
            // Keys are written one at a time, so if a step throws, those already set remain and
            // android-exception receives the error message instead of the rest.
            try {
                setCustomKey("android-isServiceRunning", BaseMonitorService.running)

                val powerSaveMode =
                    Build.MANUFACTURER.contains("huawei", ignoreCase = true).let {
                        if (it) {
                            val context = Core.appContext
                            // Huawei devices report their power saving state through "SmartModeStatus" (4 = on)
                            try {
                                val smartMode =
                                    Settings.System.getInt(context.contentResolver, "SmartModeStatus")
                                smartMode == 4
                            } catch (e: Settings.SettingNotFoundException) {
                                val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
                                powerManager.isPowerSaveMode
                            }
                        } else {
                            val powerManager = Core.appContext.getSystemService(Context.POWER_SERVICE) as PowerManager
                            powerManager.isPowerSaveMode
                        }
                    }

                setCustomKey("android-isPowerSaveMode", powerSaveMode)
                setCustomKey("android-isBatteryOptimized", BatteryOptimizationUtils.isBatteryOptimized)
                // Falls back to 1 when the animator duration scale setting is absent, so a missing
                // setting reads as normal speed.
                setCustomKey("android-animationScale", Settings.Global.getFloat(
                    Core.appContext.contentResolver, Settings.Global.ANIMATOR_DURATION_SCALE, 1f))

                // Joins both helpers, for example "256, low-mem device 64M (25.00% free, 512M
                // max)".
                setCustomKey("android-memory", "${describeMemoryClass()} ${describeHeapUsage()}")

                setCustomKey("android-permissions", grantedPermissionsSummary())

                // Hotel name and tablet provider are sent only when the configuration is in debug
                // mode.
                if (CommonConfiguration.getConfig().debugMode) {
                    setCustomKey("android-hotelName", CommonApp.getInstance().getHotelConfiguration().getHotelName().toString())
                    setCustomKey("android-hotelTabletProvider", CommonApp.getInstance().getHotelConfiguration().getTabletProvider().toString())
                }
            } catch (e: Exception) {
                setCustomKey("android-exception", e.getLocalizedMessage());
            }
        }
        // Then the backend records the app's state (connection, focus, stations) beside them.
        outbound?.refreshState()
    }

    companion object {

        /**
         * Lists the last dot-separated segment of each granted permission name. On any failure it
         * returns the exception message instead of the list.
         */
        fun grantedPermissionsSummary(): String {
            val info: PackageInfo
            val list = ArrayList<kotlin.String>()
            try {
                info = Core.appContext.getPackageManager()
                    .getPackageInfo(Core.appContext.getPackageName(), PackageManager.GET_PERMISSIONS)
                // Walks permission names and their flags by the same index; a null array throws
                // and the catch returns its message.
                for (i in 0 until info.requestedPermissions!!.size) {
                    if ((info.requestedPermissionsFlags!![i] and PackageInfo.REQUESTED_PERMISSION_GRANTED) == PackageInfo.REQUESTED_PERMISSION_GRANTED) {
                        list.add(
                            info.requestedPermissions!![i].split(".").last()
                        )
                    }
                }
            } catch (e: Exception) {
                return e.localizedMessage ?: e.toString()
            }
            return list.toString()
        }

        /**
         * Gives the per-app memory class in megabytes, such as "256", with ", low-mem device"
         * added on low-RAM devices.
         */
        fun describeMemoryClass(): String {
            val am =
                Core.appContext.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            return "${am.memoryClass}" + if (am.isLowRamDevice) {
                ", low-mem device"
            } else {
                ""
            }
        }

        /**
         * With 64 MB allocated, 16 MB free and 256 MB max this gives "64M (25.00% free, 256M
         * max)"; integer division cuts sizes to whole megabytes, and Locale.ENGLISH keeps the
         * decimal point a dot.
         */
        fun describeHeapUsage(): String {
            val runtime = Runtime.getRuntime()
            val total = runtime.totalMemory()
            return java.lang.String.format(
                Locale.ENGLISH, "%dM (%.2f%% free, %dM max)", runtime.totalMemory() / (1024 * 1024),
                runtime.freeMemory().toFloat() / runtime.totalMemory() * 100f, runtime.maxMemory() / (1024 * 1024)
            )
        }

        /**
         * Goes through the shared Crashlytics instance, so no CrashlyticsHelper is needed;
         * recordException and logException both end here.
         */
        fun recordToCrashlytics(exception: Exception) = FirebaseCrashlytics.getInstance().recordException(exception)

        fun recordException(exception: Exception) = recordToCrashlytics(exception)

        /** recordException under the name the video recorder calls. */
        fun logException(exception: Exception) = recordToCrashlytics(exception)
    }

}
