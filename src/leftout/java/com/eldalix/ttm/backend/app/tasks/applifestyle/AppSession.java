/*
 * Owns the XMPP client and drives the app's initial connection: connect or startInitialConnection
 * checks the stored Parse session and passes the result to a LogInWithOtpCallback. Outcomes come
 * back through notifyConnectionError or SessionConnectCallback. Both clear
 * initialConnectionInProgress and notify connectionStartListeners and startCallback. The
 * constructor installs handlers into several single-slot SafeListeners, into the XMPP connection's
 * listener lists and into its watchdog. release detaches this session's own handlers from those
 * slots again, releases every owned listener list and clears the singleton, so the next
 * getInstance builds fresh wiring.
 */
package com.eldalix.ttm.backend.app.tasks.applifestyle;

import callbacks.AppSessionEvents;
import callbacks.AutoReconnectReason;
import callbacks.LogInWithOtpCallback;

import com.google.common.base.Preconditions;
import com.google.common.eventbus.Subscribe;
import com.google.j2objc.annotations.ObjectiveCName;
import com.eldalix.ttm.backend.app.TTMonitorApp;
import com.eldalix.ttm.backend.app.configuration.PlatformClasses;
import com.eldalix.ttm.backend.app.tasks.stations.StationStateManager;
import com.eldalix.ttm.backend.app.tasks.stations.parentstation.ParentStation;
import com.eldalix.ttm.backend.app.tasks.xmpp.Roster;
import com.eldalix.ttm.backend.app.tasks.xmpp.XmppLoginManager;
import com.eldalix.ttm.backend.comm.MonitorComm;
import com.eldalix.ttm.backend.comm.messages.Messages;
import com.eldalix.ttm.backend.core.files.FileManager;
import com.eldalix.ttm.backend.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.core.logging.LogLevel;
import com.eldalix.ttm.backend.core.logging.TMLog;
import com.eldalix.ttm.backend.core.network.parseapi.ParseApiRequest;
import com.eldalix.ttm.backend.core.network.parseapi.ParseCurrentUser;
import com.eldalix.ttm.backend.core.network.status.AbstractNetworkStatusMonitor;
import com.eldalix.ttm.backend.core.system.BackgroundWillSuspendNotifier;
import com.eldalix.ttm.backend.core.utils.listeners.MainThreadListener;
import com.eldalix.ttm.backend.core.utils.listeners.MulticastListener;
import com.eldalix.ttm.backend.core.utils.listeners.SafeListener;

import java.util.logging.Logger;

import javax.annotation.Nonnull;

import sessioncheck.SessionCheckHandler;

import sessionhandlers.ConnectSuccessListener;
import sessionhandlers.DisconnectListener;
import sessionhandlers.SessionInvalidationHandler;
import sessionhandlers.WillSuspendHandler;

import userrequests.CurrentUserResponseCallback;

/**
 * Holds the XMPP client and starts the initial connection once the Parse session is checked.
 */
public class AppSession implements ManualRelease {
    
    public static final LogLevel logLevel = LogLevel.info;
    public static final Logger logger = TMLog.getLogger(AppSession.class, logLevel.level);

    // Internals

    public ConnectionStartCallback startCallback;
    public final XmppClient xmppClient = new XmppClient();
    /**
     * Read from PlatformClasses once at construction; startInitialConnection starts it, and
     * disconnect stops it.
     */
    public final AbstractNetworkStatusMonitor networkStatusMonitor = PlatformClasses.getInstance().networkStatusMonitor;
    public final MulticastListener<ConnectionStateListener> connectionStateListeners = new MulticastListener<>();
    public final MainThreadListener<AppSessionListener> appSessionListeners = new MainThreadListener<>();
    public final MulticastListener<ConnectionStartCallback> connectionStartListeners = new MulticastListener<>();
    public final MainThreadListener<ServiceManagerListener> serviceManagerListeners = new MainThreadListener<>();

    public final BackgroundWillSuspendNotifier suspendNotifier = new BackgroundWillSuspendNotifier("appSession");

    public Boolean sessionAvailable = true;
    /**
     * Set true when startInitialConnection begins, and reset to false by notifyConnectionError,
     * SessionConnectCallback.onSuccess and disconnect.
     */
    public Boolean initialConnectionInProgress = false;

    /**
     * xmpp domain received during startInitialConnection()
     */
    public String xmppDomain = null;

    /**
     * Kept so release can detach exactly this handler from ParseCurrentUser's invalidation slot
     * and leave alone any handler installed there by someone else.
     */
    private final SessionInvalidationHandler sessionInvalidationHandler;
    /**
     * Kept for the same reason: release compares against it before clearing the watchdog's slot.
     */
    private final XmppConnectionWatchDog.XmppAutoReconnectListener watchDogReconnectListener;

    // Constructor

    /**
     * Use getInstance()
     */
    public AppSession() {
        MonitorComm.eventBus.b(this);
        WillSuspendHandler suspendHandler = new WillSuspendHandler(this);
        SafeListener suspendListener = suspendNotifier.listener;
        // A SafeListener holds one listener. While it is dispatching, the new handler goes into
        // pendingListener instead of replacing the one currently running. The invalidation and
        // watchdog slots below use the same pattern.
        if (suspendListener.dispatching) {
            suspendListener.pendingListener = suspendHandler;
        } else {
            suspendListener.listener = suspendHandler;
        }
        ParseCurrentUser currentUser = ParseCurrentUser.instance;
        SessionInvalidationHandler invalidationHandler = new SessionInvalidationHandler(this);
        sessionInvalidationHandler = invalidationHandler;
        SafeListener invalidationListener = currentUser.invalidationListener;
        if (invalidationListener.dispatching) {
            invalidationListener.pendingListener = invalidationHandler;
        } else {
            invalidationListener.listener = invalidationHandler;
        }
        // Shared singleton handlers are added to the connection's lists rather than per-session
        // objects.
        xmppClient.connection.connectSuccessListeners.add(ConnectSuccessListener.INSTANCE);
        xmppClient.connection.disconnectListeners.add(DisconnectListener.INSTANCE);
        XmppConnectionWatchDog watchDog = xmppClient.connection.watchDog;
        XmppConnectionWatchDog.XmppAutoReconnectListener reconnectListener = new XmppConnectionWatchDog.XmppAutoReconnectListener() {
            @Override
            public void onReconnectStarted() {
                // Connection loss is broadcast only when no parent station is active and the
                // parent station, if any, has no live server connection.
                if (!StationStateManager.getInstance().isParentStationActive()) {
                    ParentStation parentStation = StationStateManager.getInstance().parentStation;
                    boolean connected = parentStation != null && parentStation.serverConnection.isConnected();

                    if (!connected) {
                        connectionStateListeners.dispatch(AutoReconnectReason.CONNECTION_LOST);
                    }
                }
            }

            @Override
            public void onReconnectFinished() {
                if (logLevel.isVerbose()) {
                    logger.warning("Calling connectionRestored");
                }
                // Restoration is broadcast without the parent station checks that gate
                // CONNECTION_LOST.
                connectionStateListeners.dispatch(AutoReconnectReason.CONNECTION_RESTORED);
            }

            @Override
            public void onReconnectCancelled() {
                if (logLevel.isVerbose()) {
                    logger.fine("Connect from tryToReconnectToXmpp()");
                }
                // A fresh connect with a null callback is issued from any state except CONNECTING
                // or CONNECTED. This avoids starting a second connection on top of one in progress
                // or already established.
                if (xmppClient.connection.state != XmppConnection.XmppConnectionState.CONNECTING
                        && xmppClient.connection.state != XmppConnection.XmppConnectionState.CONNECTED) {
                    xmppClient.connection.connect(null);
                }
            }
        };
        watchDogReconnectListener = reconnectListener;
        SafeListener watchDogListener = watchDog.listener;
        if (watchDogListener.dispatching) {
            watchDogListener.pendingListener = reconnectListener;
        } else {
            watchDogListener.listener = reconnectListener;
        }
    }

    // Singleton

    public static volatile AppSession instance;

    @Nonnull
    public static AppSession getInstance() {
        // Same double-checked locking as AppFocus, but release sets instance back to null, so a
        // later call here constructs a new AppSession.
        if (instance == null) {
            synchronized (AppSession.class) {
                if (instance == null) {
                    instance = new AppSession();
                }
            }
        }
        return instance;
    }

    // ConnectionState

    public static void notifyConnectionError(AppSession appSession, ConnectionError connectionError) {
        // Clears the in-progress flag first, then notifies every start listener, and finally the
        // single startCallback if one is set.
        appSession.initialConnectionInProgress = false;
        appSession.connectionStartListeners.dispatch(listener -> listener.onConnectionError(connectionError));
        if (appSession.startCallback != null) {
            appSession.startCallback.onConnectionError(connectionError);
        }
    }

    // Session check

    public void connect() {
        boolean empty;
        synchronized (connectionStartListeners) {
            // Emptiness is read while holding connectionStartListeners' monitor, and the result
            // feeds the precondition below.
            empty = connectionStartListeners.listeners.isEmpty();
        }
        Preconditions.q(!empty, "ConnectionStartListener is not set!");
        startInitialConnection();
    }

    public final void startInitialConnection() {
        Preconditions.q(xmppClient.connection.state == XmppConnection.XmppConnectionState.DISCONNECTED,
                "Connection state is " + xmppClient.connection.state);
        Preconditions.q(!initialConnectionInProgress, "isInitialConnectionInProgress is " + initialConnectionInProgress);
        TTMonitorApp.getInstance().getComponents().remoteConfig.update(null);
        networkStatusMonitor.start();
        XmppLoginManager loginManager = XmppLoginManager.getInstance();
        initialConnectionInProgress = true;
        xmppClient.connection.watchDog.setEnabled(false);
        ParseCurrentUser currentUser = ParseCurrentUser.instance;
        LogInWithOtpCallback callback = new LogInWithOtpCallback(this, loginManager);
        // There are three cases. A token already verified this run goes straight to VALID_SESSION.
        // No token at all gives NO_SESSION. A stored but unverified token is checked with a GET to
        // /users/me. The first two call the callback synchronously, the third only when the
        // request answers.
        if (ParseCurrentUser.sessionVerified && currentUser.sessionToken != null) {
            callback.onResult(ParseCurrentUser.InitialSessionCheckResult.VALID_SESSION);
        } else if (currentUser.sessionToken == null) {
            callback.onResult(ParseCurrentUser.InitialSessionCheckResult.NO_SESSION);
        } else {
            // Verify the stored session token with the server
            SessionCheckHandler checkHandler = new SessionCheckHandler((ParseCurrentUser.InitialSessionCheckCallback) callback);
            ParseApiRequest request = new ParseApiRequest("/users/me", "GET", true);
            currentUser.apiClient.execute(request.build(), new CurrentUserResponseCallback(currentUser, checkHandler));
        }
    }

    public void disconnect() {
        // Clears the flag before disconnecting; unlike release, listeners, handlers and the
        // singleton stay in place, so connect can be called again.
        initialConnectionInProgress = false;
        xmppClient.connection.disconnect();
        networkStatusMonitor.stop();
    }

    // Bus messages

    @Subscribe
    public void handleDeviceUnpairedMessage(Messages.DeviceUnpairedMessage message) {
        // Guava @Subscribe handler: when a device-unpaired message arrives, the current Parse user
        // is logged out.
        ParseCurrentUser.instance.logOut();
    }

    // Getters

    @Nonnull
    public Roster getRoster() {
        // Goes through getInstance rather than this, so on an instance that was already released
        // it returns the roster of a newly created singleton.
        return getInstance().xmppClient.roster;
    }

    public XmppConnection.XmppConnectionState getConnectionState() {
        return xmppClient.connection.state;
    }

    // ManualRelease

    @Override
    public void release() {
        // Owned listener lists are released first, then this session's handlers are detached from
        // the shared slots, then the XMPP client and network monitor are released, and finally the
        // event-bus entry and singleton are cleared.
        connectionStateListeners.release();
        appSessionListeners.release();
        connectionStartListeners.release();
        serviceManagerListeners.release();
        suspendNotifier.release();
        detachListener(ParseCurrentUser.instance.invalidationListener, sessionInvalidationHandler);
        detachListener(xmppClient.connection.watchDog.listener, watchDogReconnectListener);
        startCallback = null;
        xmppClient.release();
        networkStatusMonitor.release();
        MonitorComm.eventBus.c(this);
        instance = null;
    }

    // Helpers

    private static void detachListener(SafeListener safeListener, Object owned) {
        // Only slots still holding the given handler are cleared. The active slot is left
        // untouched while it is dispatching, but a matching pendingListener is always cleared. For
        // example, if release runs during a dispatch with this handler pending, only
        // pendingListener becomes null.
        if (!safeListener.dispatching && safeListener.listener == owned) {
            safeListener.listener = null;
        }
        if (safeListener.pendingListener == owned) {
            safeListener.pendingListener = null;
        }
    }

    public boolean isConnected() {
        return xmppClient.connection.isConnected();
    }

    public final void clearSession(boolean shouldNotifyListeners) {
        // Resets the initial pairing flag in roster settings and records the clear time, even when
        // no connection is open.
        getRoster().settings.put("Roster.initialPairingDone", Boolean.FALSE);
        FileManager.getInstance().setDataClearedTime(System.currentTimeMillis());
        // Disconnects only when connected; callers can pass false to clear the session without
        // notifying app session listeners.
        if (xmppClient.connection.isConnected()) {
            xmppClient.connection.disconnect();
        }
        if (shouldNotifyListeners) {
            appSessionListeners.dispatch(AppSessionEvents.SESSION_CLEARED, false);
        }
    }

    // Listeners

    public interface ConnectionStateListener {

        void onConnecting();

        void onConnectionRestored();

        void onConnectionFailed();
    }

    public interface AppSessionListener {

        void onAppSessionStarted();

        void onAppSessionEnded();
    }

    /**
     * notifyConnectionError calls onConnectionError on every entry in connectionStartListeners and
     * on startCallback, while SessionConnectCallback.onSuccess calls onConnectionStarted on
     * startCallback.
     */
    public interface ConnectionStartCallback {

        void onConnectionStarted();

        @ObjectiveCName("onConnectionError:")
        void onConnectionError(ConnectionError error);
    }

    // Connection error

    public static class ConnectionError {

        /**
         * Shared error instance for Parse-side failures; it carries no XMPP error.
         */
        public static final ConnectionError PARSE_SERVER_FAILURE = new ConnectionError(ErrorType.PARSE_SERVER_FAILED, null);

        public ConnectionError(ErrorType type, XmppConnection.XmppConnectionError xmppConnectionError) {
        }

        public enum ErrorType {
            PARSE_SERVER_FAILED,
            XMPP_SERVER_FAILED
        }
    }
}
