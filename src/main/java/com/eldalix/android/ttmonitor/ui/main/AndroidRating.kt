package com.eldalix.android.ttmonitor.ui.main

import android.app.Activity
import com.eldalix.android.ttmonitor.extensions.openAppInStore

/**
 * Rating the app: opens the app's page in the store.
 */
object AndroidRating {
    @JvmStatic
    fun requestRating(activity: Activity) {
        activity.openAppInStore()
    }
}
