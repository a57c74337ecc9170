package com.eldalix.android.ttmonitor.core.pairing

/**
 * Whether this device is pairing right now: set while the wizard shows this device's pairing
 * code (WizardAddDeviceBSReadCodeFragment), read when the receiver's pairing fails. Written from
 * its callers.
 */
object PairingState {
    @JvmField
    var active = false

    val isPairing: Boolean
        get() = active
}
