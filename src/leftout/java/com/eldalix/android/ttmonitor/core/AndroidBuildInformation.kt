/*
 * Supplies build details from the app's package info. getBuildId returns the versionCode as text,
 * or "0" when the package lookup fails. getBuildDate returns the app version name from
 * AndroidUtils. getBuildVersion always returns the fixed label "android".
 */
package com.eldalix.android.ttmonitor.core

import android.content.pm.PackageManager
import com.eldalix.android.ttmonitor.MyApp
import com.eldalix.android.ttmonitor.utils.AndroidUtils
import com.eldalix.ttm.backend.app.platform.AbstractBuildInformation

class AndroidBuildInformation : AbstractBuildInformation() {

    override fun getBuildId(): String {
        val context = MyApp.appContext

        return try {
            val packageManager = context.packageManager
            val packageInfo = packageManager.getPackageInfo(
                context.packageName,
                0
            )
            packageInfo.versionCode.toString()
        } catch (e: PackageManager.NameNotFoundException) {
            0.toString()
        }
    }

    override fun getBuildDate(): String {
        val context = MyApp.appContext
        return AndroidUtils.getAppVersionName(context)
    }

    override fun getBuildVersion(): String {
        return "android"
    }
}
