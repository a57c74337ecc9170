/*
 * Supplies the backend with the app's version name and version code from Core.app. initialize has
 * nothing to prepare.
 */
package com.eldalix.android.ttmonitor.platform.platform_classes

import com.eldalix.android.ttmonitor.platform.platform_classes.core.Core
import com.eldalix.ttm.backend.common.platform.AbstractBuildInformation

class AndroidBuildInformation : AbstractBuildInformation() {
    override fun initialize() {}

    override fun getVersionName(): String =
        Core.app.version

    override fun getBuildNumber(): String =
        Core.app.versionCode.toString()
}
