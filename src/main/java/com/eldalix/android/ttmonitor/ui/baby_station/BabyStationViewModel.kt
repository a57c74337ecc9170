package com.eldalix.android.ttmonitor.ui.baby_station

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.eldalix.android.ttmonitor.Stations
import com.eldalix.android.ttmonitor.helpers.FlashlightState
import com.eldalix.ttm.backend.monitors.tasks.stations.babystation.BabyStation
import com.eldalix.ttm.backend.monitors.tasks.stations.babystation.BabyToParentSession

class BabyStationViewModel : ViewModel() {
    /**
     * The flashlight starts off, with a level of 0.1.
     */
    val flashlightState = MutableLiveData<FlashlightState>().apply { value = FlashlightState(false, 0.1f) }
    var isDimAllowed = false
    /** Set while the station's camera runs for it: frames then feed the motion detector. */
    val isCameraInUse = MutableLiveData<Boolean>().apply { value = false }
    /** Set while a parent's "see me" video is shown. */
    val isRemoteVideoVisible = MutableLiveData<Boolean>().apply { value = false }
    var isStarted = false
    /** The session whose "see me" video is shown. */
    var remoteVideoSession: BabyToParentSession? = null

    /** The station, read through the view model as the screens do. */
    val babyStation: BabyStation
        get() = Companion.babyStation

    /** The low-volume warning is shown once per visit of the station. */
    var isVolumeWarningShown = false

    /** The scheduled-start question is asked once per visit of the station. */
    var isScheduledStartHandled = false

    companion object {
        val babyStation: BabyStation
            get() = Stations.BabyStation.babyStation

        /**
         * This is false whenever the station is inactive, even if the night light is released; a
         * null night light also counts as off.
         */
        val isNightLightOn: Boolean
            get() =
                Stations.BabyStation.isActive() && babyStation.nightLight?.released == true
    }
}
