package com.eldalix.android.ttmonitor.event

import com.eldalix.ttm.backend.common.core.callbacks.SimpleCallback
import com.eldalix.ttm.backend.common.tasks.pairing.PairingDevice
import com.eldalix.ttm.backend.common.tasks.purchases.promotions.Promotion
import com.eldalix.ttm.backend.common.tasks.xmpp.DeviceType
import com.eldalix.ttm.backend.monitors.tasks.stations.babystation.BabyStationMonitoringState
import com.eldalix.ttm.backend.monitors.tasks.stations.parentstation.ParentStationError
import com.eldalix.ttm.backend.monitors.tasks.stations.parentstation.ParentStationStopReason
import com.eldalix.ttm.backend.monitors.tasks.stations.parentstation.ParentToBabySession
import pb.PbComm

/**
 * The events the app posts on [com.eldalix.android.ttmonitor.BusProvider].
 */
class Events {

    /**
     * A pairing prompt or outcome for the UI; [key] names it (`should_accept_initial_pairing`,
     * `did_cancel_pairing` …). The actions answer the other device.
     */
    class PairingRequest @JvmOverloads constructor(
        @JvmField val key: String,
        @JvmField val deviceName: String = "",
        @JvmField val deviceType: DeviceType? = null,
        @JvmField val familyName: String? = null,
        @JvmField val autoPairing: Boolean = false,
        @JvmField val onAcceptedAction: SimpleCallback? = null,
        @JvmField val onRejectedAction: SimpleCallback? = null
    ) {
        // The request under the names the pairing dialog reads.
        val id: String get() = key
        val extra: String? get() = familyName
        val onSuccess: SimpleCallback? get() = onAcceptedAction
        val onFailure: SimpleCallback? get() = onRejectedAction
        val skipConfirmation: Boolean get() = autoPairing
    }

    /**
     * A pairing finished. The third value is true when the other device paired this one (pairing
     * type changed there), which is also how the activity learns that no sign-up is needed.
     */
    class PairingSuccessful(
        @JvmField val pairingType: PbComm.PairingType,
        @JvmField val pairingDevice: PairingDevice,
        @JvmField val isFromSecondDevice: Boolean,
        @JvmField val promotion: Promotion?
    ) {
        val isLoggedIn: Boolean get() = isFromSecondDevice
    }

    /** Monitoring of one or more baby stations ended on this parent station (posted sticky). */
    sealed class MonitoringStoppedEvent(@JvmField val sessions: List<ParentToBabySession>) {
        class StoppedForReason(session: ParentToBabySession, @JvmField val reason: ParentStationStopReason) :
            MonitoringStoppedEvent(listOf(session))
    }

    /** The parent station went offline and can restore its monitoring (posted sticky). */
    class OfflineModeCanRestoreMonitoring

    class OnBabyStationConnectionStateChanged(@JvmField val state: BabyStationMonitoringState)

    class ErrorOnParentStation(@JvmField val error: ParentStationError?)

    class DisplayFlashlightStopped

    class OnTouchConnectionLostDialog

    class ShowRateAppDialog

    class StopActivityLogPlayer

    /** The lullaby playing in a lullaby list (a preview) is to stop. */
    class StopLullabyPlayer
}
