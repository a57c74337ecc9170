package com.eldalix.android.ttmonitor.ui.parent_station

import com.eldalix.ttm.backend.common.core.callbacks.ErrorCallback

/**
 * Kind 2: the answer of the device's XMPP unregistration, which nothing waits for (the keychain
 * entries are already gone); it is dropped.
 */
class ActionRunnable(private val kind: Int) : ErrorCallback {
    override fun onError(e: Exception?) {
        when (kind) {
            else -> Unit
        }
    }
}
