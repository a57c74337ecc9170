/*
 * Wraps a platform XMPP socket in a three-state connection and passes its changes out to listener
 * sets. connect stores a wrapped callback in pendingCallback, arms a 60-second timeout, moves to
 * CONNECTING and hands the credentials to the platform. The platform reports internal errors back
 * through the outbound object set in the constructor. State changes go through setState, which
 * dispatches only on a real change, so the timeout canceller, the pending callback and the
 * watchdog all see the same sequence. On internal errors and timeouts the error is dispatched
 * before the change to DISCONNECTED.
 */
package com.eldalix.ttm.backend.common.tasks.applifestyle;

import com.google.common.base.Preconditions;
import com.google.j2objc.annotations.ObjectiveCName;
import com.eldalix.ttm.backend.common.CommonPlatformClasses;
import com.eldalix.ttm.backend.common.comm.core.utils.Jid;
import com.eldalix.ttm.backend.common.core.logging.LogLevel;
import com.eldalix.ttm.backend.common.core.logging.TMLog;
import com.eldalix.ttm.backend.common.core.utils.DebugStateReporter;
import com.eldalix.ttm.backend.common.core.utils.listeners.MulticastListener;
import com.eldalix.ttm.backend.common.utils.AppLog;
import com.eldalix.ttm.backend.common.utils.DelayedTask;

import java.util.Objects;
import java.util.Optional;
import java.util.logging.Logger;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class XmppConnection implements DebugStateReporter {
    /**
     * Change this through setState so listeners hear of it; assigning it directly skips every
     * dispatch.
     */
    public XmppConnectionState state = XmppConnectionState.DISCONNECTED;

    public static final LogLevel logLevel = LogLevel.info;
    public static final Logger logger = TMLog.getLogger(XmppConnection.class, logLevel.level);
    public static final AppLog appLog = new AppLog(logLevel, "Xmpp");

    /**
     * State listeners should be called only if connection state was really changed!
     * <p>
     *  Called when: connection error, state changed (connecting, connected, disconnected)..
     */
    public final MulticastListener<XmppConnectionStateListener> stateListeners = new MulticastListener<>();
    /**
     * State listeners should be called only if connection state was really changed!
     * <p>
     *  Called only when connection is successful (connection state CONNECTED).
     */
    public final MulticastListener<XmppConnectionSuccessListener> connectListeners = new MulticastListener<>();
    public final MulticastListener<XmppConnectionDisconnectListener> disconnectListeners = new MulticastListener<>();
    public final XmppConnectionPlatformInbound platformInbound;
    public final XmppConnectionWatchDog watchDog;

    /**
     * Armed by connect for 60000 ms and cancelled by the constructor's first state listener on
     * CONNECTED, DISCONNECTED or any connection error.
     */
    public final DelayedTask connectTimeoutTask = new DelayedTask("xmppConnectTimeout");
    public final DelayedTask keepAliveTask = new DelayedTask("xmppKeepAlive");

    public String server;
    public int port;
    public Jid jid;
    public String password;

    public long connectionStartTime = 0;
    /**
     * Holds the wrapped callback of the latest connect, which stateListener forwards to; it is
     * replaced on the next connect, so errors after a successful connect still reach that
     * connect's callback.
     */
    public Optional<XmppConnectCallback> pendingCallback = Optional.empty();

    public XmppConnection() {
        watchDog = new XmppConnectionWatchDog(this);
        platformInbound = CommonPlatformClasses.getInstance().xmppConnectionPlatform;
        // Platform failures arrive here: the error goes to state listeners first, so the watchdog
        // has set inError before it sees DISCONNECTED and can choose the slow reconnect delay.
        platformInbound.setOutbound(new XmppConnectionPlatformOutbound() {
            @Override
            public void onInternalError(XmppConnectionError error, String description) {
                logger.severe("Internal connection error: " + error + ", description: " + description);
                appLog.logInfo("Xmpp", "Internal connection error: " + error + ", description: " + description);
                stateListeners.dispatch(listener -> listener.onConnectionError(error));
                setState(XmppConnectionState.DISCONNECTED);
            }
        });
        // Stops the connect timeout once an attempt ends either way, so it cannot fire into a
        // later state.
        stateListeners.addListener(new XmppConnectionStateListener() {
            @Override public void onConnectionStateChanged(@Nonnull XmppConnectionState oldState, @Nonnull XmppConnectionState newState) {
                if (newState == XmppConnectionState.CONNECTED || newState == XmppConnectionState.DISCONNECTED) {
                    connectTimeoutTask.cancel();
                }
            }

            @Override public void onConnectionError(XmppConnectionError error) {
                connectTimeoutTask.cancel();
                appLog.logInfo("Xmpp", "connectionError, " + " XmppConnectionError: " + error);
            }
        });
        stateListeners.addListener(stateListener);
    }

    public void connect(@Nullable XmppConnectCallback callback) {
        // Only a disconnected connection may connect; calling while CONNECTING or CONNECTED throws
        // IllegalStateException.
        Preconditions.checkState(state == XmppConnectionState.DISCONNECTED);

        connectionStartTime = System.currentTimeMillis();
        XmppConnectCallback finalCallback = callback;
        // Wraps the caller's callback, which may be null, so a successful connect always enables
        // the watchdog; from then on unplanned disconnects lead to reconnects, while a first
        // connect that fails does not.
        callback = new XmppConnectCallback() {
            @Override
            public void onConnected() {
                watchDog.setEnabled(true);
                if (finalCallback != null) {
                    finalCallback.onConnected();
                }
            }

            @Override
            public void onError(XmppConnectionError error) {
                if(finalCallback != null) {
                    finalCallback.onError(error);
                }
            }
        };
        logger.info("Connect to xmpp server " + server + ":" + port + " as " + jid);
        if(!Objects.requireNonNull(state).equals(XmppConnectionState.CONNECTING)) {
            if(Objects.requireNonNull(state).equals(XmppConnectionState.CONNECTED)) {
                logger.warning("XMPP in isOnline state - disconnecting before connecting");
                disconnect();
            }
            logger.info("Starting connection timeout task");
            // Gives up the connection attempt when it does not finish in time
            connectTimeoutTask.schedule(60000, () -> {
                // As in onInternalError, the error goes out before the state change, then the
                // platform socket is closed.
                stateListeners.dispatch(listener -> listener.onConnectionError(XmppConnectionError.TIMEOUT));
                platformInbound.disconnect();
                setState(XmppConnectionState.DISCONNECTED);
            });
            // pendingCallback is set after the change to CONNECTING, so the new callback first
            // hears of the later change to CONNECTED.
            setState(XmppConnectionState.CONNECTING);
            pendingCallback = Optional.of(callback);
            platformInbound.connect(server, port, jid, password);
        } else {
            Preconditions.checkState(false);
        }
    }

    public void disconnect() {
        logger.info("Called disconnect, disable watchdog");
        // The watchdog is disabled before the state change so its listener ignores this
        // DISCONNECTED instead of scheduling a reconnect.
        watchDog.setEnabled(false);
        platformInbound.disconnect();
        setState(XmppConnectionState.DISCONNECTED);
    }

    public boolean isConnected() {
        return state == XmppConnectionState.CONNECTED;
    }

    public interface XmppConnectCallback {
        void onError(XmppConnectionError error);
        void onConnected();
    }

    /**
     * Forwards onConnected on each change to CONNECTED and onError on each connection error to the
     * latest connect's callback; CONNECTING and DISCONNECTED changes are not forwarded.
     */
    public XmppConnectionStateListener stateListener = new XmppConnectionStateListener() {
        @Override public void onConnectionStateChanged(@Nonnull XmppConnectionState oldState, @Nonnull XmppConnectionState newState) {
            pendingCallback.ifPresent(it -> {
                if (newState == XmppConnectionState.CONNECTED) {
                    it.onConnected();
                }
            });
        }

        @Override public void onConnectionError(XmppConnectionError error) {
            pendingCallback.ifPresent(it -> it.onError(error));
        }
    };

    public enum XmppConnectionError {
        INIT_ERROR, AUTH_ERROR, TIMEOUT, DISCONNECT_BY_SERVER
    }

    public enum XmppConnectionState {
        DISCONNECTED, CONNECTING, CONNECTED
    }

    public interface XmppConnectionPlatformOutbound {
        @ObjectiveCName("onInternalError:description:")
        void onInternalError(XmppConnectionError error, String description);
    }


    /**
     * Stores the new state before dispatching, so listeners reading state see the new value; state
     * listeners run before disconnect or connect listeners. Setting the same state again, e.g.
     * disconnect() while DISCONNECTED, only logs a severe message and notifies nobody.
     */
    public final void setState(XmppConnectionState state) {
        final XmppConnectionState oldState = this.state;
        this.state = state;
        logger.info("New XMPP Connection state: " + state);

        if(oldState != state) {
            appLog.logInfo("Xmpp", "Connection state changed to " + state.name());
            stateListeners.dispatch(listener -> listener.onConnectionStateChanged(oldState, state));
            if (state == XmppConnectionState.DISCONNECTED) {
                if(logLevel.isVerbose()) {
                    logger.fine("Calling disconnected, was before: " + oldState);
                }
                disconnectListeners.dispatch(XmppConnectionDisconnectListener::onDisconnect);
            }
            if (state == XmppConnectionState.CONNECTED) {
                if(logLevel.isVerbose()) {
                    logger.fine("Calling connected, was before: " + oldState);
                }
                connectListeners.dispatch(XmppConnectionSuccessListener::onConnectionSuccess);
            }
        } else {
            logger.severe("Connection state change called, but connection not changed! " + state);
        }
    }
}
