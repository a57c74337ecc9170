/*
 * Connects the backend XMPP task and communication plugin to a connection that lives in a service.
 * connect and disconnect only send explicit intents to that service. The service then passes each
 * new XmppConnection to registerNewXmpp, which gives it whichever outbounds are stored. Each
 * setOutbound overload stores its outbound and also forwards it to the current connection, so they
 * may be called before or after registration. The send methods do nothing unless a connected
 * connection is present, and they build Smack stanzas that go out on that connection.
 */
package com.eldalix.android.ttmonitor.platform.platform_classes.xmpp

import android.content.Intent
import android.util.Base64
import com.eldalix.android.ttmonitor.platform.platform_classes.core.Core
import com.eldalix.ttm.backend.common.comm.communicationhub.CommunicationPluginInbound
import com.eldalix.ttm.backend.common.comm.communicationhub.CommunicationPluginOutbound
import com.eldalix.ttm.backend.common.comm.core.utils.Jid
import com.eldalix.ttm.backend.common.comm.messages.ChannelName
import com.eldalix.ttm.backend.common.core.logging.CrashlyticsLogger
import com.eldalix.ttm.backend.common.tasks.applifestyle.XmppConnection.XmppConnectionError
import com.eldalix.ttm.backend.common.tasks.applifestyle.XmppConnection.XmppConnectionPlatformOutbound
import com.eldalix.ttm.backend.common.tasks.applifestyle.XmppConnectionPlatformInbound
import com.eldalix.ttm.backend.common.tasks.xmpp.XmppConnectionType
import java.io.Serializable
import org.jivesoftware.smack.SmackException
import org.jivesoftware.smack.packet.Message
import org.jivesoftware.smack.packet.Presence
import org.jivesoftware.smack.packet.StandardExtensionElement
import org.jivesoftware.smack.roster.Roster
import org.jxmpp.jid.impl.JidCreate
import org.jxmpp.stringprep.XmppStringprepException
import pb.PbComm

/**
 * Adapter for the backend XMPP task and communication plugin; the live connection is owned by
 * MonitorService, which is started by intent and hands each connection it creates to
 * registerNewXmpp.
 */
@Suppress("unused") // Unused methods are platform methods
class AndroidXmppConnection : XmppConnectionPlatformInbound, CommunicationPluginInbound {

    /**
     * Kept here so a connection registered later still receives it.
     */
    var xmppOutbound: XmppConnectionPlatformOutbound? = null
    private var pluginOutbound: CommunicationPluginOutbound? = null // Outbound for communication with Comm backend
    var connection: XmppConnection? = null

    val roster = AndroidXmppdRoster()

    override fun setOutbound(outbound: XmppConnectionPlatformOutbound) {
        this.xmppOutbound = outbound
        connection?.xmppOutbound = outbound
    }

    /**
     * Called by the service for each connection it creates: the connection reports to this
     * adapter's outbounds and hands its roster to [roster] once logged in.
     */
    @Synchronized
    fun registerNewXmpp(connection: XmppConnection) {
        this.connection = connection
        connection.xmppOutbound = xmppOutbound
        connection.communicationOutbound = pluginOutbound
        // Lets the adapter's roster follow the connection's roster as it is attached and detached.
        connection.rosterReadyListener = RegisterNewXmppRosterListener(this, connection)
    }

    @Synchronized
    override fun connect(server: String, port: Int, username: Jid, password: String) {
        // The copy is the Serializable object placed in the intent extra; the type is always
        // CLASSIC.
        val credential = LoginCredential(port, username, XmppConnectionType.CLASSIC, password, server)
        val serviceIntent = Intent("action.XMPP.CONNECT").also { intent ->
            intent.putExtra("credential", credential.copy())
            // Setting the package keeps the intent inside this app.
            intent.`package` = Core.appContext.packageName
        }

        try {
            // startService can throw IllegalStateException when the app may not start services. It
            // is only logged here, so the backend gets no error.
            Core.appContext.startService(serviceIntent)
        } catch (e: IllegalStateException) {
            CrashlyticsLogger.logException(e)
        }
    }

    @Synchronized
    override fun disconnect() {
        requestDisconnect()
    }

    @Synchronized
    override fun resetSession() {
        requestDisconnect()
        // Reported even when requestDisconnect returned early because no connection existed.
        xmppOutbound?.onInternalError(
            XmppConnectionError.TIMEOUT,
            "disconnectBecauseTimeout"
        )
    }

    override fun sendMessage(to: Jid, type: String, subject: String, body: String) {
        if (!isConnected) return
        val c = connection ?: return
        if (!c.isConnected()) return

        val message = Message().apply {
            this.type = Message.Type.fromString(type)
            // If the JID cannot be prepared, `to` is null and the stanza is still sent.
            this.to = try {
                JidCreate.from(to.asString().toString())
            } catch (e: XmppStringprepException) {
                null
            }
            this.subject = subject
            this.body = body
        }

        try {
            c.connection?.sendStanza(message)
        } catch (e: Exception) {} // send failures are ignored
    }

    override fun sendRequest(presenceStatus: String, payload: String?, priority: Int) {
        if (!isConnected) return
        val c = connection ?: return
        c.isConnected()

        // Sends an available presence. A non-null payload is added as a "payload" element in the
        // "ttmonitor" namespace.
        val presence = Presence(Presence.Type.available).apply {
            this.priority = priority
            status = presenceStatus

            if (payload != null) {
                val plEl = StandardExtensionElement.builder("payload", "ttmonitor").setText(payload).build()
                addExtension(plEl)
            }
        }

        try {
            c.connection?.sendStanza(presence)
        } catch (e: SmackException.NotConnectedException) {
            e.printStackTrace()
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }
    }

    override fun sendIq(idPacket: String, type: String, xmlns: String, data: String) {
        if (!isConnected) return
        // Checks only the shared connected flag; building and sending the IQ is left to
        // XmppConnection.
        connection?.sendServerIqPacket(idPacket, type, xmlns, data)
    }

    override fun isReady(): Boolean {
        val c = connection ?: return false

        return c.isConnected()
    }

    // CommunicationPluginInbound

    override fun setOutbound(outbound: CommunicationPluginOutbound) {
        this.pluginOutbound = outbound
        connection?.communicationOutbound = outbound
    }

    override fun sendEnvelope(to: Jid, envelope: PbComm.Envelope, channelName: ChannelName) {
        if (!isConnected) return
        val c = connection ?: return
        if (!c.isConnected()) return

        // The protobuf envelope is sent as Base64 text in a chat body with subject "pb".
        // Base64.DEFAULT inserts line breaks into long output.
        val body = Base64.encodeToString(envelope.toByteArray(), Base64.DEFAULT)

        val msg = Message().apply {
            this.type = Message.Type.chat
            this.to = try {
                JidCreate.from(to.asString().toString())
            } catch (e: XmppStringprepException) {
                null
            }
            this.subject = "pb"
            this.body = body
        }

        try {
            c.connection?.sendStanza(msg)
        } catch (e: Exception) {} // send failures are ignored
    }

    // Private

    // A connection exists only while the service runs; the service clears it when it stops.
    private val isConnected get() = connection?.isConnected() == true

    /**
     * Asks the service to drop the connection; only while a connection exists.
     */
    private fun requestDisconnect() {
        if (connection == null) return
        val serviceIntent = Intent("action.XMPP.DISCONNECT").also { intent ->
            intent.`package` = Core.appContext.packageName
        }
        try {
            Core.appContext.startService(serviceIntent)
        } catch (e: IllegalStateException) {
            CrashlyticsLogger.logException(e)
        }
    }

    /**
     * Serializable so it can travel as an intent extra to the service.
     */
    data class LoginCredential(
        val port: Int,
        val jid: Jid,
        val connectionType: XmppConnectionType,
        val password: String,
        val host: String
    ) : Serializable

    /**
     * Called by the connection when its Smack roster is attached and when it is detached.
     */
    interface RosterReadyListener {
        fun onRosterReady(roster: Roster)
        fun onRosterDetached(roster: Roster)
    }

    companion object
}
