/*
 * Forwards pairing events from the backend receiver to the app's event bus. Questions the user
 * must answer are wrapped as Events.PairingRequest with a key string, device name, type, family
 * name, auto-pairing flag and the accept and reject notifiers. These questions go through
 * dispatchPairingRequest, which rejects them at once while
 * BaseConnectedFragmentActivity.declinePairingRequests is set. Failed results, cancellations, the
 * freemium-limit key and pairing-type changes are posted straight to the bus, bypassing that flag.
 * A failure report is settled locally from PairingState without posting anything.
 */
package com.eldalix.android.ttmonitor.core

import com.eldalix.android.ttmonitor.BusProvider
import com.eldalix.android.ttmonitor.activity.BaseConnectedFragmentActivity
import com.eldalix.android.ttmonitor.core.pairing.PairingState
import com.eldalix.android.ttmonitor.event.Events
import com.eldalix.ttm.backend.common.core.callbacks.SimpleCallback
import com.eldalix.ttm.backend.common.tasks.pairing.PairingDevice
import com.eldalix.ttm.backend.common.tasks.pairing.PairingFailureCallback
import com.eldalix.ttm.backend.common.tasks.pairing.PairingRequestNotifier
import com.eldalix.ttm.backend.common.tasks.pairing.PairingRequestReceiver
import com.eldalix.ttm.backend.common.tasks.pairing.PairingRequestReceiverListener
import com.eldalix.ttm.backend.common.tasks.xmpp.DeviceType
import pb.PbComm

class AndroidPairingRequestReceiver : PairingRequestReceiverListener {

    /**
     * First-time request. It passes an empty family name and turns auto-pairing off.
     */
    override fun onPairingRequest(
        pairingRequestReceiver: PairingRequestReceiver,
        deviceName: String,
        deviceType: DeviceType,
        notifyAcceptedPairing: PairingRequestNotifier,
        notifyRejectedPairing: PairingRequestNotifier
    ) {
        dispatchPairingRequest(
            Events.PairingRequest(
                "should_accept_initial_pairing",
                deviceName,
                deviceType,
                "",
                false,
                notifyAcceptedPairing,
                notifyRejectedPairing
            )
        )
    }

    /**
     * This is posted directly, so it is delivered even while pairing requests are being declined.
     */
    override fun onPairingTypeChanged(pairingRequestReceiver: PairingRequestReceiver, type: PbComm.PairingType, pairingDevice: PairingDevice) {
        BusProvider.bus.post(
            Events.PairingSuccessful(
                type,
                pairingDevice,
                true,
                null
            )
        )
    }

    /**
     * Carries the sender's family name under the key for our own family's pairing.
     */
    override fun onPairingAccepted(
        pairingRequestReceiver: PairingRequestReceiver,
        deviceName: String,
        familyName: String,
        deviceType: DeviceType,
        notifyAcceptedPairing: PairingRequestNotifier,
        notifyRejectedPairing: PairingRequestNotifier
    ) {
        dispatchPairingRequest(
            Events.PairingRequest(
                "should_accept_our_family_pairing",
                deviceName,
                deviceType,
                familyName,
                false,
                notifyAcceptedPairing,
                notifyRejectedPairing
            )
        )
    }

    /**
     * familyName may be null here, unlike in onPairingAccepted, and is passed on unchanged.
     */
    override fun onPairingConfirmed(
        pairingRequestReceiver: PairingRequestReceiver,
        deviceName: String,
        familyName: String?,
        deviceType: DeviceType,
        notifyAcceptedPairing: PairingRequestNotifier,
        notifyRejectedPairing: PairingRequestNotifier
    ) {
        dispatchPairingRequest(
            Events.PairingRequest(
                "should_accept_devices_pairing",
                deviceName,
                deviceType,
                familyName,
                false,
                notifyAcceptedPairing,
                notifyRejectedPairing
            )
        )
    }

    /**
     * Posted directly, not through dispatchPairingRequest. The success notifier and failure
     * callback therefore reach the bus even while requests are declined. The name and family are
     * empty and the type is null.
     */
    override fun onPairingResult(pairingRequestReceiver: PairingRequestReceiver, notifyAboutSuccess: PairingRequestNotifier, notifyAboutError: PairingFailureCallback) {
        BusProvider.bus.post(
            Events.PairingRequest(
                "did_fail_pairing",
                "",
                null,
                "",
                false,
                notifyAboutSuccess,
                notifyAboutError
            )
        )
    }

    /**
     * Nothing is posted here. If PairingState reports a pairing in progress, the forced notifier
     * runs; otherwise the graceful one does. Exactly one of the two is called.
     */
    override fun onPairingFailed(pairingRequestReceiver: PairingRequestReceiver, notifyForced: PairingRequestNotifier, notifyGraceful: PairingRequestNotifier) {
        if (PairingState.isPairing) {
            notifyForced.onDone()
        } else {
            notifyGraceful.onDone()
        }
    }

    /**
     * Only the key is given.
     */
    override fun onPairingCancelled(pairingRequestReceiver: PairingRequestReceiver) {
        BusProvider.bus.post(
            Events.PairingRequest(
                "did_cancel_pairing"
            )
        )
    }

    /**
     * The only path that forwards the incoming autoPairingEnabled value. The family name is empty.
     */
    override fun onAutoPairing(
        pairingRequestReceiver: PairingRequestReceiver,
        deviceName: String,
        deviceType: DeviceType,
        autoPairingEnabled: Boolean,
        notifyAcceptedPairing: PairingRequestNotifier,
        notifyRejectedPairing: PairingRequestNotifier
    ) {
        dispatchPairingRequest(
            Events.PairingRequest(
                "should_accept_their_family_pairing",
                deviceName,
                deviceType,
                "",
                autoPairingEnabled,
                notifyAcceptedPairing,
                notifyRejectedPairing
            )
        )
    }

    /**
     * A request made with this device's pairing code: it goes on to the question of its pairing
     * type, which the user answers.
     */
    override fun onIncomingPairingRequest(pairingRequestReceiver: PairingRequestReceiver, accept: SimpleCallback, reject: SimpleCallback) {
        // The request is accepted unconditionally, and reject is never called here.
        accept.onDone()
    }

    /**
     * Posts only the freemium-limit key, directly to the bus, whatever the declining flag says.
     */
    override fun onPairingFinished(pairingRequestReceiver: PairingRequestReceiver) {
        BusProvider.bus.post(
            Events.PairingRequest(
                "did_reach_freemium_limit"
            )
        )
    }

    companion object {

        // Requests arriving while pairing requests are being declined are rejected right away
        @JvmStatic
        fun dispatchPairingRequest(request: Events.PairingRequest) {
            if (BaseConnectedFragmentActivity.declinePairingRequests) {
                // With the flag set, the event never reaches the bus. If it has no reject action,
                // nothing happens at all.
                request.onRejectedAction?.onDone()
            } else {
                BusProvider.bus.post(request)
            }
        }
    }
}
