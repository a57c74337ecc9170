/*
 * Represents one remote station connected to a local station T, bundling the remote jid, its
 * roster device, the features it announced and a WebRTC direct channel to it. The constructor
 * builds the channel and attaches a listener that turns WebRTC connection and data-channel changes
 * into onConnectionChanged calls. It also puts the channel's communication plugin into the shared
 * communication hub under the plugin's id. release undoes that registration and then releases the
 * plugin and the channel. Every RPC and message sent through this object goes to the remote jid.
 */
package com.eldalix.ttm.backend.app.tasks.stations;

import hub.CommunicationHubRelay;

import com.google.common.base.Preconditions;
import com.google.common.eventbus.EventBus;
import com.google.j2objc.annotations.Weak;
import com.eldalix.ttm.backend.app.tasks.applifestyle.AppSession;
import com.eldalix.ttm.backend.app.tasks.stations.helpers.SupportedFeatures;
import com.eldalix.ttm.backend.app.tasks.stations.p2.PingableService;
import com.eldalix.ttm.backend.app.tasks.stations.p2.directchannel.DirectConnectionStateObserver;
import com.eldalix.ttm.backend.app.tasks.stations.p2.directchannel.WebRtcConnectionState;
import com.eldalix.ttm.backend.app.tasks.stations.p2.directchannel.WebRtcConnectionStateListener;
import com.eldalix.ttm.backend.app.tasks.stations.p2.directchannel.WebRtcDirectChannel;
import com.eldalix.ttm.backend.app.tasks.stations.p2.directchannel.WebRtcVideoBroadcastingState;
import com.eldalix.ttm.backend.app.tasks.stations.p2.directchannel.WebRtcVideoQuality;
import com.eldalix.ttm.backend.app.tasks.xmpp.Roster;
import com.eldalix.ttm.backend.app.tasks.xmpp.XmppDevice;
import com.eldalix.ttm.backend.comm.CommunicationProvider;
import com.eldalix.ttm.backend.comm.MonitorComm;
import com.eldalix.ttm.backend.comm.communicationhub.CommunicationHub;
import com.eldalix.ttm.backend.comm.communicationhub.CommunicationPlugin;
import com.eldalix.ttm.backend.comm.core.utils.Jid;
import com.eldalix.ttm.backend.comm.messages.AbstractItem;
import com.eldalix.ttm.backend.comm.messages.AbstractMessage;
import com.eldalix.ttm.backend.comm.messages.AbstractRpcRequest;
import com.eldalix.ttm.backend.comm.tasks.messages.MessageProcessor;
import com.eldalix.ttm.backend.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.core.logging.LogLevel;
import com.eldalix.ttm.backend.core.logging.TMLog;
import com.eldalix.ttm.backend.core.utils.DebugStateReporter;
import com.eldalix.ttm.backend.core.utils.listeners.SafeListener;

import java.util.HashMap;
import java.util.List;
import java.util.logging.Logger;

import javax.annotation.Nonnull;

import pb.PbComm;

/**
 * Subclasses supply onAttached and onDetached, which AbstractStation calls around adding and
 * removing the session.
 */
public abstract class AbstractConnectedSession<T extends AbstractStation> implements ManualRelease, DirectConnectionStateObserver, CommunicationProvider, DebugStateReporter {

    public static final LogLevel logLevel = LogLevel.info;
    public static final Logger logger = TMLog.getLogger(AbstractConnectedSession.class, logLevel.level);

    /**
     * AbstractStation.forEachSessionInState reads this to pick sessions, and forEachOnlineSession
     * reaches only sessions in ONLINE.
     */
    public enum ConnectionState {

        ONLINE,

        OFFLINE,

        /**
         * After initialization, the object is in this state. Also just before destruction.
         */
        INITIALIZING_OR_DESTROYING,
    }

    /**
     * Features supported by the remote station
     */
    public final SupportedFeatures supportedFeatures;

    /**
     * Roster device of the remote station
     */
    public final XmppDevice xmppDevice;

    @Weak
    public final T station;

    public final Jid remoteJid;

    /**
     * Built in the constructor with perfect negotiation on only when the remote announced
     * WEBRTC_PERFECT_NEGOTIATION; it is released last in release.
     */
    public final WebRtcDirectChannel directChannel;

    /**
     * Guava bus owned by this session and returned as the CommunicationProvider's bus; the session
     * hands itself to it in the constructor and again in release.
     */
    public final EventBus eventBus = new EventBus();

    @Override
    public EventBus getEventBus() {
        return eventBus;
    }

    @Override
    public void sendRpc(@Nonnull AbstractRpcRequest request) {
        // Goes through the shared RPC processor with this session's remote jid as the target, so
        // callers never name a destination.
        MonitorComm.getRpcProcessor().sendRequest(remoteJid, request);
    }

    @Override
    public Jid getJid() {
        return remoteJid;
    }

    /** State of this connected session */
    public @Nonnull
    ConnectionState connectionState = ConnectionState.INITIALIZING_OR_DESTROYING;

    /**
     * Nothing in this class assigns it; getDebugState reads its mode, state and latency.
     */
    public PingableService pingableService;

    /**
     * The roster device is looked up by the same remote jid, so xmppDevice holds whatever the
     * roster returns for that jid.
     */
    public AbstractConnectedSession(@Nonnull T station, @Nonnull Jid remoteJid, List<PbComm.SupportedFeaturesType> supportedFeatures) {
        // Get needed singletons / objects
        Roster roster = AppSession.getInstance().getRoster();

        // Immediately get our references (and right after assign them)
        this.supportedFeatures = new SupportedFeatures(supportedFeatures);
        eventBus.b(this);
        this.xmppDevice = roster.findDevice(remoteJid);
        this.station = station;
        this.remoteJid = remoteJid;
        // Example: a features list containing WEBRTC_PERFECT_NEGOTIATION gives true here, and an
        // empty list gives false.
        boolean perfectNegotiation = this.supportedFeatures.features.contains(PbComm.SupportedFeaturesType.WEBRTC_PERFECT_NEGOTIATION);
        this.directChannel = new WebRtcDirectChannel(remoteJid, this, perfectNegotiation);
        // Keeps its own dataChannelsWereOpen flag. An up report is then sent once per opening of
        // the data channels, and a closing is reported only after an opening was reported.
        WebRtcConnectionStateListener connectionStateListener = new WebRtcConnectionStateListener() {
            public boolean dataChannelsWereOpen = false;

            @Override
            public void onConnectionStateChanged(WebRtcConnectionState connectionState, boolean dataChannelsOpened) {
                if (logLevel.isVerbose())
                    logger.fine("Peer connection change: " + connectionState + " dataChannelsOpened: " + dataChannelsOpened);

                // Report disconnection when the data channels were open and are closed now
                if (!dataChannelsOpened && dataChannelsWereOpen) {
                    dataChannelsWereOpen = false;
                    onConnectionChanged(false);
                }

                // Branches on the state's ordinal, so reordering the WebRtcConnectionState
                // constants changes which states these cases match. Ordinal 2 reports up only on
                // the first callback with open data channels. Ordinals 3 and 5 report down on
                // every callback. Example: a callback with ordinal 3, dataChannelsOpened false and
                // the flag true calls onConnectionChanged(false) twice, once above and once here.
                switch (connectionState.ordinal()) {
                    case 2 -> {
                        // Ordinal 2 without open data channels reports nothing and leaves the flag
                        // unchanged.
                        if (!dataChannelsOpened)
                            break;

                        if (dataChannelsOpened && true != dataChannelsWereOpen) {
                            dataChannelsWereOpen = true;
                            onConnectionChanged(true);
                        }
                    }
                    case 3, 5 -> onConnectionChanged(false);
                }
            }

            @Override
            public void onConnectionReset() {
                onPeerConnected();
            }

            @Override
            public void onVideoBroadcastingStateChanged(WebRtcVideoBroadcastingState state) {
                // Video broadcasting changes go straight to the owning station, whose default
                // handler does nothing.
                station.onVideoBroadcastingChanged();
            }
        };

        // Attach the listener to the channel
        SafeListener channelListener = directChannel.connectionStateListener;
        // While the channel's SafeListener is dispatching, the new listener goes into
        // pendingListener instead of replacing listener; the plugin's receive listener below
        // follows the same pattern.
        if (channelListener.dispatching) {
            channelListener.pendingListener = connectionStateListener;
        } else {
            channelListener.listener = connectionStateListener;
        }

        // Register the channel's plugin in the communication hub
        CommunicationHub communicationHub = MonitorComm.getInstance().communicationHub;
        CommunicationPlugin plugin = directChannel.communicationPlugin;
        // The plugin is put into the hub by its id only after the relay has been set as its
        // receive listener or pending listener.
        Preconditions.q(!communicationHub.plugins.containsKey(plugin.id), "Plugin " + plugin + " is already here, should not happen");
        Preconditions.c(!plugin.isIndirect, "Only direct comm plugins are supported");
        CommunicationHubRelay relay = new CommunicationHubRelay(communicationHub);
        SafeListener pluginListener = plugin.receiveListener;
        if (pluginListener.dispatching) {
            pluginListener.pendingListener = relay;
        } else {
            pluginListener.listener = relay;
        }
        communicationHub.plugins.put(plugin.id, plugin);
    }

    public abstract void onAttached();

    public abstract void onDetached();

    @Override
    public void release() {
        logger.info("Release AbstractConnectedStation");

        // Clear RPC handling for this jid
        MonitorComm.getRpcProcessor().setHandler(null, remoteJid);

        // Bus
        eventBus.c(this);

        // Unregister the channel's plugin from the communication hub
        CommunicationHub communicationHub = MonitorComm.getInstance().communicationHub;
        CommunicationPlugin plugin = directChannel.communicationPlugin;
        Preconditions.q(communicationHub.plugins.containsKey(plugin.id), "Plugin " + plugin + " is not here, should not happen");
        // The receive listener is cleared before the plugin leaves the hub and is released.
        plugin.setReceiveListener(null);
        communicationHub.plugins.remove(plugin.id);
        plugin.release();
        directChannel.release();
    }

    /**
     * Hook for a reset of the direct channel's connection; subclasses override it to react.
     */
    public void onPeerConnected() {
        // Nothing by default
    }

    @Override
    public void sendMessage(AbstractMessage msg) {
        MessageProcessor messageProcessor = MonitorComm.getMessageProcessor();
        // Always addressed to this session's remote jid.
        MonitorComm.sendMessage(remoteJid, msg);
    }

    @Override
    public String toString() {
        return "AbstractConnectedSession{" +
                "remoteJid=" + remoteJid +
                ", connectionState=" + connectionState +
                '}';
    }

    /**
     * True only when the item's sender equals the remote jid; AbstractStation uses it to route
     * incoming items to the matching session's device.
     */
    public boolean isFromRemoteJid(AbstractItem abstractItem) {
        return remoteJid.equals(abstractItem.getFrom());
    }

    /**
     * Returns a flat map of debug entries. The session's own entry is keyed by its simple class
     * name, '#' and hash code. Channel and ping entries use the same key form plus a field suffix,
     * as in WebRtcDirectChannel#<hash>.videoQuality. A null video quality is written as the text
     * null.
     */
    public @Nonnull
    HashMap<String, String> getDebugState() {
        HashMap<String, String> state = new HashMap<>();
        state.put(getClass().getSimpleName() + "#" + hashCode(), toString());

        HashMap<String, String> channelState = new HashMap<>();
        WebRtcVideoQuality videoQuality = directChannel.videoQuality;
        String videoQualityName = videoQuality == null ? "null" : videoQuality.name();
        channelState.put(directChannel.getClass().getSimpleName() + "#" + directChannel.hashCode() + ".remoteJid", directChannel.remoteJid.asString());
        channelState.put(directChannel.getClass().getSimpleName() + "#" + directChannel.hashCode() + ".connectionState", directChannel.connectionState.name());
        channelState.put(directChannel.getClass().getSimpleName() + "#" + directChannel.hashCode() + ".signalingState", directChannel.peerConnection.signalingState().name());
        channelState.put(directChannel.getClass().getSimpleName() + "#" + directChannel.hashCode() + ".videoQuality", videoQualityName);
        channelState.put(directChannel.getClass().getSimpleName() + "#" + directChannel.hashCode() + ".perfectNegotiation", Boolean.toString(directChannel.perfectNegotiation));
        state.putAll(channelState);

        HashMap<String, String> pingState = new HashMap<>();
        pingState.put(pingableService.getClass().getSimpleName() + "#" + pingableService.hashCode() + ".mode", pingableService.mode.name());
        pingState.put(pingableService.getClass().getSimpleName() + "#" + pingableService.hashCode() + ".state", pingableService.state.name());
        pingState.put(pingableService.getClass().getSimpleName() + "#" + pingableService.hashCode() + ".latency", String.valueOf(pingableService.latency));
        state.putAll(pingState);

        return state;
    }
}
