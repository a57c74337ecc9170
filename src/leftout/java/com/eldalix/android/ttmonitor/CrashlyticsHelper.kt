/*
 * Forwards CrashlyticsLogger calls to Firebase Crashlytics, turning boolean and long values into
 * strings for custom keys. flush() records device state as keys: whether the service is running,
 * power save, battery optimization, animation scale, memory and granted permissions. An exception
 * there is stored under its own key rather than thrown. sendReport() calls flush() and then the
 * outbound's refreshState(), so setOutbound must come first or the lateinit access throws.
 */
package com.eldalix.android.ttmonitor

import android.app.ActivityManager
import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.provider.Settings
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.eldalix.android.ttmonitor.service.MonitorService
import com.eldalix.android.ttmonitor.ui.settings.battery_optimization.BatteryOptimizationUtils
import com.eldalix.ttm.backend.core.logging.CrashlyticsLogger
import java.util.Locale

class CrashlyticsHelper : CrashlyticsLogger.CrashlyticsLoggerInbound {
    override fun setUserIdentifier(identifier: String) {
        crashlytics.setUserId(identifier)
    }

    /**
     * Taken once at construction, while the companion's recordException fetches the instance on
     * each call.
     */
    val crashlytics: FirebaseCrashlytics = FirebaseCrashlytics.getInstance()
    lateinit var outbound: CrashlyticsLogger.CrashlyticsLoggerOutbound

    override fun log(message: String) {
        crashlytics.log(message)
    }

    override fun setCustomKey(key: String, value: String) {
        crashlytics.setCustomKey(key, value)
    }

    override fun setBooleanKey(key: String, value: Boolean) {
        crashlytics.setCustomKey(key, "$value")
    }

    override fun recordException(exception: Exception) {
        Companion.recordException(exception)
    }

    override fun setLongKey(key: String, value: Long) {
        crashlytics.setCustomKey(key, "$value")
    }

    override fun flush() {
        try {
            setBooleanKey("android-isServiceRunning", MonitorService.isServiceRunning)
            setBooleanKey("android-isPowerSaveMode", BatteryOptimizationUtils.isPowerSaveEnabled())
            setBooleanKey("android-isBatteryOptimized", BatteryOptimizationUtils.isBatteryOptimized())

            // Reads 1 when the global setting is absent.
            val animationScale = Settings.Global.getFloat(
                MyApp.getAppContext().contentResolver,
                Settings.Global.ANIMATOR_DURATION_SCALE, 1f
            )
            crashlytics.setCustomKey("android-animationScale", "$animationScale")
            crashlytics.setCustomKey("android-memory", "${describeMemoryClass()} ${describeHeapMemory()}")

            crashlytics.setCustomKey("android-permissions", permissionsSummary())
        } catch (e: Exception) {
            // Keys set before the failing step keep their new values, and the keys after it are
            // not updated on this call.
            crashlytics.setCustomKey("android-exception", e.localizedMessage)
        }
    }

    override fun setOutbound(outbound: CrashlyticsLogger.CrashlyticsLoggerOutbound) {
        this.outbound = outbound
    }

    fun permissionsSummary(): String {
        return try {
            val examplePackageName = MyApp.getAppContext().packageName
            val pm = MyApp.getAppContext().packageManager
            val packageInfo = pm.getPackageInfo(examplePackageName, PackageManager.GET_PERMISSIONS)
            val res = ArrayList<String>()
            // Reads the flags array in parallel by index and counts a permission only if its
            // GRANTED bit is set. Only the part after the last dot is kept, so
            // android.permission.CAMERA becomes CAMERA, giving e.g. [CAMERA, INTERNET]. Any
            // failure, such as a missing permission array, returns the exception's message
            // instead.
            val num = packageInfo.requestedPermissions.size
            for (i in 0 until num) {
                if (packageInfo.requestedPermissionsFlags[i] and PackageInfo.REQUESTED_PERMISSION_GRANTED != 0) {
                    res += packageInfo.requestedPermissions[i].split(".").last()
                }
            }
            res.toString()
        } catch (e: Exception) {
            e.localizedMessage
        }
    }

    fun describeMemoryClass(): String {
        val am = MyApp.getAppContext().getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val lowMem = if (am.isLowRamDevice) ", low-mem device" else ""
        // memoryClass is the per-app heap limit in megabytes, giving e.g. "192, low-mem device".
        return "" + am.memoryClass + lowMem
    }

    fun describeHeapMemory(): String {
        val runtime = Runtime.getRuntime()
        val total = runtime.totalMemory()
        // This is a share of the currently allocated heap, not of the max: 64 MB total with 16 MB
        // free gives 25.00.
        val percentFree = runtime.freeMemory().toFloat() / runtime.totalMemory() * 100f
        val max = runtime.maxMemory()

        // Dividing by 1048576 truncates to whole megabytes, giving e.g. "64M (25.00% free, 256M
        // max)".
        return java.lang.String.format(
            Locale.ENGLISH, "%dM (%.2f%% free, %dM max)",
            total / 1048576L,
            percentFree, max / 1048576L
        )
    }

    /** Updates the device state keys and notifies the outbound logger. */
    fun sendReport() {
        flush()
        outbound.refreshState()
    }

    /**
     * The username is ignored, so only the identifier reaches Crashlytics.
     */
    override fun setUsername(username: String) {
    }

    companion object {
        /**
         * Lets callers record without an instance. The instance override delegates here.
         */
        fun recordException(e: Exception) {
            FirebaseCrashlytics.getInstance().let {
                it.recordException(e)
            }
        }
    }
}
