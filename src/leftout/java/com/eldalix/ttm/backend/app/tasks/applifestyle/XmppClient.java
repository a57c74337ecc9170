/*
 * Bundles one XMPP connection with its roster, push notification configuration and current
 * presence. It publishes presence both to the platform and to local listeners. The roster calls
 * back on start and on stop to resend the current presence. On stop it also moves a connection
 * still in CONNECTING to CONNECTED. release tears down the connection's listeners, watchdog and
 * timeout timer, forces the state to DISCONNECTED, and releases the roster and presence listener
 * lists.
 */
package com.eldalix.ttm.backend.app.tasks.applifestyle;

import com.google.j2objc.annotations.ObjectiveCName;
import com.eldalix.ttm.backend.app.configuration.PlatformClasses;
import com.eldalix.ttm.backend.app.tasks.xmpp.Presence;
import com.eldalix.ttm.backend.app.tasks.xmpp.Roster;
import com.eldalix.ttm.backend.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.core.logging.LogLevel;
import com.eldalix.ttm.backend.core.logging.TMLog;
import com.eldalix.ttm.backend.core.utils.DebugStateReporter;
import com.eldalix.ttm.backend.core.utils.listeners.MulticastListener;

import java.util.logging.Logger;

import javax.annotation.Nonnull;

public class XmppClient implements ManualRelease, DebugStateReporter {

    public static final LogLevel logLevel = LogLevel.info;
    public static final Logger logger = TMLog.getLogger(XmppClient.class, logLevel.level);

    // Internals
    
    public final MulticastListener<PresenceChangeListener> presenceChangeListeners = new MulticastListener<>();

    public final XmppConnectionPlatformInbound platformInbound = PlatformClasses.getInstance().xmppConnectionPlatformInbound;

    public final XmppConnection connection = new XmppConnection();
    @Nonnull
    public final XmppPushNotificationsConfiguration pushNotificationsConfiguration = new XmppPushNotificationsConfiguration(this);
    public Presence presence = Presence.empty();

    public final Roster roster = new Roster(new Roster.RosterToXmppInbound() {
        @Override
        public void onStart() {
            setPresence(presence);
        }

        @Override
        public void onStop() {
            setPresence(presence);
            if (connection.state == XmppConnection.XmppConnectionState.CONNECTING) {
                connection.setState(XmppConnection.XmppConnectionState.CONNECTED);
            }
        }
    });

    // Getters - Setters
    
    @ObjectiveCName("setPresence:")
    public void setPresence(Presence presence) {
        if (logLevel.isVerbose()) {
            logger.fine("Setting presence: " + presence);
        }
        // The status is sent as its toString. A null payload is passed as null rather than as
        // text.
        platformInbound.sendPresence(presence.status.toString(), presence.payload == null ? null : presence.payload.toString(), 99);
        presenceChangeListeners.dispatch(listener -> listener.onPresenceChanged(presence));
        // Listeners are notified before the field changes, so a listener that reads presence
        // during dispatch still sees the old value; the argument carries the new one.
        this.presence = presence;
    }

    // Listeners

    public interface PresenceChangeListener {
        void onPresenceChanged(Presence newPresence);
    }

    // ManualRelease
    
    @Override
    public void release() {
        // The connection's own stateListener is removed from the list before the list itself is
        // released.
        connection.stateListeners.remove(connection.stateListener);
        connection.watchDog.release();
        connection.keepAlive.listeners.release();
        connection.stateListeners.release();
        connection.connectSuccessListeners.release();
        connection.disconnectListeners.release();
        connection.timeoutTimer.cancel();
        // The state is written directly to DISCONNECTED rather than through setState.
        connection.state = XmppConnection.XmppConnectionState.DISCONNECTED;
        roster.listeners.release();
        presenceChangeListeners.release();
    }

}
