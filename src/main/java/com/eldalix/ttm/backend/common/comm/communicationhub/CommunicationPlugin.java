package com.eldalix.ttm.backend.common.comm.communicationhub;

import com.eldalix.ttm.backend.common.comm.core.utils.Jid;
import com.eldalix.ttm.backend.common.comm.core.utils.PBDebug;
import com.eldalix.ttm.backend.common.comm.messages.ChannelName;
import com.eldalix.ttm.backend.common.comm.messages.TransportMethod;
import com.eldalix.ttm.backend.common.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.common.core.logging.LogLevel;
import com.eldalix.ttm.backend.common.core.logging.TMLog;

import java.util.Collections;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Logger;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import pb.PbComm;

/**
 * CommunicationPlugin is responsible for delivering messages using single transport method.
 *
 * Manages multiple jids.
 */
public abstract class CommunicationPlugin implements ManualRelease {
    public static final LogLevel logLevel = LogLevel.info;
    public static final Logger logger = TMLog.getLogger(CommunicationPlugin.class, logLevel.level);


    @Nonnull
    public final TransportMethod transportMethod;
    /** True when items reach many jids through a server (XMPP); false for a direct channel to one jid. */
    public final boolean proxied;

    @Nullable
    public final Jid jid;

    @Nonnull
    public final String label;

    /**
     * Backed by a ConcurrentHashMap, so outbound callbacks and release() can change it from
     * different threads without extra locking.
     */
    public final java.util.Set<Jid> remoteJids = Collections.newSetFromMap(new ConcurrentHashMap<Jid, Boolean>());

    /** The hub side that receives what this plugin receives; set while the plugin is registered in a hub. */
    public final AtomicReference<HubPluginListener> hubListener = new AtomicReference<>();

    /** The platform side that delivers envelopes; null once released. */
    @Nullable
    public CommunicationPluginInbound inbound;

    public CommunicationPlugin(
            @Nonnull TransportMethod transportMethod,
            boolean proxied,
            @Nullable Jid jid,
            @Nonnull String label,
            @Nonnull CommunicationPluginInbound inbound) {

        this.inbound = inbound;
        // The inbound side gets its outbound before label and the other fields are assigned.
        inbound.setOutbound(new CommunicationPluginOutbound() {
            @Override
            public void onEnvelopeReceived(
                    @Nonnull Jid jid,
                    @Nonnull final PbComm.Envelope envelope,
                    @Nullable final ChannelName channelName) {

                // A jid that delivers a message is kept in remoteJids, as onJidAdded also puts
                // jids in.
                remoteJids.add(jid);

                // The check skips building the string, which includes the whole envelope, unless
                // logging is verbose.
                if (logLevel.isVerbose()) {
                    logger.fine("from: " + jid + " through: " + CommunicationPlugin.this.getClass().getName() + "\n" + envelope);
                }

                HubPluginListener listener = hubListener.get();
                if (listener != null) {
                    listener.onEnvelopeReceived(CommunicationPlugin.this, jid, envelope, channelName);
                }
            }

            @Override
            public void onJidAdded(@Nonnull Jid jid) {
                remoteJids.add(jid);
            }
        });

        this.label = label;
        this.transportMethod = transportMethod;
        this.proxied = proxied;
        this.jid = jid;
    }

    public abstract boolean canHandle(@Nonnull Jid jid);

    /**
     * Returns false once released or when no inbound is held.
     */
    public boolean isAvailable() {
        CommunicationPluginInbound value = inbound;
        return value != null ? value.isReady() : false;
    }

    public boolean isAvailableFor(@Nonnull Jid jid) {
        return isAvailable() && canHandle(jid);
    }

    /**
     * Hands the envelope to the platform side. An item that need not be forced is dropped while
     * the plugin is not available.
     */
    public void sendEnvelope(@Nonnull Jid jid, boolean forceToSend, @Nonnull PbComm.Envelope envelope, @Nonnull ChannelName channelName) {
        CommunicationPluginInbound value = inbound;
        if (value != null && (forceToSend || value.isReady())) {
            value.sendEnvelope(jid, envelope, channelName);
        } else {
            logger.warning("Dropping " + PBDebug.toDebugString(envelope) + " to " + jid + ", " + this + " is not available");
        }
    }

    /**
     * Listeners are released first, then remoteJids is emptied and inbound dropped, so
     * isAvailable() turns false.
     */
    @Override
    public void release() {
        hubListener.set(null);

        remoteJids.clear();

        inbound = null;
    }

    @Override
    public String toString() {
        return "CommunicationPlugin{" +
                "transportMethod=" + transportMethod +
                ", proxied=" + proxied +
                ", jid='" + jid + '\'' +
                ", label='" + label + '\'' +
                ", isAvailable=" + isAvailable() +
                '}';
    }
}
