/*
 * Resolves each audio notification tune to the absolute path of an .ogg file in the audio folder
 * of the app's files directory. getFileName returns the "_end" file and getAlternateFileName the
 * "_start" file, both built by the same helper. Both when expressions are exhaustive, so a new
 * tune needs a branch in each.
 */
package com.eldalix.android.ttmonitor.core.files

import com.eldalix.android.ttmonitor.MyApp
import com.eldalix.ttm.backend.app.tasks.stations.parentstation.AudioNotificationTune

class AudioFileNameProvider : AudioNotificationTune.FileNameProvider {

    override fun getFileName(tune: AudioNotificationTune): String {
        return when(tune) {
            AudioNotificationTune.DEFAULT -> getAudioFilePath("default_alert_end.ogg")
            AudioNotificationTune.MELODIC -> getAudioFilePath("melodic_alert_end.ogg")
            // DISCREET maps to files spelled "discrete", so the files on disk must use that
            // spelling.
            AudioNotificationTune.DISCREET -> getAudioFilePath("discrete_alert_end.ogg")
        }
    }

    override fun getAlternateFileName(tune: AudioNotificationTune): String {
        return when(tune) {
            AudioNotificationTune.DEFAULT -> getAudioFilePath("default_alert_start.ogg")
            AudioNotificationTune.MELODIC -> getAudioFilePath("melodic_alert_start.ogg")
            AudioNotificationTune.DISCREET -> getAudioFilePath("discrete_alert_start.ogg")
        }
    }

    private fun getAudioFilePath(fileName: String): String {
        val context = MyApp.getAppContext()
        // No existence check is done; MELODIC gives <filesDir>/audio/melodic_alert_end.ogg.
        return "${context.filesDir.absolutePath}/audio/$fileName"
    }
}
