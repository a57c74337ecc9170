/*
 * Passes Smack's roster loading results to AndroidXmppdRoster. A successful load calls
 * sendInitialRoster, which sends at most once per registration, and a failure goes to the
 * communication's onRosterLoadingFailed, with a null exception passed on as is.
 */
package com.eldalix.android.ttmonitor.platform.platform_classes.xmpp

import com.eldalix.android.ttmonitor.platform.platform_classes.xmpp.AndroidXmppdRoster.AndroidRosterCommunication
import org.jivesoftware.smack.roster.Roster
import org.jivesoftware.smack.roster.RosterLoadedListener

class RosterLoadedHandler(
    private val roster: AndroidXmppdRoster,
    private val communication: AndroidRosterCommunication
) :
    RosterLoadedListener {

    override fun onRosterLoaded(loadedRoster: Roster) {
        this.roster.sendInitialRoster()
    }

    override fun onRosterLoadingFailed(exception: Exception?) {
        communication.onRosterLoadingFailed(exception)
    }
}
