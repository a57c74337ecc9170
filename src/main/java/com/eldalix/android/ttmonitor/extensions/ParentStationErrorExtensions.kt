package com.eldalix.android.ttmonitor.extensions

import com.eldalix.android.ttmonitor.MyApp
import com.eldalix.android.ttmonitor.R
import com.eldalix.ttm.backend.monitors.tasks.stations.parentstation.ParentStationError

/** Title of the local notification that shows this error while the parent station is in the background. */
fun ParentStationError.notificationTitle(): String = MyApp.appContext.getString(
    when (this) {
        ParentStationError.MY_NETWORK_ERROR -> R.string.ps_error_my_network_title
        ParentStationError.HIS_NETWORK_ERROR -> R.string.connection_lost_title
        ParentStationError.MY_AUDIO_INTERRUPTION -> R.string.ps_error_my_audio_interruption_title
        ParentStationError.HIS_AUDIO_INTERRUPTION_DEFAULT,
        ParentStationError.HIS_AUDIO_INTERRUPTION_BUILT_IN_MIC_MUTED -> R.string.ps_error_his_audio_interruption_title
        ParentStationError.MY_BACKGROUND_INTERRUPTION,
        ParentStationError.HIS_BACKGROUND_INTERRUPTION -> R.string.ps_error_background_interruption_title
    }
)

/** Text of the local notification that shows this error. */
fun ParentStationError.notificationMessage(): String = MyApp.appContext.getString(
    when (this) {
        ParentStationError.MY_NETWORK_ERROR -> R.string.ps_error_my_network_message
        ParentStationError.HIS_NETWORK_ERROR -> R.string.connection_lost_notification_message
        ParentStationError.MY_AUDIO_INTERRUPTION -> R.string.ps_error_my_audio_interruption_message
        ParentStationError.HIS_AUDIO_INTERRUPTION_DEFAULT -> R.string.ps_error_his_audio_interruption_message
        ParentStationError.HIS_AUDIO_INTERRUPTION_BUILT_IN_MIC_MUTED -> R.string.ps_error_his_mic_muted_message
        ParentStationError.MY_BACKGROUND_INTERRUPTION -> R.string.ps_error_my_background_interruption_message
        ParentStationError.HIS_BACKGROUND_INTERRUPTION -> R.string.ps_error_his_background_interruption_message
    }
)

/** The error as the station's preview shows it over the baby's picture (the notification's texts). */
fun ParentStationError.errorTitle(): String = notificationTitle()

fun ParentStationError.errorDescription(): String = notificationMessage()

/** The same texts under the names the video preview reads. */
fun ParentStationError.title(): String = notificationTitle()

fun ParentStationError.message(): String = notificationMessage()
