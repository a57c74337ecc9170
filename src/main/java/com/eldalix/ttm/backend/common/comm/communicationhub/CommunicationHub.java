package com.eldalix.ttm.backend.common.comm.communicationhub;

import com.eldalix.ttm.backend.common.comm.core.ReceivingManager;
import com.eldalix.ttm.backend.common.comm.core.utils.Jid;
import com.eldalix.ttm.backend.common.comm.core.utils.PBDebug;
import com.eldalix.ttm.backend.common.comm.messages.AbstractItem;
import com.eldalix.ttm.backend.common.comm.messages.ChannelName;
import com.eldalix.ttm.backend.common.comm.messages.TransportMethod;
import com.eldalix.ttm.backend.common.core.logging.LogLevel;
import com.eldalix.ttm.backend.common.core.logging.TMLog;

import java.util.HashMap;
import java.util.logging.Logger;

import pb.PbComm;

/**
 * Owns the default XMPP plugin and the direct plugins registered per jid, sends items through
 * them and hands what they receive to the receiving manager.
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

    /**
     * Sends through the jid's direct plugin when it is available and the item may travel over
     * WebRTC, else through the default plugin. An item the chosen plugin may not carry is dropped.
     */
    public void send(Jid jid, AbstractItem item) {
        CommunicationPlugin directPlugin = plugins.get(jid);
        if (logLevel.isVerbose()) {
            logger.finest("Has direct plugin? " + directPlugin);
        }

        // The direct plugin counts only if it exists and reports itself available for this jid.
        boolean hasDirectPlugin = directPlugin != null && directPlugin.isAvailableFor(jid);
        // isAvailable only decides whether a warning is logged. The send below goes ahead either
        // way.
        boolean isAvailable = hasDirectPlugin || defaultPlugin.isAvailable();

        // The direct connection is used only for items that may travel over WebRTC
        CommunicationPlugin plugin = hasDirectPlugin && item.canSendThrough(TransportMethod.WEBRTC) ? directPlugin : defaultPlugin;
        if (!isAvailable && logLevel.isVerbose()) {
            logger.fine("Connection in " + plugin + " is not available to sendMessage message.");
        }

        // If the chosen plugin's transport is not allowed for this item, the item is dropped after
        // logging. No other plugin is tried.
        TransportMethod method = plugin.transportMethod;
        if (item.canSendThrough(method)) {
            PbComm.Envelope envelope = item.asEnvelope();
            // Ping traffic is not logged
            boolean isPingRequest = envelope.getTypeCase() == PbComm.Envelope.TypeCase.RPCREQUEST &&
                    envelope.getRpcRequest().getRpcRequestCase() == PbComm.RPCRequest.RpcRequestCase.PINGREQUEST;
            boolean isPingResponse = envelope.getTypeCase() == PbComm.Envelope.TypeCase.RPCRESPONSE &&
                    envelope.getRpcResponse().getRpcResponseCase() == PbComm.RPCResponse.RpcResponseCase.PINGRESPONSE;
            if (!isPingRequest && !isPingResponse && logLevel.isVerbose()) {
                logger.fine("SND >>>> " + PBDebug.toDebugString(envelope) + "[" + method + "]");
            }
            ChannelName webRTCChannel = item.getWebRTCChannel();
            plugin.sendEnvelope(jid, item.forceToSend(), envelope, webRTCChannel);
        } else {
            logger.severe("Not allowed to sendMessage message " + item + "through " + method + " to:" + jid);
            logger.severe("canSendThrough: " + item.canSendThrough(method) + ", isAvailableFor: " + plugin.isAvailableFor(jid));
        }
    }
}
