package com.eldalix.android.ttmonitor.ui.settings.device

import com.eldalix.ttm.backend.common.tasks.pairing.PairedDevicesManager

/**
 * The paired-devices screen's observer of its manager: each change of the paired devices
 * redraws the list. Written from its callers.
 */
class PairingStateObserver(private val fragment: PairedDevicesFragment) : PairedDevicesManager.Listener {
    override fun onPairedDevicesChanged() {
        if (fragment.hasView) fragment.refreshDevices()
    }
}
