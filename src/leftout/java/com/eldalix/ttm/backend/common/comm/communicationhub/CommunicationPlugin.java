package com.eldalix.ttm.backend.common.comm.communicationhub;

import callbacks.MessageReceivedCallback;

import com.eldalix.ttm.backend.common.comm.core.utils.Jid;
import com.eldalix.ttm.backend.common.comm.messages.ChannelName;
import com.eldalix.ttm.backend.common.comm.messages.TransportMethod;
import com.eldalix.ttm.backend.common.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.common.core.logging.LogLevel;
import com.eldalix.ttm.backend.common.core.logging.TMLog;
import com.eldalix.ttm.backend.common.core.utils.OptionalValue;
import com.eldalix.ttm.backend.common.core.utils.listeners.CurrentThreadListener;
import com.eldalix.ttm.backend.common.core.utils.listeners.SafeListener;

import j$.util.concurrent.ConcurrentHashMap;

import java.util.Collections;
import java.util.Set;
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
    public final boolean multicast;

    @Nullable
    public final Jid remoteJid;

    @Nonnull
    public final String label;

    /**
     * Backed by a ConcurrentHashMap, so outbound callbacks and release() can change it from
     * different threads without extra locking.
     */
    public final java.util.Set<Jid> remoteJids = Collections.newSetFromMap(new ConcurrentHashMap<Jid, Boolean>());

    public final CurrentThreadListener<CommuncationPluginListener> listeners = new CurrentThreadListener<CommuncationPluginListener>();

    @Nonnull
    public OptionalValue<CommunicationPluginInbound> inbound;

    public CommunicationPlugin(
            @Nonnull TransportMethod transportMethod,
            boolean multicast,
            @Nullable Jid remoteJid,
            @Nonnull String label,
            @Nonnull CommunicationPluginInbound inbound) {

        this.inbound = new OptionalValue<CommunicationPluginInbound>(inbound);
        // The inbound side gets its outbound before label and the other fields are assigned.
        this.inbound.orPanic().setOutbound(new CommunicationPluginOutbound() {
            @Override
            public void onMessageReceived(
                    @Nonnull Jid jid,
                    @Nonnull final PbComm.Envelope envelope,
                    @Nullable final ChannelName channelName) {

                // A jid that delivers a message is dropped from remoteJids; only onJidAdded puts
                // jids in.
                remoteJids.remove(jid);

                // The check skips building the string, which includes the whole envelope, unless
                // logging is verbose.
                if (logLevel.isVerbose()) {
                    logger.fine("from: " + jid + " through: " + CommunicationPlugin.this.getClass().getName() + "\n" + envelope);
                }

                listeners.fire(new MessageReceivedCallback(this, jid, envelope, channelName), false);
            }

            @Override
            public void onJidAdded(@Nonnull Jid jid) {
                remoteJids.add(jid);
            }
        });

        this.label = label;
        this.transportMethod = transportMethod;
        this.multicast = multicast;
        this.remoteJid = remoteJid;
    }

    public abstract boolean acceptsJid(@Nonnull Jid jid);

    /**
     * Returns false once released or when no inbound is held.
     */
    public boolean isAvailable() {
        CommunicationPluginInbound value = inbound.value;
        return value != null ? value.isAvailable() : false;
    }

    public void removeListener(CommuncationPluginListener listener) {
        SafeListener listenerSlot = listeners;
        // While listeners are being dispatched, the pending listener is cleared instead
        if (listenerSlot.dispatching) {
            listenerSlot.pendingListener = null;
        } else {
            listenerSlot.listener = null;
        }
    }

    /**
     * Listeners are released first, then remoteJids is emptied and inbound dropped, so
     * isAvailable() turns false.
     */
    @Override
    public void release() {
        listeners.release();

        remoteJids.clear();

        // The shared EMPTY holds no value, so the unchecked cast never exposes a wrong type.
        inbound = (OptionalValue<CommunicationPluginInbound>) OptionalValue.EMPTY;
    }

    @Override
    public String toString() {
        return "CommunicationPlugin{" +
                "transportMethod=" + transportMethod +
                ", isMulticast=" + multicast +
                ", remoteJid='" + remoteJid + '\'' +
                ", label='" + label + '\'' +
                ", isAvailable=" + isAvailable() +
                '}';
    }
}
