/*
 * Maps each banner placement to its ad unit id from string resources.
 */
package com.eldalix.android.ttmonitor.core.ads

import com.eldalix.android.ttmonitor.MyApp
import com.eldalix.android.ttmonitor.R

sealed class AdBanner(val unitId: String) {
    /**
     * The id is read once, when the object is first accessed.
     */
    object Monitoring :
        AdBanner(MyApp.appContext.getString(R.string.adBannerId))

    object SelectStation :
        AdBanner(MyApp.appContext.getString(R.string.adSelectDeviceBannerId))
}
