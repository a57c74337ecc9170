package com.eldalix.android.ttmonitor.utils

import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.content.res.Resources
import android.os.PowerManager
import android.util.TypedValue
import android.view.View
import android.view.Window
import com.eldalix.android.ttmonitor.MyApp

/**
 * Screen and device helpers: dp conversion, tablet/phone, orientation, night mode, power saving and
 * window brightness.
 */
object AndroidUtils {

    @JvmStatic
    fun dpToPx(dp: Float): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().displayMetrics).toInt()

    @JvmStatic
    fun dp(dp: Float): Int = dpToPx(dp)

    /** A tablet has a smallest screen width of at least 600 dp. */
    @JvmStatic
    fun isTablet(resources: Resources): Boolean = resources.configuration.smallestScreenWidthDp >= 600

    @JvmStatic
    fun isTablet(): Boolean = isTablet(MyApp.appContext.resources)

    @JvmStatic
    fun isPhone(context: Context): Boolean = !isTablet(context.resources)

    /** A TV-style (leanback) device. */
    @JvmStatic
    fun isTabletLeanback(): Boolean =
        MyApp.appContext.packageManager.hasSystemFeature(PackageManager.FEATURE_LEANBACK)

    @JvmStatic
    fun isLandscape(resources: Resources): Boolean =
        resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    @JvmStatic
    fun isRtl(resources: Resources): Boolean =
        resources.configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL

    @JvmStatic
    fun isNightMode(): Boolean =
        (MyApp.appContext.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) ==
            Configuration.UI_MODE_NIGHT_YES

    @JvmStatic
    fun isPowerSaving(context: Context?): Boolean =
        (context?.getSystemService(Context.POWER_SERVICE) as? PowerManager)?.isPowerSaveMode == true

    @JvmStatic
    fun getAppVersionName(context: Context): String? =
        context.packageManager.getPackageInfo(context.packageName, 0).versionName

    /** Sets the window's screen brightness, 0..1; a negative value gives it back to the system. */
    @JvmStatic
    fun setBrightness(window: Window?, brightness: Float) {
        window ?: return
        val attributes = window.attributes
        attributes.screenBrightness = brightness
        window.attributes = attributes
    }

    @JvmStatic
    fun setWindowBrightness(window: Window?, brightness: Float) = setBrightness(window, brightness)

    @JvmStatic
    fun setScreenBrightness(window: Window?, brightness: Float) = setBrightness(window, brightness)
}
