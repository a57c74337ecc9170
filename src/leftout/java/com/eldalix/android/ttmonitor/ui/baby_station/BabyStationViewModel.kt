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
    val firstFlagState = MutableLiveData<Boolean>().apply { value = false }
    val secondFlagState = MutableLiveData<Boolean>().apply { value = false }
    var isStarted = false
    var babyToParentSession: BabyToParentSession? = null

    companion object {
        val babyStation: BabyStation
            get() = Stations.BabyStation.babyStation

        /**
         * This is false whenever the station is inactive, even if the night light is released; a
         * null night light also counts as off.
         */
        val isNightLightOn: Boolean
            get() =
                Stations.BabyStation.isActive && babyStation.nightLight?.released == true
    }
}
