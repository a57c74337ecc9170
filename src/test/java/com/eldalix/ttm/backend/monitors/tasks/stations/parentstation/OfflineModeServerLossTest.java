package com.eldalix.ttm.backend.monitors.tasks.stations.parentstation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.eldalix.android.ttmonitor.platform.platform_classes.xmpp.AndroidXmppConnection;
import com.google.common.util.concurrent.SettableFuture;
import com.eldalix.ttm.backend.common.CommonPlatformClasses;
import com.eldalix.ttm.backend.common.configuration.CommonConfiguration;
import com.eldalix.ttm.backend.common.core.ParseClientTest;
import com.eldalix.ttm.backend.common.core.UserDefaults;
import com.eldalix.ttm.backend.common.core.db.CommonDatabase;
import com.eldalix.ttm.backend.common.core.network.status.AbstractNetworkStatusMonitor;
import com.eldalix.ttm.backend.common.tasks.applifestyle.AppFocus;
import com.eldalix.ttm.backend.common.tasks.applifestyle.AppSession;
import com.eldalix.ttm.backend.common.tasks.applifestyle.XmppConnection;
import com.eldalix.ttm.backend.monitors.app.MonitorsDatabase;
import com.eldalix.ttm.backend.monitors.configuration.MonitorsConfiguration;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Soft offline with the server connected waits with hard offline until the app is about to be
 * suspended; losing the server connection meanwhile (BackgroundOrNetworkWillSuspendNotifier) goes
 * hard offline at once.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineModeServerLossTest {

    private final List<String> calls = new ArrayList<>();
    private ParentStationOfflineModeManager manager;

    @Before
    public void setUp() {
        CommonDatabase.instance = new MonitorsDatabase();
        UserDefaults.instance = null;
        CommonConfiguration.instance = new MonitorsConfiguration();
        CommonPlatformClasses platform = CommonPlatformClasses.getInstance();
        platform.networkStatusMonitor = new AbstractNetworkStatusMonitor() {
            @Override public void startMonitoring() { }
            @Override public void stopMonitoring() { }
        };
        platform.appFocusPlatformClass = ParseClientTest.Focus.class;
        AndroidXmppConnection xmpp = new AndroidXmppConnection();
        platform.xmppConnectionPlatform = xmpp;
        platform.rosterPlatform = xmpp.getRoster();
        platform.communicationPlugin = xmpp;
        AppFocus.instance = null;
        AppSession.instance = null;
    }

    @After
    public void tearDown() {
        if (manager != null) {
            manager.release();
        }
    }

    private void settle(int expectedCalls) throws InterruptedException {
        for (int i = 0; i < 50 && calls.size() < expectedCalls; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void losingTheServerWhileSoftOfflineGoesHardOffline() throws InterruptedException {
        XmppConnection connection = AppSession.getInstance().xmppClient.xmppConnection;
        connection.state = XmppConnection.XmppConnectionState.CONNECTED;
        manager = new ParentStationOfflineModeManager();
        manager.listeners.setListener(new ParentStationOfflineModeManager.OfflineModeListener() {
            @Override public void onOfflineModeStarting() { calls.add("starting"); }
            @Override public void onGoSoftOffline(SettableFuture<String> f) { calls.add("soft"); f.set("done"); }
            @Override public void onGoHardOffline(SettableFuture<String> f) { calls.add("hard"); f.set("done"); }
            @Override public void onConnectToXmppServer(SettableFuture<String> f) { calls.add("server"); f.set("done"); }
            @Override public void onReconnectToStation(SettableFuture<String> f) { calls.add("stations"); f.set("done"); }
        });

        manager.goOffline();
        settle(3);
        assertEquals(List.of("starting", "soft"), calls);

        connection.setState(XmppConnection.XmppConnectionState.DISCONNECTED);
        settle(3);
        assertEquals(List.of("starting", "soft", "hard"), calls);
    }
}
