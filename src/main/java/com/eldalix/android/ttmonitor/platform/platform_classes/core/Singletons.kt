/*
 * Creates one shared instance each of the battery, crash log, background task, XMPP and EGL
 * helpers, all at the first access to the object.
 */
package com.eldalix.android.ttmonitor.platform.platform_classes.core

import com.eldalix.android.ttmonitor.platform.platform_classes.AndroidBackgroundTaskManager
import com.eldalix.android.ttmonitor.platform.platform_classes.AndroidBattery
import com.eldalix.android.ttmonitor.platform.platform_classes.CrashlyticsHelper
import com.eldalix.android.ttmonitor.platform.platform_classes.xmpp.AndroidXmppConnection

import org.webrtc.EglBase

object Singletons {

    val battery = AndroidBattery()

    val crashlytics = CrashlyticsHelper()

    /** The crash log under the name the home hub writes to. */
    val logger get() = crashlytics

    val backgroundTaskManager = AndroidBackgroundTaskManager()

    val xmppConnection= AndroidXmppConnection()

    /**
     * EglBase.create() runs even when only another member of Singletons is read first.
     */
    val eglBase = EglBase.create()

}
