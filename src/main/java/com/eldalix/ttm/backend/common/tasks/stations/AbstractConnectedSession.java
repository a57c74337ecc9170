/*
 * Holds the link to one remote peer, identified by remoteJid, on behalf of a station. The
 * constructor merges the station's and the peer's feature lists and creates a WebRTC direct
 * channel. It listens to that channel's connection state and adds the channel's plugin to the
 * shared CommunicationHub under the plugin's jid. Outgoing RPC requests and messages all go to
 * remoteJid through MonitorComm. Incoming items reach this session when the owning station posts
 * them on the session's own eventBus. release undoes the hub, channel and roster registrations.
 */
package com.eldalix.ttm.backend.common.tasks.stations;

import com.google.common.base.Preconditions;
import com.google.j2objc.annotations.ObjectiveCName;
import com.google.j2objc.annotations.Weak;
import com.eldalix.ttm.backend.common.comm.CommunicationProvider;
import com.eldalix.ttm.backend.common.comm.MonitorComm;
import com.eldalix.ttm.backend.common.comm.communicationhub.CommunicationHub;
import com.eldalix.ttm.backend.common.comm.communicationhub.CommunicationPlugin;
import com.eldalix.ttm.backend.common.comm.communicationhub.HubPluginListener;
import com.eldalix.ttm.backend.common.comm.core.utils.EventBusExtended;
import com.eldalix.ttm.backend.common.comm.core.utils.Jid;
import com.eldalix.ttm.backend.common.comm.messages.AbstractItem;
import com.eldalix.ttm.backend.common.comm.messages.AbstractMessage;
import com.eldalix.ttm.backend.common.comm.messages.AbstractRpcRequest;
import com.eldalix.ttm.backend.common.comm.tasks.rpc.IRpcRequestCallback;
import com.eldalix.ttm.backend.common.comm.tasks.rpc.RpcProcessor;
import com.eldalix.ttm.backend.common.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.common.core.logging.LogLevel;
import com.eldalix.ttm.backend.common.core.logging.TMLog;
import com.eldalix.ttm.backend.common.core.utils.DebugStateReporter;
import com.eldalix.ttm.backend.common.networking.video.RemoteVideoListener;
import com.eldalix.ttm.backend.common.tasks.applifestyle.AppSession;
import com.eldalix.ttm.backend.common.tasks.p2p.PingableService;
import com.eldalix.ttm.backend.common.tasks.p2p.webrtc.DirectConnectionStateObserver;
import com.eldalix.ttm.backend.common.tasks.p2p.webrtc.WebRtcConnectionState;
import com.eldalix.ttm.backend.common.tasks.p2p.webrtc.WebRtcConnectionStateListener;
import com.eldalix.ttm.backend.common.tasks.p2p.webrtc.WebRtcDirectChannel;
import com.eldalix.ttm.backend.common.tasks.xmpp.Roster;
import com.eldalix.ttm.backend.common.tasks.xmpp.RosterChangedListener;
import com.eldalix.ttm.backend.common.tasks.xmpp.XmppDevice;
import com.eldalix.ttm.backend.common.utils.AppLog;
import com.eldalix.ttm.backend.common.whatsnew.AppVersion;

import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.Nonnull;

import pb.PbComm;

public abstract class AbstractConnectedSession<T extends AbstractStation> implements ManualRelease, DirectConnectionStateObserver, CommunicationProvider, DebugStateReporter {

    public static final LogLevel logLevel = LogLevel.INFO;

    public static final Logger logger = TMLog.getLogger(AbstractConnectedSession.class, logLevel.level);

    public enum ConnectionState {
        ONLINE,
        OFFLINE,
        INITIALIZING_OR_DESTROYING
    }

    public static final AppLog appLog = new AppLog(logLevel, "ConnectedSession");

    /**
     * AbstractStation uses this to route each incoming item only to the sessions whose peer sent
     * it.
     */
    public boolean isFromRemoteJid(AbstractItem message) {
        return remoteJid.equals(message.getFrom());
    }

    /**
     * Built from the station's own feature list and the list the peer sent, so later checks such
     * as perfect negotiation reflect both sides.
     */
    public final SupportedFeatures supportedFeatures;

    /**
     * Set from a roster lookup at construction, so it can be null if the roster had no entry then.
     * getDevice refreshes it.
     */
    public XmppDevice device;

    public final WebRtcDirectChannel webRtcChannel;

    /**
     * A subscriber that throws is logged at SEVERE with the failing method and event, instead of
     * the exception reaching the poster.
     */
    public final EventBusExtended eventBus = new EventBusExtended(
            (exception, context) -> logger.log(Level.SEVERE, "Subscriber " + context.getSubscriberMethod() + " failed on " + context.getEvent(), exception));

    public final AppVersion appVersion;

    @Weak
    public final T station;

    public final T getStation() {
        return station;
    }

    public final Jid remoteJid;

    public final Roster roster = AppSession.getInstance().xmppClient.roster;

    public PingableService pingableService;

    /**
     * AbstractStation.forEachSessionInState filters on this value. Nothing in this class changes
     * it after this initial value.
     */
    public ConnectionState connectionState = ConnectionState.INITIALIZING_OR_DESTROYING;

    /**
     * Kept in a field so that release can pass the same listener instance to
     * roster.removeListener.
     */
    public RosterChangedListener rosterChangedListener = this::onRosterChanged;

    public void onRosterChanged() {
        // specialized classes should override
    }

    public AbstractConnectedSession(T station, @Nonnull Jid remoteJid, @Nonnull PbComm.DataBuildInformation buildInformation, List<PbComm.SupportedFeaturesType> supportedFeatures) {
        this.supportedFeatures = new SupportedFeatures(station.getSupportedFeatures(), supportedFeatures);
        eventBus.register(this);
        this.station = station;
        this.remoteJid = remoteJid;
        device = roster.findDevice(remoteJid);
        appVersion = AppVersion.parse(buildInformation.getVersion());

        // supportedFeatures must already be set here, because the channel's perfect-negotiation
        // flag is read from it.
        webRtcChannel = new WebRtcDirectChannel(remoteJid, this, this.supportedFeatures.supports(PbComm.SupportedFeaturesType.WEBRTC_PERFECT_NEGOTIATION));
        WebRtcConnectionStateListener listener = new WebRtcConnectionStateListener() {
            // Remembers whether "opened" was last reported, so that opening is reported once and
            // closing only after an opening.
            public boolean dataChannelsWereOpen = false;

            @Override
            public final void onPeerConnectionStateChanged(@Nonnull WebRtcConnectionState state, boolean dataChannelsOpened) {
                if (logLevel.isEnabled()) {
                    logger.fine("Peer connection change: " + state + " dataChannelsOpened: " + dataChannelsOpened);
                }

                // Any callback with closed channels after a reported opening reports closed once,
                // whatever the state.
                if (!dataChannelsOpened && dataChannelsWereOpen) {
                    dataChannelsWereOpen = false;
                    AbstractConnectedSession.this.onDataChannelsChanged(false);
                }

                // cases are ordinals of WebRtcConnectionState
                switch (state.ordinal()) {
                    // Opening is reported only for ordinal 2 with open channels and only if not
                    // already reported; for example, two such callbacks in a row give one
                    // onDataChannelsChanged(true).
                    case 2:
                        if (dataChannelsOpened && true != dataChannelsWereOpen) {
                            dataChannelsWereOpen = true;
                            AbstractConnectedSession.this.onDataChannelsChanged(true);
                        }
                        break;
                    // These ordinals report closed every time without touching
                    // dataChannelsWereOpen. After the block above has already reported closed, the
                    // same callback therefore reports closed a second time.
                    case 3:
                    case 5:
                        AbstractConnectedSession.this.onDataChannelsChanged(false);
                        break;
                }
            }

            @Override
            public final void onRestartRequested() {
                // hashCode() here is the listener's, not the session's. The tag identifies this
                // listener in the log.
                appLog.logError(hashCode() + "", "shouldRestartWebRtcIfPossible");
                AbstractConnectedSession.this.onRestartWebRtc();
            }

            @Override
            public final void onResetRequested() {
                // A reset request goes to the owning station, not to this session.
                getStation().onReset();
            }
        };
        webRtcChannel.connectionStateListeners.setListener(listener);

        roster.addListener(rosterChangedListener);
        
        // Register the WebRTC plugin in the CommunicationHub.
        CommunicationHub hub = MonitorComm.getInstance().communicationHub;
        // The hub's map is keyed by plugin jid. Both checks run before the map is changed, so a
        // duplicate jid or a proxied plugin throws and leaves the hub as it was.
        HashMap<Jid, CommunicationPlugin> plugins = hub.plugins;
        CommunicationPlugin plugin = webRtcChannel.communicationPlugin;
        Preconditions.checkState(!plugins.containsKey(plugin.jid), "Plugin " + plugin + " is already here, should not happen");
        Preconditions.checkArgument(!plugin.proxied, "Only direct comm plugins are supported");
        HubPluginListener hubListener = new HubPluginListener(hub);
        // The hub listener is attached before the plugin becomes visible in the map. release
        // clears it again before removal.
        plugin.hubListener.set(hubListener);
        plugins.put(plugin.jid, plugin);
    }

    @Nonnull
    public final XmppDevice getDevice() {
        // Prefers the roster's current entry and falls back to the last device seen when the
        // roster no longer has one.
        XmppDevice rosterDevice = roster.findDevice(remoteJid);
        if (rosterDevice != null) {
            // assign the most current device
            device = rosterDevice;
        }
        return device;
    }

    @Override
    public final void sendRpcRequest(AbstractRpcRequest request) {
        Jid to = getJid();
        RpcProcessor processor = MonitorComm.getRpcProcessor();
        IRpcRequestCallback callback = request.getCallback();
        processor.registerRequest(to, request, callback);
        MonitorComm.sendItem(to, request);
    }

    @ObjectiveCName("addRemoteVideoListener:")
    public final void addRemoteVideoListener(@Nonnull RemoteVideoListener listener) {
        webRtcChannel.remoteVideoListeners.add(listener);
    }

    public void onRestartWebRtc() {
        // empty implementation
    }

    public void onDataChannelsChanged(boolean opened) {
        // empty implementation
    }

    /**
     * Called by AbstractStation.addSession before the session joins the station's list.
     */
    public abstract void onAttached();

    /**
     * Called by AbstractStation.removeSession after removal from the list and before release.
     */
    public abstract void onDetached();

    @Override
    public final EventBusExtended getEventBus() {
        return eventBus;
    }

    @Override
    public final void sendMessage(AbstractMessage message) {
        Jid to = getJid();
        MonitorComm.getMessageProcessor();
        MonitorComm.sendItem(to, message);
    }

    @Override
    public final Jid getJid() {
        return remoteJid;
    }

    @Nonnull
    public HashMap<String, String> getDebugState() {
        int hashCode = this.hashCode();
        String sessClass = this.getClass().getSimpleName() + "#" + hashCode;

        HashMap<String, String> data = new HashMap<>();
        data.put(sessClass, toString());

        data.putAll(webRtcChannel.getDebugState());

        PingableService service = pingableService;
        HashMap<String, String> serviceData = new HashMap<>();
        serviceData.put(service.getClass().getSimpleName() + "#" + service.hashCode() + ".mode", service.pingMode.name());
        serviceData.put(service.getClass().getSimpleName() + "#" + service.hashCode() + ".state", service.pingState.name());
        serviceData.put(service.getClass().getSimpleName() + "#" + service.hashCode() + ".latency", String.valueOf(service.latency));
        data.putAll(serviceData);

        return data;
    }

    @Override
    public void release() {
        logger.info("Release AbstractConnectedStation");
        // Passes remoteJid to the RPC processor so that request registrations tied to this peer
        // are dropped.
        MonitorComm.getRpcProcessor().unregister(null, remoteJid);

        CommunicationHub hub = MonitorComm.getInstance().communicationHub;
        WebRtcDirectChannel webRtcChannel = this.webRtcChannel;
        CommunicationPlugin plugin = webRtcChannel.communicationPlugin;
        HashMap<Jid, CommunicationPlugin> plugins = hub.plugins;
        // Mirrors the constructor in reverse order: check the plugin is present, clear its hub
        // listener, remove it from the map, then release it. A second release therefore throws
        // here.
        Preconditions.checkState(plugins.containsKey(plugin.jid), "Plugin " + plugin + " is not here, should not happen");
        plugin.hubListener.set(null);
        plugins.remove(plugin.jid);
        plugin.release();

        webRtcChannel.release();

        roster.removeListener(rosterChangedListener);
        this.rosterChangedListener = null;

        Preconditions.checkState(!eventBus.subscribers.contains(this), "Do not forget to unregister EventBus!");
    }

    @Override
    public final String toString() {
        return "AbstractConnectedSession{" +
                "remoteJid=" + remoteJid +
                ", connectionState=" + connectionState +
                '}';
    }

}
