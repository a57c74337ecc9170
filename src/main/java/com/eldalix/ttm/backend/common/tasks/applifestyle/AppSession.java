/*
 * AppSession is a lazily created singleton that drives the app's connection. connectInternal
 * checks the stored user session, asks XmppLoginManager for the XMPP server, creates an anonymous
 * account when there is no session token, and then configures and connects the XmppConnection held
 * by its XmppClient. Outcomes come back through the static onConnectionFailed or through
 * SessionConnectCallback. Each of those clears initialConnectionInProgress and notifies
 * connectionStartCallbacks and then the single connectionStartCallback field. The constructor
 * wires the watchdog's reconnect events to connectionStateListeners, while invalidateSession and
 * disconnect take the connection down.
 */
package com.eldalix.ttm.backend.common.tasks.applifestyle;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;
import com.google.common.eventbus.Subscribe;
import com.google.j2objc.annotations.ObjectiveCName;
import com.eldalix.android.ttmonitor.activity.DispatchingCallback;
import com.eldalix.ttm.backend.common.CommonPlatformClasses;
import com.eldalix.ttm.backend.common.app.CommonApp;
import com.eldalix.ttm.backend.common.comm.MonitorComm;
import com.eldalix.ttm.backend.common.comm.core.utils.Jid;
import com.eldalix.ttm.backend.common.comm.messages.CommonMessages;
import com.eldalix.ttm.backend.common.core.files.FileManager;
import com.eldalix.ttm.backend.common.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.common.core.logging.CrashlyticsLogger;
import com.eldalix.ttm.backend.common.core.logging.LogLevel;
import com.eldalix.ttm.backend.common.core.logging.TMLog;
import com.eldalix.ttm.backend.common.core.network.http.HttpRequest;
import com.eldalix.ttm.backend.common.core.network.parseapi.ParseApiRequest;
import com.eldalix.ttm.backend.common.core.network.parseapi.ParseCloud;
import com.eldalix.ttm.backend.common.core.network.parseapi.ParseCurrentUser;
import com.eldalix.ttm.backend.common.core.network.parseapi.ParseException;
import com.eldalix.ttm.backend.common.core.network.parseapi.ParseUserRequestCallback;
import com.eldalix.ttm.backend.common.core.network.status.AbstractNetworkStatusMonitor;
import com.eldalix.ttm.backend.common.core.network.status.NetworkStatus;
import com.eldalix.ttm.backend.common.core.system.BackgroundWillSuspendNotifier;
import com.eldalix.ttm.backend.common.core.utils.StringUtils;
import com.eldalix.ttm.backend.common.core.utils.listeners.MainThreadListener;
import com.eldalix.ttm.backend.common.core.utils.listeners.MulticastListener;
import com.eldalix.ttm.backend.common.helpers.RemoteConfig;
import com.eldalix.ttm.backend.common.tasks.cloudaccount.CloudAccount;
import com.eldalix.ttm.backend.common.tasks.cloudaccount.CloudAccountCallback;
import com.eldalix.ttm.backend.common.tasks.cloudaccount.CloudAccountLogInCallback;
import com.eldalix.ttm.backend.common.tasks.cloudaccount.CloudAccountLogInError;
import com.eldalix.ttm.backend.common.tasks.cloudaccount.CloudAccountListener;
import com.eldalix.ttm.backend.common.tasks.cloudsettings.CloudSettings;
import com.eldalix.ttm.backend.common.tasks.xmpp.XmppConnectionType;
import com.eldalix.ttm.backend.common.tasks.xmpp.XmppLoginManager;
import com.eldalix.ttm.backend.monitors.tasks.stations.StationStateManager;
import com.eldalix.ttm.backend.monitors.tasks.stations.parentstation.ParentStation;

import java.util.logging.Logger;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class AppSession implements ManualRelease {

    // region  Constants
    public static final LogLevel logLevel = LogLevel.DEFAULT;
    public static final Logger logger = TMLog.getLogger(AppSession.class, logLevel.level);
    // endregion

    public static class ConnectionError {
        public enum ErrorType {
            PARSE_SERVER_FAILED,
            XMPP_SERVER_FAILED
        };

        /**
         * Shared instance passed when fetching server information or creating the anonymous
         * account fails. SessionConnectCallback builds a new ConnectionError for each XMPP error,
         * so an identity check against UNKNOWN matches only the first two cases.
         */
        public static final ConnectionError UNKNOWN = new ConnectionError();
    }

    public interface ConnectionStartCallback {
        @ObjectiveCName("onConnectionError")
        void onConnectionError(ConnectionError connectionError);
        /**
         * By default onConnected forwards to onConnectionStarted, so an implementer can override
         * either name and still be told of success.
         */
        default void onConnected() { onConnectionStarted(); }
        // Second names the Android screens implement.
        default void onConnectionStarted() {}
        default void onConnectionStarting() {}
    }

    /**
     * Each older name forwards to the newer ones by default: onConnectionStarted goes to
     * onConnecting, onConnectionLost to onDisconnected, and onConnectionRestored to onConnected
     * and then onConnectionReady. Overriding the older name replaces that forwarding.
     */
    public interface ConnectionStateListener {
        default void onConnectionStarted() { onConnecting(); }
        default void onConnectionLost() { onDisconnected(); }
        default void onConnectionRestored() { onConnected(); onConnectionReady(); }
        // Second names the Android screens implement.
        default void onConnecting() {}
        default void onDisconnected() {}
        default void onConnected() {}
        default void onConnectionReady() {}
        default void onConnectionFailed() {}
        /** The parent station gave up reconnecting after its offline mode: as a failed connect. */
        default void onForceDisconnect() { onConnectionFailed(); }
    }

    public interface AppSessionListener {
        void onSessionInvalidated();
        void onSessionStarted();
    }

    // region Members
    public final AbstractNetworkStatusMonitor networkStatusMonitor;
    /**
     * Optional single callback, told after every entry in connectionStartCallbacks on both success
     * and failure; it may be null.
     */
    public ConnectionStartCallback connectionStartCallback;
    public Boolean firstConnection = true;
    /**
     * Set by connectInternal and cleared by onConnectionFailed, SessionConnectCallback.onConnected
     * and disconnect. While it is true, a second connectInternal throws IllegalStateException.
     */
    public Boolean initialConnectionInProgress = false;
    /**
     * Filled from the first XMPP server answer only; later answers leave a non-null value in
     * place.
     */
    public String sessionToken = null;
    public final XmppClient xmppClient;
    public final CloudSettings cloudSettings;
    // endregion

    // region Listeners
    public final MulticastListener<ConnectionStateListener> connectionStateListeners = new MulticastListener<>();
    public final MainThreadListener<AppSessionListener> appSessionListeners = new MainThreadListener<>();
    /**
     * connectWithoutCallback refuses to start while this set is empty.
     */
    public final MulticastListener<ConnectionStartCallback> connectionStartCallbacks = new MulticastListener<>();
    // endregion

    // region Service manager
    public final MainThreadListener<ServiceManagerListener> serviceManagerListeners = new MainThreadListener<>();
    // endregion

    // region Singleton
    public static volatile AppSession instance = null;

    @Nonnull
    public static AppSession getInstance() {
        // The volatile field lets this unlocked first check see a fully built session. The second
        // check under the class lock stops two racing threads from each constructing one.
        if (instance == null) {
            synchronized (AppSession.class) {
                if (instance == null) {
                    instance = new AppSession();
                }
            }
        }
        return instance;
    }
    // endregion

    public AppSession() {
        // The client, and with it the XmppConnection whose listener sets are used below, must
        // exist before any listener is attached.
        xmppClient = new XmppClient();
        networkStatusMonitor = CommonPlatformClasses.getInstance().networkStatusMonitor;
        BackgroundWillSuspendNotifier app = new BackgroundWillSuspendNotifier("appSession");

        // Registering on the shared event bus is what routes DeviceUnpairedMessage posts to
        // handleDeviceUnpairedMessage.
        MonitorComm.eventBus.register(this);

        // The app is about to be suspended in the background: the connection goes down first.
        app.listeners.setListener(new BackgroundSuspendListener(this));
        // A session the server ended (logged out) ends this app session too.
        ParseCurrentUser.instance.invalidationListeners.addListener(new UserSessionListener(this));

        XmppConnection xc = this.xmppClient.xmppConnection;
        xc.connectListeners.addListener(new XmppConnectListener());
        xc.disconnectListeners.addListener(new XmppDisconnectCallback());

        // The watchdog's reconnect events are translated into connectionStateListeners dispatches
        // and reconnect attempts.
        xc.watchDog.reconnectListeners.addListener(new XmppConnectionWatchDog.XmppAutoReconnectListener() {
            @Override
            public void tryToReconnect() {
                if (logLevel.isVerbose()) {
                    logger.fine("Connect from tryToReconnectToXmpp()");
                }

                // A reconnect starts only when the connection is neither CONNECTING nor CONNECTED,
                // so an attempt already in flight or a live link is left alone. connect(null)
                // hands over no callback, so SessionConnectCallback is not involved and
                // initialConnectionInProgress stays unchanged.
                if (!(xmppClient.xmppConnection.state == XmppConnection.XmppConnectionState.CONNECTING)) {
                    if (!(xmppClient.xmppConnection.state == XmppConnection.XmppConnectionState.CONNECTED)) {
                        xmppClient.xmppConnection.connect(null);
                    }
                }
            }

            @Override
            public void onConnectionRestored() {
                if (logLevel.isVerbose()) {
                    logger.warning("Calling connectionRestored");
                }

                connectionStateListeners.dispatch(AppSession.ConnectionStateListener::onConnectionRestored);
            }

            @Override
            public void onConnectionLost() {

                // Loss is reported only when this device is not monitoring and the parent station
                // is not connected either. For example, a parent station whose connection is up
                // suppresses the onConnectionLost dispatch.
                if (!StationStateManager.getInstance().isMonitoring()) {

                    // Lost connection to XMPP
                    ParentStation parentStation = StationStateManager.getInstance().parentStation;
                    // With no parent station, the device counts as not connected, so the loss is
                    // reported.
                    boolean connected = parentStation != null ? parentStation.connection.isConnected() : false;
                    if (!connected) {
                        connectionStateListeners.dispatch(AppSession.ConnectionStateListener::onConnectionLost);
                    }
                }
            }
        });
        // CloudSettings receives this session last, once every listener above is attached.
        cloudSettings = new CloudSettings(this);
    }

    @Nonnull
    public XmppClient getXmppClient() {
        return xmppClient;
    }

    public boolean isConnected() {
        return xmppClient.xmppConnection.isConnected();
    }

    /*
     * Invalidates the session and disconnects.
     * When 'tokenInvalid' is set, app session listeners are notified.
     */
    public void invalidateSession(boolean tokenInvalid) {
        // The roster is deactivated and the invalidation time recorded before disconnecting, and
        // the disconnect happens only if the connection is currently up.
        xmppClient.roster.setActive(false);

        FileManager fm = FileManager.getInstance();
        // Wall-clock milliseconds since the epoch.
        fm.setSessionInvalidatedTime(System.currentTimeMillis());

        if (xmppClient.xmppConnection.isConnected()) {
            logger.severe("Session invalidated, disconnect.");
            xmppClient.xmppConnection.disconnect();
        }

        // With tokenInvalid false the connection still drops, but AppSessionListener is not told.
        if (tokenInvalid) {
            appSessionListeners.notifyListeners(AppSession.AppSessionListener::onSessionInvalidated);
        }
    }

    public void connectWithoutCallback() {
        logger.info("Connect without callback...");
        // Throws IllegalStateException when connectionStartCallbacks is empty; the
        // connectionStartCallback field does not count toward this check.
        Preconditions.checkState(!this.connectionStartCallbacks.listeners.isEmpty(), "ConnectionStartListener is not set!");
        this.connectInternal();
    }

    public void connectInternal() {
        logger.info("Connect internal...");

        // Both checks throw before any side effect: the connection must be DISCONNECTED and no
        // initial connection may be running, so for example a call while CONNECTING fails at once.
        Preconditions.checkState(xmppClient.xmppConnection.state == XmppConnection.XmppConnectionState.DISCONNECTED, "Connection state is " + xmppClient.xmppConnection.state);
        Preconditions.checkState(!initialConnectionInProgress, "isInitialConnectionInProgress is " + initialConnectionInProgress);

        RemoteConfig remoteConfig = CommonApp.getInstance().getRemoteConfig();
        remoteConfig.provider.fetch(null);

        // Started here and stopped again in disconnect.
        networkStatusMonitor.start();

        XmppLoginManager xlm = XmppLoginManager.getInstance();
        // The comm hub (its XMPP plugin takes what the connection receives) exists before the connection.
        MonitorComm.getInstance();

        // From this point until a result clears the flag, connectInternal cannot be re-entered.
        // The watchdog is switched off for this attempt.
        initialConnectionInProgress = true;
        xmppClient.xmppConnection.watchDog.setEnabled(false);

        ParseCurrentUser currentUser = ParseCurrentUser.instance;
        SessionCheckCallback sessionCheckCallback = new SessionCheckCallback(2, this);
        // Three cases. A token already validated gives VALID_SESSION synchronously; no token gives
        // NO_SESSION; a stored but unvalidated token is checked with GET /users/me, whose answer
        // reaches sessionCheckCallback through the DispatchingCallback.
        if (ParseCurrentUser.sessionValidated && currentUser.sessionToken != null) {
            sessionCheckCallback.onResult(ParseCurrentUser.InitialSessionCheckResult.VALID_SESSION);
        } else if (currentUser.sessionToken == null) {
            sessionCheckCallback.onResult(ParseCurrentUser.InitialSessionCheckResult.NO_SESSION);
        } else {
            // Check the stored session on the server
            DispatchingCallback dispatchingCallback = new DispatchingCallback(17, sessionCheckCallback);
            HttpRequest request = new ParseApiRequest("/users/me", "GET", true).toHttpRequest();
            ParseUserRequestCallback userRequestCallback = new ParseUserRequestCallback(currentUser, 1, dispatchingCallback);
            currentUser.httpClient.send(request, userRequestCallback);
        }

        // The server lookup starts right after the session check without waiting for it, so both
        // requests run side by side.
        xlm.requestXmppServer(new XmppLoginManager.XmppLoginInformationCallback() {
            @Override
            public void onError(ParseException exception) {
                logger.severe("Get XMPP server information failed - " + exception);
                // Any failure to get server information fails the whole initial connection with
                // the shared UNKNOWN error.
                onConnectionFailed(AppSession.this, ConnectionError.UNKNOWN);
            }

            @Override
            public void onConnectionInfo(String server, int port, XmppConnectionType connectionType,
                                         XmppLoginManager.XmppAccount xmppAccount, String sessionToken) {

                if (AppSession.this.sessionToken == null) {
                    AppSession.this.sessionToken = sessionToken;
                }

                Jid jid = xmppAccount.jid;
                String bareJid = jid.getBareJid();
                // Throws NullPointerException if no crash logger backend has been installed,
                // before anything is connected.
                Preconditions.checkNotNull(CrashlyticsLogger.backend);
                CrashlyticsLogger.instance.setXmppUser(bareJid);

                logger.info("Server: " + server + ":" + port + ", username: " + jid);
                ParseCurrentUser pcu = ParseCurrentUser.instance;
                logger.info("Current session: " + StringUtils.abbreviate(pcu.sessionToken) + ", user: " + pcu.getUsername());

                // The connect is built before the account decision so that both branches end by
                // running the same server, port and account.
                XmppConnectRunnable connect = new XmppConnectRunnable(this, server, port, connectionType, xmppAccount);

                // The token is read again here, at answer time. With none, an anonymous account
                // named after the JID's local part is created first, and the connect runs only if
                // that succeeds.
                if (!(pcu.sessionToken != null)) {
                    logger.severe("Creating new account because of no session");

                    if (logLevel.isVerbose()) {
                        logger.fine("session not exists - create");
                    }

                    String xmppLogin = jid.localPart;
                    AnonymousAccountCallback accountCallback = new AnonymousAccountCallback(this, connect);
                    // Reading the listeners makes sure CloudAccount is initialized
                    MulticastListener<CloudAccountListener> accountListeners = CloudAccount.listeners;
                    ParseCloud.callFunction("createAnonymousAccount",
                            ImmutableMap.of("xmppLogin", xmppLogin),
                            new CloudAccountCallback(accountCallback, 4), true);
                } else {
                    if (logLevel.isVerbose()) {
                        logger.fine("session exists - connect");
                    }

                    String cachedUsername = pcu.getUsername();
                    Preconditions.checkNotNull(CrashlyticsLogger.backend);
                    CrashlyticsLogger.instance.setUsername(cachedUsername);

                    // With an existing session, the connection starts immediately on this
                    // callback's thread.
                    connect.run();
                }
            }
        });
    }

    /**
     * Clears the in-progress flag before disconnecting, so a later connectInternal only needs the
     * connection to reach DISCONNECTED. No start callback is told.
     */
    public void disconnect() {
        initialConnectionInProgress = false;

        logger.info("Disconnect by AppSession disconnect");

        this.xmppClient.xmppConnection.disconnect();
        this.networkStatusMonitor.stop();
    }

    @Subscribe
    public void handleDeviceUnpairedMessage(CommonMessages.DeviceUnpairedMessage msg) {
        // Unpairing this device ends the stored user session.
        ParseCurrentUser.instance.logout();
    }

    public XmppConnection.XmppConnectionState getConnectionState() {
        return xmppClient.xmppConnection.state;
    }

    @Nonnull
    public Jid getJid() {
        return xmppClient.xmppConnection.jid;
    }

    public NetworkStatus getNetworkStatus() {
        return networkStatusMonitor.currentStatus;
    }

    /**
     * The flag is cleared before any callback runs, so a callback may start a new connectInternal
     * once the connection is DISCONNECTED. All listeners hear the error first, then the optional
     * single callback.
     */
    public static void onConnectionFailed(AppSession appSession, ConnectionError connectionError) {
        appSession.initialConnectionInProgress = false;

        appSession.connectionStartCallbacks.dispatch(callback -> {
            callback.onConnectionError(connectionError);
        });

        if (appSession.connectionStartCallback != null) {
            appSession.connectionStartCallback.onConnectionError(connectionError);
        }
    }

    /**
     * The connect that connectInternal's XMPP server answer (owner) builds: this session's connection
     * takes the server, port and account and connects; the result ends the initial connection.
     */
    public final class XmppConnectRunnable implements Runnable {
        public final String server;
        public final int port;
        public final XmppLoginManager.XmppAccount xmppAccount;

        public XmppConnectRunnable(XmppLoginManager.XmppLoginInformationCallback owner, String server, int port,
                                   XmppConnectionType connectionType, XmppLoginManager.XmppAccount xmppAccount) {
            this.server = server;
            this.port = port;
            this.xmppAccount = xmppAccount;
        }

        @Override
        public void run() {
            // Overwrites the shared connection's server, port, JID and password on each run before
            // connecting, so the most recent answer's account wins.
            XmppConnection connection = xmppClient.xmppConnection;
            connection.server = server;
            connection.port = port;
            connection.jid = xmppAccount.jid;
            connection.password = xmppAccount.password;
            connection.connect(new SessionConnectCallback(AppSession.this));
        }
    }

    /**
     * createAnonymousAccount's answer, loaded like a login (CloudAccountCallback kind 4): a failure
     * fails this session's connection, else the connect runs.
     */
    public final class AnonymousAccountCallback implements CloudAccountLogInCallback {
        public final XmppConnectRunnable connect;

        public AnonymousAccountCallback(XmppLoginManager.XmppLoginInformationCallback owner, XmppConnectRunnable connect) {
            this.connect = connect;
        }

        @Override
        public void onLogInResult(@Nullable CloudAccountLogInError loginError) {
            // A failed account creation ends the attempt with UNKNOWN; success continues into the
            // same connect used when a session already exists.
            if (loginError != null) {
                logger.severe("Create anonymous account failed - " + loginError);
                onConnectionFailed(AppSession.this, ConnectionError.UNKNOWN);
            } else {
                connect.run();
            }
        }
    }

    @Override
    public void release() {
        // Not implemented
        throw new NullPointerException();
    }
}
