/*
 * Saves video settings changed on the preference screen into VideoSettings and tells its
 * listeners. caseId 0 saves the cellular quality, 1 saves the Wi-Fi quality, and any other value
 * saves the scaling. The new value is matched against enum constant names, so a null or a string
 * that matches no constant falls back to a default. Every branch returns true.
 */
package com.eldalix.android.ttmonitor.ui.settings.parent_station

import androidx.preference.Preference
import com.eldalix.ttm.backend.common.tasks.p2p.webrtc.WebRtcVideoQuality
import com.eldalix.ttm.backend.common.tasks.stations.VideoScaling
import com.eldalix.ttm.backend.monitors.tasks.stations.parentstation.VideoSettings

class VideoSettingsPreferenceListener(val fragment: VideoSettingsFragment,
                                      val caseId: Int
) : Preference.OnPreferenceChangeListener {

    override fun onPreferenceChange(preference: Preference, newValue: Any?): Boolean {
        when (caseId) {
            0 -> {  // Cellular
                // An unknown name falls back to MEDIUM. The stored number is the protobuf enum
                // number from toProto, not the Kotlin ordinal.
                val quality = WebRtcVideoQuality.values().firstOrNull { it.name == newValue }
                    ?: WebRtcVideoQuality.MEDIUM
                val settings: VideoSettings = fragment.videoSettings
                settings.userDefaults.setInteger("videoQualityCellular", quality.toProto().number)
                // Both quality branches fire the same onVideoQualityChanged with no argument, so
                // listeners have to read the stored values themselves.
                settings.listeners.dispatch { it.onVideoQualityChanged() }

                return true
            }
            1 -> {  // WiFi
                val quality = WebRtcVideoQuality.values().firstOrNull { it.name == newValue }
                    ?: WebRtcVideoQuality.MEDIUM
                val settings: VideoSettings = fragment.videoSettings
                settings.userDefaults.setInteger("videoQualityWifi", quality.toProto().number)
                settings.listeners.dispatch { it.onVideoQualityChanged() }

                return true
            }
            else -> {  // Scaling
                // An unknown name falls back to SCALE_TO_FILL.
                val scaling = VideoScaling.values().firstOrNull { it.name == newValue }
                    ?: VideoScaling.SCALE_TO_FILL
                val settings: VideoSettings = fragment.videoSettings
                // Scaling is stored by ordinal, so reordering the VideoScaling constants would
                // change what the stored values mean.
                settings.userDefaults.setInteger("videoScaling", scaling.ordinal)
                // This listener receives the scaling value.
                settings.listeners.dispatch { it.onScalingChanged(scaling) }
                return true
            }
        }
    }
}
