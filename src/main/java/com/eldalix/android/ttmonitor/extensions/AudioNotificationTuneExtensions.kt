package com.eldalix.android.ttmonitor.extensions

import com.eldalix.android.ttmonitor.MyApp
import com.eldalix.android.ttmonitor.R
import com.eldalix.ttm.backend.monitors.tasks.stations.parentstation.AudioNotificationTune

/** The tune's name as the alert sound's choices show it. */
fun AudioNotificationTune.displayName(): String =
    MyApp.appContext.resources.getStringArray(R.array.ps_tune_names)[ordinal]
