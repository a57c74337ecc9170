/*
 * Logs onboarding completion to Facebook app events, recording success as 1 or 0. The logger is
 * built on first access to the object.
 */
package com.eldalix.android.ttmonitor

import android.os.Bundle
import com.facebook.appevents.AppEventsLogger

object FacebookHelper {
    val logger: AppEventsLogger = AppEventsLogger.newLogger(MyApp.getAppContext())

    fun logTutorialCompletion(success: Boolean) {
        val params = Bundle()
        params.putString("fb_content", "onboarding")
        params.putInt("fb_success", if (success) { 1 } else { 0 })
        logger.logEvent("fb_mobile_tutorial_completion", params)
    }
}
