package com.eldalix.ttm.backend.common.comm.communicationhub;

import com.eldalix.ttm.backend.common.comm.core.ReceivingManager;
import com.eldalix.ttm.backend.common.comm.core.utils.Jid;
import com.eldalix.ttm.backend.common.core.logging.LogLevel;
import com.eldalix.ttm.backend.common.core.logging.TMLog;

import java.util.HashMap;
import java.util.logging.Logger;

/**
 * Owns the default XMPP plugin and the direct plugins registered per jid, sends items through
 * them (DispatchingCallback kind 15) and hands what they receive to the receiving manager.
 */
public class CommunicationHub {
    public static final LogLevel logLevel = LogLevel.info;
    public static final Logger logger = TMLog.getLogger(CommunicationHub.class, logLevel.level);

    public final XmppCommunicationPlugin defaultPlugin = new XmppCommunicationPlugin();

    /**
     * Direct plugins (WebRTC) by remote jid; sessions add and remove theirs.
     */
    public final HashMap<Jid, CommunicationPlugin> plugins = new HashMap<>();

    public final ReceivingManager receivingManager;

    public CommunicationHub(ReceivingManager receivingManager) {
        // The listener receives `this` before receivingManager is assigned below.
        HubPluginListener relay = new HubPluginListener(this);
        // The listener slot holds one listener, so installing the relay replaces whatever was
        // there.
        defaultPlugin.hubListener.set(relay);
        this.receivingManager = receivingManager;
    }
}
