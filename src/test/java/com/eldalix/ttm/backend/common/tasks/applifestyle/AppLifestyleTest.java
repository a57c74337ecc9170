package com.eldalix.ttm.backend.common.tasks.applifestyle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.eldalix.android.ttmonitor.core.AndroidPlatformThreading;
import com.eldalix.ttm.backend.common.CommonPlatformClasses;
import com.eldalix.ttm.backend.common.comm.core.utils.Jid;
import com.eldalix.ttm.backend.common.core.UserDefaults;
import com.eldalix.ttm.backend.common.core.db.CommonDatabase;
import com.eldalix.ttm.backend.monitors.app.MonitorsDatabase;
import com.eldalix.ttm.backend.common.core.network.status.AbstractNetworkStatusMonitor;
import com.eldalix.ttm.backend.common.core.network.status.NetworkStatus;
import com.eldalix.ttm.backend.common.core.system.PlatformThreading;
import com.eldalix.ttm.backend.common.tasks.applifestyle.XmppConnection.XmppConnectionError;
import com.eldalix.ttm.backend.common.tasks.applifestyle.XmppConnection.XmppConnectionState;
import com.eldalix.ttm.backend.common.tasks.debugsettings.DebugSettings;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * App focus and the backend's XMPP connection: focus changes broadcast once, connect only from
 * DISCONNECTED, errors reported before the state drops, and the watchdog that retries accidental
 * drops but not failed logins or explicit disconnects. The platform side (app focus, the Smack
 * connection) is played by the test.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLifestyleTest {

    /** The app's platform side: records connects and lets the test report what the server did. */
    static class Platform implements XmppConnectionPlatformInbound {
        XmppConnection.XmppConnectionPlatformOutbound outbound;
        final List<String> calls = new ArrayList<>();

        @Override public void setOutbound(XmppConnection.XmppConnectionPlatformOutbound outbound) { this.outbound = outbound; }
        @Override public void connect(String host, int port, Jid jid, String password) { calls.add("connect " + host + ":" + port + " " + jid.getFullJid() + " " + password); }
        @Override public void disconnect() { calls.add("disconnect"); }
        @Override public void sendMessage(Jid receiver, String id, String type, String jsonPayload) { }
        @Override public void sendIq(String id, String type, String xmlns, String jsonPayload) { }
        @Override public void sendRequest(String to, String jsonPayload, int timeout) { }
        @Override public void resetSession() { }

        long connects() { return calls.stream().filter(c -> c.startsWith("connect")).count(); }
    }

    public static class Focus implements AppFocus.AppFocusPlatformInbound {
        static AppFocus.AppFocusPlatformOutbound outbound;
        @Override public void setOutbound(AppFocus.AppFocusPlatformOutbound outbound) { Focus.outbound = outbound; }
    }

    private final Platform platform = new Platform();
    private final List<String> events = new ArrayList<>();
    private XmppConnection connection;

    @Before
    public void setUp() {
        AppFocus.instance = null;
        DebugSettings.instance = null;
        UserDefaults.instance = null;
        CommonDatabase.instance = new MonitorsDatabase();
        PlatformThreading.instance = new AndroidPlatformThreading();
        CommonPlatformClasses platformClasses = new CommonPlatformClasses();
        platformClasses.appFocusPlatformClass = Focus.class;
        platformClasses.networkStatusMonitor = new AbstractNetworkStatusMonitor() {
            @Override public void startMonitoring() { }
            @Override public void stopMonitoring() { }
        };
        platformClasses.xmppConnectionPlatform = platform;
        CommonPlatformClasses.instance = platformClasses;

        connection = new XmppConnection();
        connection.server = "127.0.0.1";
        connection.port = 5222;
        connection.jid = Jid.parse("3f2a9c__5@localhost/android");
        connection.password = "secret";
        connection.disconnectListeners.addListener(() -> events.add("disconnected"));
        connection.connectListeners.addListener(() -> events.add("connected"));
        connection.watchDog.reconnectListeners.addListener(new XmppConnectionWatchDog.XmppAutoReconnectListener() {
            @Override public void onConnectionLost() { events.add("lost"); }
            @Override public void onConnectionRestored() { events.add("restored"); }
            @Override public void tryToReconnect() { }
        });
    }

    @After
    public void tearDown() {
        connection.watchDog.setEnabled(false);
        connection.watchDog.reconnectTask.release();
        connection.connectTimeoutTask.release();
        AppFocus.instance = null;
        DebugSettings.instance = null;
        UserDefaults.instance = null;
    }

    private XmppConnection.XmppConnectCallback recorder() {
        return new XmppConnection.XmppConnectCallback() {
            @Override public void onError(XmppConnectionError error) { events.add("error " + error + " in " + connection.state); }
            @Override public void onConnected() { events.add("callback connected"); }
        };
    }

    /** Lets the watchdog's 500 ms retry fire and run on the main thread. */
    private void afterFastRetry() throws InterruptedException {
        Thread.sleep(800);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void focusChangesAreBroadcastOnceAndBringTheConnectionBack() throws InterruptedException {
        AppFocus focus = AppFocus.getInstance();
        focus.addFocusStateListener(state -> events.add(state + " seen as " + focus.getState()));
        connection.connect(null);
        connection.setState(XmppConnectionState.CONNECTED);
        connection.disconnectListeners.listeners.clear();
        events.clear();

        Focus.outbound.onStateChanged(AppFocus.State.FOREGROUND);
        Focus.outbound.onStateChanged(AppFocus.State.BACKGROUND);
        Focus.outbound.onStateChanged(AppFocus.State.BACKGROUND);
        assertEquals(List.of("background seen as background"), events);
        assertFalse(AppFocus.State.RESIGN_ACTIVE.isActive());

        // dropped while in the background; the slow retry is not due yet when the app comes back
        connection.watchDog._fastReconnect = false;
        platform.outbound.onInternalError(XmppConnectionError.DISCONNECT_BY_SERVER, "connectionClosed");
        Focus.outbound.onStateChanged(AppFocus.State.FOREGROUND);
        afterFastRetry();
        assertEquals(2, platform.connects());
    }

    @Test
    public void connectsOnlyFromDisconnected() {
        connection.connect(recorder());

        assertEquals(XmppConnectionState.CONNECTING, connection.state);
        assertEquals("connect 127.0.0.1:5222 3f2a9c__5@localhost/android secret", platform.calls.get(0));
        assertThrows(IllegalStateException.class, () -> connection.connect(null));

        // the platform got the roster: connected, the watchdog takes over
        connection.setState(XmppConnectionState.CONNECTED);
        assertEquals(List.of("callback connected", "connected"), events);
        assertTrue(connection.isConnected());
        assertTrue(connection.watchDog.enabled);
        assertThrows(IllegalStateException.class, () -> connection.connect(null));
    }

    @Test
    public void badPasswordEndsTheAttemptWithoutRetry() throws InterruptedException {
        connection.connect(recorder());
        platform.outbound.onInternalError(XmppConnectionError.AUTH_ERROR, "not-authorized");

        // the error reaches the caller while the state is still CONNECTING, then it drops
        assertEquals(List.of("error AUTH_ERROR in CONNECTING", "disconnected"), events);
        assertEquals(XmppConnectionState.DISCONNECTED, connection.state);
        assertTrue(connection.watchDog.inError);
        afterFastRetry();
        assertEquals(1, platform.connects());
    }

    @Test
    public void watchdogRetriesDropsButNotExplicitDisconnects() throws InterruptedException {
        connection.connect(null);
        connection.setState(XmppConnectionState.CONNECTED);
        events.clear();

        platform.outbound.onInternalError(XmppConnectionError.DISCONNECT_BY_SERVER, "connectionClosed");
        assertEquals(List.of("lost", "disconnected"), events);
        afterFastRetry();
        assertEquals(2, platform.connects());
        assertEquals(XmppConnectionState.CONNECTING, connection.state);

        connection.setState(XmppConnectionState.CONNECTED);
        assertTrue(events.contains("restored"));

        connection.disconnect();
        assertFalse(connection.watchDog.enabled);
        assertEquals("disconnect", platform.calls.get(platform.calls.size() - 1));
        // a network coming back does not undo an explicit disconnect either
        CommonPlatformClasses.getInstance().networkStatusMonitor.updateStatus(NetworkStatus.AVAILABLE);
        afterFastRetry();
        assertEquals(2, platform.connects());
    }
}
