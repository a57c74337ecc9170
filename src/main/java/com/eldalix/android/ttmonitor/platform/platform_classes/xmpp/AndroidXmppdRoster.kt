/*
 * Connects a Smack roster to the backend's RosterPlatformOutbound by turning roster entries and
 * presences into XmppDevice values and reporting them as added, removed or updated.
 * registerOutbound must run before any roster event, because outbound is lateinit. registerRoster
 * resets rosterLoaded and attaches the listeners. The entry list is then sent once by
 * sendInitialRoster, either straight away or from RosterLoadedHandler once loading ends, and entry
 * callbacks are dropped until it has been sent. The synchronized methods share rosterLoaded and
 * roster.
 */
package com.eldalix.android.ttmonitor.platform.platform_classes.xmpp

import com.eldalix.ttm.backend.common.comm.core.utils.Jid
import com.eldalix.ttm.backend.common.tasks.xmpp.RosterPlatformInbound
import com.eldalix.ttm.backend.common.tasks.xmpp.RosterPlatformOutbound
import com.eldalix.ttm.backend.common.tasks.xmpp.SimpleVCard
import com.eldalix.ttm.backend.common.tasks.xmpp.XmppDevice
import org.jivesoftware.smack.packet.Presence
import org.jivesoftware.smack.packet.StandardExtensionElement
import org.jivesoftware.smack.roster.Roster
import org.jivesoftware.smack.roster.RosterListener
import org.jivesoftware.smackx.vcardtemp.packet.VCard
import org.jxmpp.jid.EntityBareJid
import org.jxmpp.jid.impl.JidCreate

class AndroidXmppdRoster : RosterPlatformInbound, RosterListener {

    @JvmField
    var rosterLoaded = false
    lateinit var outbound: RosterPlatformOutbound
    @JvmField
    var communication: AndroidRosterCommunication? = null
    @JvmField
    var roster: Roster? = null

    override fun requestPairing(jid: Jid) {
        // If communication is null or no vCard comes back, nothing is reported; only the nickname
        // is copied.
        val vcard = communication?.fetchVCard(JidCreate.entityBareFrom(jid.asString()))
        if (vcard != null) {
            val simpleVCard = SimpleVCard()
            simpleVCard.nickname = vcard.nickName

            outbound.onVCardReceived(jid, simpleVCard)
        }
    }

    override fun registerOutbound(outbound: RosterPlatformOutbound) {
        this.outbound = outbound
    }

    /**
     * Takes the roster of a new login: its changes and its loading are reported from now on, and a
     * roster already loaded at login is sent at once.
     */
    @Synchronized
    fun registerRoster(roster: Roster, communication: AndroidRosterCommunication) {
        // Reset so that a new login's roster is sent even if an earlier one already was.
        rosterLoaded = false
        this.roster = roster
        this.communication = communication
        roster.addRosterListener(this)
        roster.addRosterLoadedListener(RosterLoadedHandler(this, communication))
        // sendInitialRoster checks the flag too, so the list goes out at most once per
        // registration, whichever of this call and the loaded handler comes first.
        if (roster.isLoaded && !rosterLoaded) {
            sendInitialRoster()
        }
    }

    @Synchronized
    fun sendInitialRoster() {
        if (rosterLoaded) return
        // Set before sending, so a second call, even a re-entrant one, sends nothing.
        rosterLoaded = true
        roster?.let {
            it.entries.forEach { rosterEntry ->
                outbound.onDeviceAdded(createDevice(rosterEntry.jid), true)
            }
        }
        outbound.onDisconnected()
    }

    fun createDevice(jid: org.jxmpp.jid.Jid): XmppDevice {
        // Needs a registered roster, since roster is asserted non-null. Bare JIDs are used, so
        // every resource of a contact maps to one device.
        val presence = roster!!.getPresence(jid.asBareJid())

        val entry = roster!!.getEntry(jid.asBareJid())
        // With no roster entry, the name is empty and the group list is empty.
        val name = entry?.name ?: ""

        val groups = entry?.groups
        val groupNames = if (entry != null && groups != null)
            ArrayList(groups.map { it.name })
        else
            ArrayList<String>()

        return XmppDevice(
                name,
                Jid.fromString(jid.toString()),
                groupNames,
                com.eldalix.ttm.backend.common.tasks.xmpp.Presence(presence.status, (presence.getExtension(
                        "payload",
                        "ttmonitor"
                ) as StandardExtensionElement?)?.text),
                presence.isAvailable
        )
    }

    @Synchronized
    override fun entriesAdded(addresses: Collection<org.jxmpp.jid.Jid>) {
        // Changes before registration or before the initial list are dropped; the initial list
        // already includes them.
        if (roster == null) return
        if (rosterLoaded.not()) return

        addresses.forEach {
            outbound.onDeviceAdded(createDevice(it), false)
        }
    }

    @Synchronized
    override fun entriesDeleted(addresses: Collection<org.jxmpp.jid.Jid>) {
        if (roster == null) return
        if (rosterLoaded.not()) return

        addresses.forEach {
            outbound.onDeviceRemoved(createDevice(it))
        }
    }

    @Synchronized
    override fun entriesUpdated(addresses: Collection<org.jxmpp.jid.Jid>) {
        if (roster == null) return
        if (rosterLoaded.not()) return

        addresses.forEach {
            outbound.onDeviceUpdated(createDevice(it))
        }
    }

    override fun presenceChanged(presence: Presence?) {
        if (presence == null) return

        // Unlike the entry callbacks, this one does not wait for the initial list and is not
        // synchronized.
        outbound.onDeviceUpdated(createDevice(presence.from.asBareJid()))
    }

    /**
     * Supplied with each roster registration: it reports failed loading and fetches vCards for
     * requestPairing.
     */
    interface AndroidRosterCommunication {
        fun onRosterLoadingFailed(exception: Exception?)
        fun fetchVCard(jid: EntityBareJid): VCard?
    }

}
