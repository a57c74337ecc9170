/*
 * Manages one Smack TCP XMPP connection through changeState. STATE_CONNECTED builds a connection
 * from credential and MonitorsConfiguration, then connects and logs in on the calling thread.
 * After that it installs connection and stanza listeners, hands the roster to rosterReadyListener
 * and starts keep-alive pings. STATE_DISCONNECTED tears the connection down. Failures go to
 * xmppOutbound.onInternalError as an XmppConnectionError. The state field stops repeated teardown,
 * and connectionLock keeps the connection reference from being cleared while a new connection is
 * wired up.
 */
package com.eldalix.android.ttmonitor.platform.platform_classes.xmpp

import com.google.common.base.Preconditions
import com.eldalix.android.ttmonitor.platform.platform_classes.core.Core
import com.eldalix.android.ttmonitor.platform.platform_classes.utils.NetworkUtils
import com.eldalix.ttm.backend.common.comm.communicationhub.CommunicationPluginOutbound
import com.eldalix.ttm.backend.common.core.logging.CrashlyticsLogger
import com.eldalix.ttm.backend.common.tasks.applifestyle.XmppConnection.XmppConnectionError
import com.eldalix.ttm.backend.common.tasks.applifestyle.XmppConnection.XmppConnectionPlatformOutbound
import com.eldalix.ttm.backend.monitors.configuration.MonitorsConfiguration
import java.net.InetAddress
import java.net.UnknownHostException
import org.jivesoftware.smack.AbstractXMPPConnection
import org.jivesoftware.smack.ConnectionConfiguration
import org.jivesoftware.smack.ConnectionListener
import org.jivesoftware.smack.SmackConfiguration
import org.jivesoftware.smack.XMPPConnection
import org.jivesoftware.smack.filter.MessageTypeFilter
import org.jivesoftware.smack.packet.IQ
import org.jivesoftware.smack.roster.Roster
import org.jivesoftware.smack.tcp.XMPPTCPConnection
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration
import org.jivesoftware.smack.util.StringUtils
import org.jivesoftware.smackx.ping.PingManager

/**
 * Owns one Smack TCP connection at a time and reports its failures to xmppOutbound and
 * incoming pb envelopes to communicationOutbound. Created and driven (changeState) by the monitor
 * service on its own thread.
 */
class XmppConnection {


    /* Pointers to xmpp-plugin subsystems */
    var xmppOutbound: XmppConnectionPlatformOutbound? = null
    /**
     * Checked non-null by changeState before a connection is created, so it must be assigned
     * first.
     */
    var communicationOutbound: CommunicationPluginOutbound? = null

    /**
     * Read only by createConnection, which takes the JID local part and resource, the password,
     * and the host (trimmed) with its port.
     */
    lateinit var credential: AndroidXmppConnection.LoginCredential
    /**
     * Optional. It gets the roster after each successful login and is told the roster is detached
     * during disconnect.
     */
    var rosterReadyListener: AndroidXmppConnection.RosterReadyListener? = null

    /**
     * Set as soon as createConnection succeeds, before connect() runs, so a teardown during
     * connecting can find it; disconnect clears it under connectionLock.
     */
    var connection: AbstractXMPPConnection? = null
    /**
     * Created in onConnected and removed from the connection in disconnect before the connection
     * is closed.
     */
    private var connectionListener: ConnectionListener? = null
    /**
     * Held by changeState while it reads connection and wires it up, and by disconnect while it
     * clears connection, so the two never interleave.
     */
    private val connectionLock = Object()


    /**
     * Builds a TCP connection without opening it. It may block on DNS, and it throws if credential
     * is unset or the host cannot be resolved.
     */
    private fun createConnection(): AbstractXMPPConnection {
        // These are static defaults, so every connection in the process skips stream management; a
        // dropped connection is rebuilt rather than resumed.
        XMPPTCPConnection.setUseStreamManagementDefault(false)
        XMPPTCPConnection.setUseStreamManagementResumptionDefault(false)

        val configBuilder = XMPPTCPConnectionConfiguration.builder()
        // The value is in milliseconds, so 10000 gives a 10-second connect timeout.
        configBuilder.setConnectTimeout(10000)

        // Throws IllegalStateException if credential was never assigned; changeState catches
        // it and reports INIT_ERROR.
        Preconditions.checkState(this::credential.isInitialized)
        val username = credential.jid.localPart
        val password = credential.password
        val server = credential.host.trim()
        val port = credential.port
        val resource = credential.jid.resource
        // The XMPP domain comes from global configuration, not from the credential's JID.
        val domain = MonitorsConfiguration.getInstance().xmppDomain

        // DNS lookup blocks the calling thread; the exception is rethrown so changeState reports
        // its message as INIT_ERROR.
        configBuilder.setHostAddress(try { InetAddress.getByName(server) } catch (e: UnknownHostException) { e.printStackTrace(); throw e })
        configBuilder.setPort(port)
        configBuilder.setXmppDomain(domain)
        configBuilder.setUsernameAndPassword(username, password)
        configBuilder.setResource(resource)
        configBuilder.setCompressionEnabled(true)
        // The local (Docker) server connects without TLS; every other configuration requires TLS
        // and the connection fails if the server does not offer it.
        if (MonitorsConfiguration.getInstance().xmppLocalServer) {
            configBuilder.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled)
        } else {
            configBuilder.setSecurityMode(ConnectionConfiguration.SecurityMode.required)
        }
        return XMPPTCPConnection(configBuilder.build())
    }

    fun isConnected(): Boolean {
        return connection?.isConnected ?: false
    }


    /* Connection state, one of the STATE_ constants */
    private var state = STATE_DISCONNECTED

    /**
     * Sets Smack-wide defaults shared by every connection: a 10-second reply timeout and manual
     * roster subscription mode, so subscription requests are not accepted automatically.
     */
    init {
        SmackConfiguration.setDefaultParsingExceptionCallback { stanza -> stanza.parsingException }
        SmackConfiguration.setDefaultReplyTimeout(10000)
        Roster.setDefaultSubscriptionMode(Roster.SubscriptionMode.manual)
        state = STATE_DISCONNECTED
    }

    /**
     * Called by changeState while it holds connectionLock, and only after login succeeded; it ends
     * by marking the state CONNECTED.
     */
    private fun onConnected(connection: AbstractXMPPConnection) {

        this.connectionListener = object : ConnectionListener {
            override fun connected(connection: XMPPConnection?) {

            }

            override fun authenticated(connection: XMPPConnection?, resumed: Boolean) {

            }

            // disconnect removes this listener before closing the connection, so both close
            // callbacks report only closes it did not start, then tear down.
            override fun connectionClosed() {
                xmppOutbound?.onInternalError(XmppConnectionError.DISCONNECT_BY_SERVER, "connectionClosed() called - connection was shutdown by foreign host")
                disconnect(true)
            }

            override fun connectionClosedOnError(e: Exception?) {
                xmppOutbound?.onInternalError(XmppConnectionError.DISCONNECT_BY_SERVER, "Disconnected due to error: ${e.toString()}")
                disconnect(true)
            }
        }
        connection.addConnectionListener(connectionListener)

        // Synchronous listeners get the stanzas in the order they arrived, so audio packets and the
        // parts of a split envelope reach the receiver in sending order.
        connection.addSyncStanzaListener(chatListener, MessageTypeFilter.CHAT)
        connection.addSyncStanzaListener(errorListener, MessageTypeFilter.ERROR)

        // The listener receives the roster bound to this connection only once authentication has
        // succeeded.
        val roster = Roster.getInstanceFor(connection)
        val listener = rosterReadyListener
        listener?.onRosterReady(roster)

        state = STATE_CONNECTED
    }

    /**
     * Only STATE_CONNECTED and STATE_DISCONNECTED are acted on; any other value matches no branch
     * and does nothing.
     */
    fun changeState(state: Int) {
        val INIT_ERROR = XmppConnectionError.INIT_ERROR
        when (state) {
            STATE_CONNECTED ->
                if (!isConnected()) {
                    CrashlyticsLogger.log("Xmpp - starting to connect")
                    // Clears any stale connection first; it returns at once if the state is
                    // already DISCONNECTED.
                    disconnect(true)

                    if (!NetworkUtils.isNetworkAvailable(Core.appContext)) {
                        xmppOutbound?.onInternalError(INIT_ERROR, "Cannot connect to xmpp, no network")
                    } else {
                        if (!isConnected()) {
                            Preconditions.checkState(xmppOutbound != null)
                            Preconditions.checkState(communicationOutbound != null)

                            // With the state at CONNECTING, a disconnect triggered during the
                            // attempt does not return early and still cleans up.
                            this.state = STATE_CONNECTING
                            // Kotlin assert is checked only when JVM assertions are enabled.
                            assert(Thread.currentThread().name == "MonitorService")

                            val connection: AbstractXMPPConnection
                            try {
                                connection = createConnection()
                                this.connection = connection
                            } catch (error: Exception) {
                                // Failures in createConnection, such as an unset credential or an
                                // unknown host, end the attempt with INIT_ERROR and the
                                // exception's message.
                                xmppOutbound?.onInternalError(INIT_ERROR, error.message)
                                this.state = STATE_DISCONNECTED
                                return
                            }

                            NetworkUtils.isNetworkAvailable(Core.appContext)

                            // Null means connect and login succeeded; otherwise this holds the
                            // error kind to report.
                            val error: XmppConnectionError? = try {
                                connection.connect()
                                if (!connection.isAuthenticated) {
                                    try {
                                        connection.login()
                                        null
                                    } catch (e: Exception) {
                                        // Only a DIGEST-MD5 not-authorized SASL failure counts as
                                        // AUTH_ERROR. Any other login failure becomes INIT_ERROR,
                                        // and both cases close the connection first.
                                        if (e.message != null && e.message!!.contains("SASLError using DIGEST-MD5: not-authorized")) {
                                            disconnect(true)
                                            XmppConnectionError.AUTH_ERROR
                                        } else {
                                            disconnect(true)
                                            INIT_ERROR
                                        }
                                    }

                                } else {
                                    null
                                }
                            } catch (e: Exception) {
                                // A failure in connect() itself also maps to INIT_ERROR.
                                INIT_ERROR
                            }

                            if (error != null) {
                                // Every failure kind is reported with this same message text.
                                xmppOutbound?.onInternalError(error, "Connection Auth Error")
                                this.state = STATE_DISCONNECTED
                            } else {
                                // While the lock is held, disconnect cannot set connection to null
                                // between the null check and onConnected.
                                synchronized(connectionLock) {
                                    val directConnection = this.connection
                                    // Null here means a disconnect cleared the connection after
                                    // login succeeded.
                                    if (directConnection == null) {
                                        xmppOutbound?.onInternalError(INIT_ERROR, "Connection is NULL")
                                        return
                                    }

                                    onConnected(directConnection)
                                }

                                // The PingManager interval is in seconds, so the server is pinged
                                // every 5 minutes.
                                val pingManager = PingManager.getInstanceFor(this.connection)
                                pingManager.pingInterval = 300

                            }
                        }
                    }
                }

            STATE_DISCONNECTED -> {
                CrashlyticsLogger.log("Xmpp - starting to disconnect")
                disconnect(true)
            }
        }
    }

    /**
     * Runs its teardown once: the state check makes repeat calls return immediately. It removes
     * the stanza and connection listeners before closing, so no callbacks fire during an
     * intentional shutdown.
     */
    private fun disconnect(async: Boolean = true) {
        if (this@XmppConnection.state == STATE_DISCONNECTING || this@XmppConnection.state == STATE_DISCONNECTED) {
            return
        }else{
            this@XmppConnection.state = STATE_DISCONNECTING
        }

        val connection = this.connection
        val wasConnected = if (connection != null) connection.isConnected else false

        if (connection != null) {

            connection.removeSyncStanzaListener(chatListener)
            connection.removeSyncStanzaListener(errorListener)

            val listener = rosterReadyListener
            if (listener != null) {
                // The detach notice comes before the connection is closed, so the listener can
                // still use the roster's connection.
                listener.onRosterDetached(Roster.getInstanceFor(this.connection!!))
            }

            // Removed before closing, so connectionClosed does not report DISCONNECT_BY_SERVER for
            // this shutdown.
            connection.removeConnectionListener(connectionListener)

            // disconnect() runs on its own daemon thread; when async is true we wait for it

            if (connection.isConnected) {
                // Do not call disconnect if device is not connected to network
                val disconnector = Thread(ConnectionShutdownTask(connection, 0), "xmpp-disconnector")

                // A daemon thread does not keep the process alive if the shutdown hangs.
                disconnector.isDaemon = true
                disconnector.start()
                if (async) {
                    try {
                        // Waits at most 11 seconds. If the shutdown takes longer, the method
                        // carries on and the thread finishes by itself; an interrupt ends the wait
                        // early.
                        disconnector.join(11000)
                    } catch (ignore: InterruptedException) {
                    }
                }
            } else {
                // A connection object that is no longer connected still goes through
                // ConnectionShutdownTask, on an unnamed thread, without waiting.
                Thread(ConnectionShutdownTask(connection, 1)).start()
            }

            // Done under connectionLock so changeState, while holding it, never sees the
            // connection cleared partway through.
            synchronized(connectionLock) {
                this.connectionListener = null
                this.connection = null
                this@XmppConnection.state = STATE_DISCONNECTED
            }

        }
    }

    /**
     * Messages with subject "pb" carry a Base64-encoded PbComm.Envelope in the body; error-type pb
     * messages with service_unavailable mark the sender unreachable.
     */
    private val chatListener = PbMessageListener(this, 0)
    /**
     * The same two instances are registered in onConnected and removed in disconnect, so the
     * removals match the registrations.
     */
    private val errorListener = PbMessageListener(this, 1)

    /**
     * Sends an IQ of the given type and id to the user's own server: a query element of the given
     * namespace holding data as text. Dropped while not connected.
     */
    fun sendServerIqPacket(id: String, type: String, xmlns: String, data: String) {
        val c = connection ?: return
        if (!c.isConnected) return
        // data is XML-escaped and travels as text inside the query element; for example, "a<b" is
        // sent as "a&lt;b".
        val iq = ServerIqPacket(StringUtils.escapeForXml(data).toString(), "", "query", xmlns).apply {
            // type must name an IQ type such as get, set, result or error.
            this.type = IQ.Type.fromString(type)
            // The caller's id becomes the stanza id, so a server reply can be matched to this
            // request.
            stanzaId = id
        }
        try {
            c.sendStanza(iq)
        } catch (e: Exception) {} // send failures are ignored
    }

    /**
     * State values are compared only for equality; their numbers carry no ordering.
     */
    companion object {
        /* connection states */
        private val STATE_DISCONNECTED = 4
        private val STATE_DISCONNECTING = 3
        private val STATE_CONNECTING = 1
        private val STATE_CONNECTED = 2
    }
}
