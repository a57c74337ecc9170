/*
 * Runnable that closes a Smack XMPP connection. It picks an orderly disconnect or an immediate
 * shutdown from its type and from whether the network is available.
 */
package com.eldalix.android.ttmonitor.platform.platform_classes.xmpp

import com.eldalix.android.ttmonitor.platform.platform_classes.core.Core
import com.eldalix.android.ttmonitor.platform.platform_classes.utils.NetworkUtils
import org.jivesoftware.smack.AbstractXMPPConnection

/**
 * Type 0 disconnects gracefully while the network is available; any other type shuts the connection down at once.
 */
internal class ConnectionShutdownTask internal constructor(private val connection: AbstractXMPPConnection,
                                                           private val type: Int) :
    Runnable {
    override fun run() {
        if (type != 0) {
            connection.instantShutdown()
            return
        }
        // Any exception from the network check or from closing is swallowed, so the task always
        // ends quietly.
        try {
            // An orderly disconnect only runs while the network is reachable. Without it, the
            // connection is dropped at once instead.
            if (NetworkUtils.isNetworkAvailable(Core.appContext)) {
                connection.disconnect()
            } else {
                connection.instantShutdown()
            }
        } catch (ignored: Exception) {
        }
    }
}
