/*
 * Wraps an OkHttp WebSocket behind WebSocketsPlatformInbound and forwards open, message, failure
 * and close events to an outbound. initialize() must run before connect(), which builds the
 * listener and opens the socket on the shared client. disconnect(), cancel() and write() act on
 * that socket and do nothing before connect() has run. destroy() drops the request, socket and
 * outbound, so the listener stops forwarding events.
 */
package com.eldalix.android.ttmonitor.platform.platform_classes.network

import com.eldalix.ttm.backend.common.core.network.websockets.WebSocketException
import com.eldalix.ttm.backend.common.core.network.websockets.WebSocketsPlatformInbound
import com.eldalix.ttm.backend.common.core.network.websockets.WebSocketsPlatformOutbound
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okio.ByteString
import okio.ByteString.Companion.toByteString

class AndroidWebSockets : WebSocketsPlatformInbound {
    private var request: Request? = null
    private var socket: WebSocket? = null

    private var outbound: WebSocketsPlatformOutbound? = null

    private val client: OkHttpClient = OkHttpSingleton.client

    override fun initialize(
        url: String,
        outbound: WebSocketsPlatformOutbound
    ) {
        this.outbound = outbound
        val builder = Request.Builder()
        builder.url(url)
        request = builder.build()
    }

    override fun connect() {
        // Calling connect() before initialize() throws here. Each call opens a new socket and
        // replaces the stored reference.
        request ?: throw IllegalStateException("Not initialized yet, you must call initialize first.")

        var request = request!!

        val listener = object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) {
                outbound?.onOpened()
            }

            override fun onFailure(webSocket: WebSocket, e: Throwable, response: Response?) {
                // The response is null when the failure happened before any HTTP response arrived,
                // and the code is then 0.
                val errorCode = response?.code ?: 0
                val error = WebSocketException(errorCode, e.message)
                // Failures and normal closes share onClosed: a WebSocketException here, and null
                // after a clean close.
                outbound?.onClosed(error)
            }

            override fun onMessage(webSocket: WebSocket, message: String) {
                outbound?.onTextMessage(message)
            }

            override fun onMessage(webSocket: WebSocket, bytes: ByteString) {
                outbound?.onBinaryMessage(bytes.toByteArray())
            }

            override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
                outbound?.onClosed(null)
            }
        }

        socket = client.newWebSocket(
            request,
            listener
        )
    }

    override fun disconnect() {
        // 1000 is the WebSocket protocol's normal-closure code; once the close handshake finishes,
        // the listener's onClosed reports null.
        socket?.close(1000, "Called disconnect()")
    }

    override fun cancel() {
        socket?.cancel()
    }

    override fun write(data: ByteArray) {
        socket?.send(data.toByteString())
    }

    /**
     * The listener reads outbound from this object, so events that arrive after this are dropped.
     */
    override fun destroy() {
        request = null
        socket = null
        outbound = null
    }
}
