package com.eldalix.ttm.backend.common.comm.communicationhub;

import callbacks.CommunicationHubRelay;

import com.eldalix.ttm.backend.common.comm.core.ReceivingManager;
import com.eldalix.ttm.backend.common.comm.core.platformInterfaces.ISendingImplementation;
import com.eldalix.ttm.backend.common.comm.core.utils.Jid;
import com.eldalix.ttm.backend.common.core.logging.LogLevel;
import com.eldalix.ttm.backend.common.core.logging.TMLog;
import com.eldalix.ttm.backend.common.core.utils.listeners.SafeListener;

import java.util.HashMap;
import java.util.logging.Logger;

/**
 * Owns one XMPP plugin and routes its events through a CommunicationHubRelay that holds this hub.
 */
public class CommunicationHub implements ISendingImplementation {
    public static final LogLevel logLevel = LogLevel.info;
    public static final Logger logger = TMLog.getLogger(CommunicationHub.class, logLevel.level);

    public final XmppCommunicationPlugin xmppPlugin = new XmppCommunicationPlugin();

    public final HashMap<Jid, CommunicationPlugin> pluginsByJid = new HashMap<>();

    public final ReceivingManager receivingManager;

    public CommunicationHub(ReceivingManager receivingManager) {
        // The relay receives `this` before receivingManager is assigned below.
        CommunicationHubRelay relay = new CommunicationHubRelay(this);
        // The listener slot holds one listener, so installing the relay replaces whatever was
        // there.
        SafeListener listeners = xmppPlugin.listeners;
        // While listeners are being dispatched, the new listener is stored as pending
        if (listeners.dispatching) {
            listeners.pendingListener = relay;
        } else {
            listeners.listener = relay;
        }
        this.receivingManager = receivingManager;
    }


}
