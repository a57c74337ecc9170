/*
 * Sends an analytics event to Firebase Analytics, copying the optional argument map into an
 * Android Bundle first. Int, Float and Boolean values keep their type in the Bundle, and any other
 * value is stored as its toString() text. A null map sends the event with no parameters at all.
 */
package com.eldalix.android.ttmonitor.core

import android.os.Bundle

import com.google.firebase.analytics.FirebaseAnalytics
import com.eldalix.android.ttmonitor.MyApp
import com.eldalix.ttm.backend.core.analytics.AnalyticsEventLogger

class FirebaseAnalyticsLogger : AnalyticsEventLogger.PlatformInbound {

    private val firebaseAnalytics: FirebaseAnalytics = FirebaseAnalytics.getInstance(MyApp.getAppContext())

    override fun logEvent(eventName: String, arguments: HashMap<String, Any>?) {

        if (arguments != null) {
            val bundle = Bundle()
            for (entry in arguments) {
                val value = entry.value
                // Matching is on the runtime class, so a Long such as 5L goes to the else branch
                // and is stored as the string "5".
                when (value::class) {
                    Int::class -> {
                        bundle.putInt(entry.key, value as Int)
                    }
                    Float::class -> {
                        bundle.putFloat(entry.key, value as Float)
                    }
                    Boolean::class -> {
                        bundle.putBoolean(entry.key, value as Boolean)
                    }
                    else -> {
                        bundle.putString(entry.key, value.toString())
                    }

                }
            }

            firebaseAnalytics.logEvent(eventName, bundle)
        } else {
            firebaseAnalytics.logEvent(eventName, null)
        }
    }
}
