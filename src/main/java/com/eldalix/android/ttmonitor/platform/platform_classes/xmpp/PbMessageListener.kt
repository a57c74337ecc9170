package com.eldalix.android.ttmonitor.platform.platform_classes.xmpp

import android.util.Base64
import com.google.protobuf.InvalidProtocolBufferException
import com.eldalix.ttm.backend.common.comm.core.utils.Jid
import org.jivesoftware.smack.StanzaListener
import org.jivesoftware.smack.packet.Message
import org.jivesoftware.smack.packet.Stanza
import pb.PbComm

/**
 * PbMessageListener is used to receive xmpp messages sent on JID with subject PbMessageListener.SUBJECT
 * and decode protobuf message from it.
 * A listener with a type other than 0 only handles error messages.
 */
internal class PbMessageListener(private val connection: XmppConnection, private val type: Int) : StanzaListener {

    /**
     * Read XMPP message protobuf formated, decode body as [PbComm.Envelope].
     */
    override fun processStanza(packet: Stanza) {
        // Only Message stanzas whose subject equals SUBJECT are handled; everything else is
        // silently ignored.
        if (packet !is Message) {
            return
        }

        if (SUBJECT != packet.subject) {
            return
        }

        val jid = Jid.fromString(packet.from.toString())

        // Type 0 without error: the body is Base64 text of a serialized Envelope, and an
        // unparsable envelope is dropped without reply.
        if (type == 0 && packet.error == null) {
            val bytes = Base64.decode(packet.body, Base64.DEFAULT)
            try {
                val envelope = PbComm.Envelope.parseFrom(bytes)
                connection.communicationOutbound?.onEnvelopeReceived(jid, envelope, null)
            } catch (e: InvalidProtocolBufferException) {
            }
        } else if (ERROR_SERVICE_UNAVAILABLE == packet.error?.condition?.name) {
            // Reached by error messages of any type, or any message on other types; only
            // service_unavailable marks the sender unavailable.
            connection.communicationOutbound?.onJidAdded(jid)
        }
    }

    companion object {

        const val SUBJECT = "pb"

        /**
         * Compared with the condition enum's name, so spelling and case must match exactly.
         */
        private const val ERROR_SERVICE_UNAVAILABLE = "service_unavailable"
    }
}
