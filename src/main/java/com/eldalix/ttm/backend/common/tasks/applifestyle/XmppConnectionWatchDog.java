/*
 * Keeps a connection up once it has succeeded: XmppConnection enables the watchdog from its
 * connect callback and disables it in disconnect. A repeated task connects whenever the state is
 * DISCONNECTED. The state listener sets that task's delay after each drop, 500 ms or resetDelay
 * while errors persist, and clears the error mark on reconnect. Network and focus listener objects
 * are built around this watchdog, and release removes every registration the constructor made.
 */
package com.eldalix.ttm.backend.common.tasks.applifestyle;

import handlers.WatchDogFocusListener;

import callbacks.WatchDogNetworkListener;

import com.eldalix.ttm.backend.common.CommonPlatformClasses;
import com.eldalix.ttm.backend.common.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.common.core.logging.LogLevel;
import com.eldalix.ttm.backend.common.core.logging.TMLog;
import com.eldalix.ttm.backend.common.core.network.status.AbstractNetworkStatusMonitor;
import com.eldalix.ttm.backend.common.core.utils.DebugStateReporter;
import com.eldalix.ttm.backend.common.core.utils.listeners.MulticastListener;
import com.eldalix.ttm.backend.common.tasks.applifestyle.XmppConnection.XmppConnectionError;
import com.eldalix.ttm.backend.common.tasks.applifestyle.XmppConnection.XmppConnectionState;
import com.eldalix.ttm.backend.common.utils.RepeatedFutureTask;

import java.util.logging.Logger;

import javax.annotation.Nonnull;

/**
 * This class tries to reconnect with xmpp connection after every accidental disconnect which is not explicitly called.
 * Also tries to reconnect if any error has occurred.
 * Does NOT try to reconnect when connect fails (could cause endless loop).
 */
public class XmppConnectionWatchDog implements ManualRelease, DebugStateReporter {

    /**
     * False until the first successful connect; while false, state changes lead to no reconnect.
     */
    public boolean enabled = false;
    /**
     * Set by any connection error and cleared only by a change to CONNECTED while enabled; makes
     * reconnect choose resetDelay.
     */
    public boolean inError = false;
    /**
     * Grants one 500 ms retry after each successful connection; the first drop uses it up.
     */
    public boolean _fastReconnect = true;
    public final MulticastListener<XmppAutoReconnectListener> reconnectListeners = new MulticastListener<>();
    public XmppConnection xmppConnection;

    public static final LogLevel logLevel = LogLevel.info;
    public static final Logger logger = TMLog.getLogger(XmppConnectionWatchDog.class, logLevel.level);

    public void setEnabled(boolean enabled) {
        if(logLevel.isVerbose()) {
            logger.fine("Connection watchdog _enabled: " + enabled);
        }
        // Enabling runs the task at once, but it connects only when DISCONNECTED; setState stores
        // CONNECTED before the connect callback enables the watchdog, so after a successful
        // connect that run does nothing.
        if(!this.enabled && enabled) {
            reconnectTask.runNow();
        }
        if(this.enabled && !enabled) {
            reconnectTask.cancel();
        }
        this.enabled = enabled;
    }

    public final RepeatedFutureTask reconnectTask;
    public final AbstractNetworkStatusMonitor networkMonitor = CommonPlatformClasses.getInstance().networkStatusMonitor;
    public final AppFocus.FocusStateListener focusListener = new WatchDogFocusListener(this);
    private final WatchDogNetworkListener networkListener;

    public XmppConnectionWatchDog(XmppConnection xmppConnection) {
        // Random delay from 10000 to 25000 ms, fixed for this instance, e.g. Math.random() 0.4
        // gives 6000 + 10000 = 16000 ms.
        final long reconnectTimeout = Math.round(Math.random() * 15000) + 10000;
        if (logLevel.isVerbose()) {
            logger.fine("Reconnect timeout for this launch " + reconnectTimeout / 1000);
        }
        // Starts a new connection attempt while the connection is down
        reconnectTask = new RepeatedFutureTask(() -> {
            if (xmppConnection.state == XmppConnectionState.DISCONNECTED) {
                xmppConnection.connect(null);
            }
        }, reconnectTimeout, "reconnectTask");
        this.xmppConnection = xmppConnection;

        networkListener = new WatchDogNetworkListener(this, xmppConnection);
        networkMonitor.listeners.addListener(networkListener);
        xmppConnection.stateListeners.addListener(stateListener);
        AppFocus.getInstance().addFocusStateListener(focusListener);
    }


    public final XmppConnectionStateListener stateListener = new XmppConnectionStateListener() {
        @Override public void onConnectionStateChanged(@Nonnull XmppConnectionState oldState, @Nonnull XmppConnectionState newState) {
            if(logLevel.isVerbose()) {
                logger.fine("AutoReconnect - state changed to " + newState + ", from: " + oldState);
            }

            if(enabled) {
                if (newState == XmppConnectionState.DISCONNECTED) {
                    if(logLevel.isVerbose()) {
                        logger.fine("Accidentally disconnected");
                    }
                    reconnectListeners.dispatch(XmppAutoReconnectListener::onConnectionLost);
                    // Any error for this drop was dispatched first, so inError is already set when
                    // reconnect runs.
                    reconnect(false);
                } else if (newState == XmppConnectionState.CONNECTED) {
                    inError = false;
                    _fastReconnect = true;
                    if(logLevel.isVerbose()) {
                        logger.fine("Automatically connected");
                    }
                    reconnectListeners.dispatch(XmppAutoReconnectListener::onConnectionRestored);
                }
            }
        }

        @Override public void onConnectionError(XmppConnectionError error) {
            if(logLevel.isVerbose()) {
                logger.fine("AutoReconnect - error " + error);
            }
            inError = true;
        }
    };

    public final void reconnectFast() {
        logger.info("Reconnect - fast");
        reconnectTask.setDelay(500);
    }

    /**
     * A network change or the first drop since the last success gets 500 ms; later drops get
     * resetDelay while inError, else 500 ms. E.g. a timeout after a failed retry has
     * _fastReconnect false and inError true, so slow. Does nothing while disabled.
     */
    public void reconnect(boolean networkBecameAvailable) {
        if(enabled) {
            if(networkBecameAvailable) {
                reconnectFast();
            } else if(_fastReconnect) {
                reconnectFast();
                _fastReconnect = false;
            } else if(inError) { //If remains disconnected, increase timeout.
                logger.info("Reconnect - slow");
                reconnectTask.resetDelay();
            } else {
                reconnectFast();
            }
        }
    }

    @Override
    public void release() {
        // Undoes each constructor registration, then releases the listener set and the task.
        AppFocus.getInstance().removeFocusStateListener(focusListener);
        networkMonitor.listeners.removeListener(networkListener);
        xmppConnection.stateListeners.removeListener(stateListener);
        reconnectListeners.release();
        reconnectTask.release();
    }

    public interface XmppAutoReconnectListener {
        void onConnectionLost();
        void onConnectionRestored();
        void tryToReconnect();
    }
}
