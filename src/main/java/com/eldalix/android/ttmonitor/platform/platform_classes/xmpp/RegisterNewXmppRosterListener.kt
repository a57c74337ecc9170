/*
 * Links a connection's Smack roster to the owner's AndroidXmppdRoster. On ready, it registers the
 * roster together with a callback that loads vCards over the same connection and reports loading
 * failures to the backend as TIMEOUT. On detach, it removes the owner's roster object as a
 * listener and clears its roster reference.
 */
package com.eldalix.android.ttmonitor.platform.platform_classes.xmpp

import com.eldalix.ttm.backend.common.tasks.applifestyle.XmppConnection.XmppConnectionError
import org.jivesoftware.smack.roster.Roster
import org.jivesoftware.smackx.vcardtemp.VCardManager
import org.jivesoftware.smackx.vcardtemp.packet.VCard
import org.jxmpp.jid.EntityBareJid

class RegisterNewXmppRosterListener(
    private val owner: AndroidXmppConnection,
    private val xmppConnection: XmppConnection
) : AndroidXmppConnection.RosterReadyListener {

    override fun onRosterReady(roster: Roster) {
        val communication = object : AndroidXmppdRoster.AndroidRosterCommunication {

            // Returns null while disconnected or if loading throws.
            override fun fetchVCard(jid: EntityBareJid): VCard? {
                var vCard: VCard? = null
                if (xmppConnection.isConnected()) {
                    val vCardManager = VCardManager.getInstanceFor(xmppConnection.connection)
                    try {
                        vCard = vCardManager?.loadVCard(jid)
                    } catch (e: Exception) {
                        e.toString()
                    }
                }
                return vCard
            }

            override fun onRosterLoadingFailed(throwable: Exception?) {
                owner.xmppOutbound
                    ?.onInternalError(
                        XmppConnectionError.TIMEOUT,
                        "onRosterLoadingFailed"
                    )
            }
        }
        owner.roster.registerRoster(roster, communication)

    }

    override fun onRosterDetached(roster: Roster) {
        (owner.roster).also {
            // The owner's AndroidXmppdRoster is itself the listener removed from the Smack roster.
            roster.removeRosterListener(it)
            it.roster = null
        }
    }

}
