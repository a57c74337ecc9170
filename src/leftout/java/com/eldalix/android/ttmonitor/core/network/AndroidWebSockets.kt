/*
 * Wraps an OkHttp WebSocket behind the backend's WebSocket interface. initialize stores the URL
 * request and the outbound, and connect opens the socket. A listener forwards open, text, binary,
 * close and failure events to whatever outbound is set at that moment. The write methods send
 * through the current socket.
 */
package com.eldalix.android.ttmonitor.core.network

import com.eldalix.ttm.backend.core.network.websockets.WebSocketExeption
import com.eldalix.ttm.backend.core.network.websockets.WebSocketsPlatformInbound
import com.eldalix.ttm.backend.core.network.websockets.WebSocketsPlatformOutbound
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okio.ByteString
import okio.ByteString.Companion.toByteString

class AndroidWebSockets : WebSocketsPlatformInbound {

    /**
     * Uses the shared client rather than building a new one.
     */
    private val client: OkHttpClient = OkHttpSingleton.client

    private var outbound: WebSocketsPlatformOutbound? = null
    private var request: Request? = null
    private var webSocket: WebSocket? = null

    override fun disconnect() {
        // Code 1000 requests a normal closure. The outbound then hears about it through onClosed,
        // with a null error.
        webSocket?.close(1000, "Called disconnect()")
    }

    /**
     * Each call opens a new socket and replaces the stored reference.
     */
    override fun connect() {
        val request = this.request
            ?: throw IllegalStateException("Not initialized yet, you must call initialize first.")

        webSocket = client.newWebSocket(
            request,
            webSocketListener
        )
    }

    override fun initialize(url: String, outbound: WebSocketsPlatformOutbound) {
        this.outbound = outbound
        this.request = Request.Builder()
            .url(url)
            .build()
    }

    /**
     * Clears the stored state. Listener events that come later find outbound null and are dropped.
     */
    override fun dispose() {
        outbound = null
        request = null
        webSocket = null
    }

    /**
     * The getter builds a new listener on each access. Every listener reads the shared outbound
     * field.
     */
    private val webSocketListener: WebSocketListener
        get() = object : WebSocketListener() {
            override fun onClosed(socket: WebSocket, code: Int, reason: String) {
                outbound?.onDisconnected(null)
            }

            // Unlike a clean close, a failure passes the error message wrapped in a
            // WebSocketExeption.
            override fun onFailure(socket: WebSocket, e: Throwable, response: Response?) {
                outbound?.onDisconnected(
                    WebSocketExeption(e.message)
                )
            }

            override fun onMessage(socket: WebSocket, s: String) {
                outbound?.onTextMessage(s)
            }

            override fun onMessage(socket: WebSocket, string: ByteString) {
                outbound?.onBinaryMessage(
                    string.toByteArray()
                )
            }

            override fun onOpen(webSocket: WebSocket, response: Response) {
                outbound?.onConnected()
            }
        }

    /**
     * Nothing is sent before connect, because webSocket is null until then.
     */
    override fun write(string: String) {
        webSocket?.send(string)
    }

    override fun write(data: ByteArray) {
        // Sends the whole array as a single binary frame.
        webSocket?.send(data.toByteString(0, data.size))
    }
}
