/*
 * Forwards backend analytics to Firebase Analytics for the application context. The overriding
 * logEvent turns each parameter map into a Bundle, keeping supported value types.
 */
package com.eldalix.android.ttmonitor.platform.platform_classes

import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import com.eldalix.android.ttmonitor.platform.platform_classes.core.Core
import com.eldalix.ttm.backend.common.core.analytics.AnalyticsEventLogger

class FirebaseAnalyticsLogger : AnalyticsEventLogger.PlatformInbound {

    private val analytics = FirebaseAnalytics.getInstance(Core.appContext)

    /**
     * Sets a user property rather than logging an event, so the value stays attached to the user
     * until it is changed.
     */
    fun logEvent(name: String, value: String?) {
        analytics.setUserProperty(name, value)
    }

    fun setUserId(userId: String) {
        analytics.setUserId(userId)
    }

    override fun logEvent(name: String, params: HashMap<String, Any>?) {
        analytics.logEvent(name, if (params == null) null else {
            Bundle().apply {
                params.forEach {
                    // Int, Float and Boolean keep their types; anything else, such as a Long or
                    // Double, is stored as its toString text.
                    when(it.value) {
                        is Int -> putInt(it.key, it.value as Int)
                        is Float -> putFloat(it.key, it.value as Float)
                        is Boolean -> putBoolean(it.key, it.value as Boolean)
                        else-> putString(it.key, it.value.toString())
                    }
                }
            }
        })
    }
}
