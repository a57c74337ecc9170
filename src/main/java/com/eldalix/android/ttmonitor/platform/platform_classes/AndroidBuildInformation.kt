package com.eldalix.android.ttmonitor.platform.platform_classes

import com.eldalix.android.ttmonitor.platform.platform_classes.core.Core
import com.eldalix.ttm.backend.common.platform.AbstractBuildInformation

class AndroidBuildInformation : AbstractBuildInformation() {
    override fun initialize() {}

    override val versionName: String
        get() = Core.app.versionName

    /**
     * The version code as a decimal string, read on every access.
     */
    override val buildNumber: String
        get() = Core.app.versionCode.toString()
}
