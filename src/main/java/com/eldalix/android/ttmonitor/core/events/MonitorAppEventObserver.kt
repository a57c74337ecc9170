/*
 * Holds pairing state in a companion object: a pending pairing request, a pending request to
 * create a new family and an in-progress flag. It also declares plain holder classes for pairing
 * results and requests. The fields are mutable statics with no synchronization, so callers must
 * coordinate access.
 */
package com.eldalix.android.ttmonitor.core.events

import com.eldalix.ttm.backend.common.tasks.pairing.PairingDevice
import com.eldalix.ttm.backend.common.tasks.xmpp.DeviceType
import com.eldalix.ttm.backend.common.core.callbacks.SimpleCallback
import kotlin.jvm.JvmField
import pb.PbComm

class MonitorAppEventObserver {
    companion object {

        @JvmField
        var pendingPairingRequest: PairingRequest? = null
        var pendingNewFamilyRequest: PairingRequestCreateNewFamily? = null

        @JvmField
        var pairingInProgress = false
    }

    class PairingSuccessful(var type: PbComm.PairingType?, var pairingDevice: PairingDevice, var isNewDevice: Boolean)
    /**
     * skipConfirmation defaults to false but comes before required parameters, so callers that
     * omit it must pass onSuccess and onFailure by name.
     */
    class PairingRequest(
        var id: String,
        var deviceName: String,
        var deviceType: DeviceType?,
        var extra: String?,
        var skipConfirmation: Boolean = false,
        var onSuccess: SimpleCallback?,
        var onFailure: SimpleCallback?
    )

    class PairingRequestCreateNewFamily(
        var onConfirm: SimpleCallback,
        var onCancel: SimpleCallback
    )
}
