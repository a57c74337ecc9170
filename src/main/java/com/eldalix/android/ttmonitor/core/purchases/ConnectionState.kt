/*
 * The three stages of a billing client connection: disconnected, connecting and connected.
 */
package com.eldalix.android.ttmonitor.core.purchases

enum class ConnectionState {
    DISCONNECTED, CONNECTING, CONNECTED
}
