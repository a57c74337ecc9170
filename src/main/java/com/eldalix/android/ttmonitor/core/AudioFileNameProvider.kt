/*
 * Maps each alert tune to the start and end sound files it plays. Each file is an absolute path
 * under an audio folder in the app's internal files directory. Both whens cover every tune without
 * an else, so a new tune will not compile until both are extended.
 */
package com.eldalix.android.ttmonitor.core

import com.eldalix.android.ttmonitor.platform.platform_classes.core.Core
import com.eldalix.ttm.backend.monitors.tasks.stations.parentstation.AudioNotificationTune

class AudioFileNameProvider : AudioNotificationTune.FileNameProvider {

    override fun startFilePath(tune: AudioNotificationTune): String {
        return when (tune) {
            AudioNotificationTune.DEFAULT -> audioFilePath("default_alert_start.ogg")
            AudioNotificationTune.DISCREET -> audioFilePath("discrete_alert_start.ogg")
            AudioNotificationTune.MELODIC -> audioFilePath("melodic_alert_start.ogg")
        }
    }

    override fun endFilePath(tune: AudioNotificationTune): String {
        return when (tune) {
            AudioNotificationTune.DEFAULT -> audioFilePath("default_alert_end.ogg")
            AudioNotificationTune.DISCREET -> audioFilePath("discrete_alert_end.ogg")
            AudioNotificationTune.MELODIC -> audioFilePath("melodic_alert_end.ogg")
        }
    }

    companion object {

        /**
         * Example: "melodic_alert_end.ogg" becomes filesDir/audio/melodic_alert_end.ogg. Whether
         * the file exists is not checked here.
         */
        @JvmStatic
        fun audioFilePath(fileName: String) = Core.appContext.filesDir.absolutePath + "/audio/" + fileName
    }

}
