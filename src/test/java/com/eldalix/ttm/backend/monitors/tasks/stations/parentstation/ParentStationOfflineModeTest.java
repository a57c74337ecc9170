package com.eldalix.ttm.backend.monitors.tasks.stations.parentstation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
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
import com.eldalix.ttm.backend.monitors.app.MonitorsDatabase;
import com.eldalix.ttm.backend.monitors.configuration.MonitorsConfiguration;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pb.PbComm;

/**
 * The parent station's offline mode: going offline without a server connection runs soft then hard
 * offline; coming back after hard offline reconnects the server before the stations; a refused
 * start of monitoring is reported with the baby station's reason. Runs on the app's own platform
 * classes (MyApp).
 */
@RunWith(RobolectricTestRunner.class)
public class ParentStationOfflineModeTest {

    private final List<String> calls = new ArrayList<>();
    private ParentStationOfflineModeManager manager;

    /**
     * MyApp's platform classes, with what MyApp does not hand the backend yet: the app's database and
     * configuration, a network monitor, the Smack adapter, and a focus that stays off the process
     * lifecycle. A fresh app session, not connected.
     */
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

    /** Lets the queue's executor run the next task and the main thread deliver its callbacks. */
    private void settle(int expectedCalls) throws InterruptedException {
        for (int i = 0; i < 50 && calls.size() < expectedCalls; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private ParentStationOfflineModeManager.OfflineModeListener recorder() {
        return new ParentStationOfflineModeManager.OfflineModeListener() {
            @Override public void onOfflineModeStarting() { calls.add("starting"); }
            @Override public void onGoSoftOffline(SettableFuture<String> f) { calls.add("soft"); f.set("done"); }
            @Override public void onGoHardOffline(SettableFuture<String> f) { calls.add("hard"); f.set("done"); }
            @Override public void onConnectToXmppServer(SettableFuture<String> f) { calls.add("server"); f.set("done"); }
            @Override public void onReconnectToStation(SettableFuture<String> f) { calls.add("stations"); f.set("done"); }
        };
    }

    @Test
    public void offlineWithoutServerGoesHardAndComesBackThroughTheServer() throws InterruptedException {
        assertFalse(AppSession.getInstance().isConnected());
        manager = new ParentStationOfflineModeManager();
        manager.listeners.setListener(recorder());
        assertFalse(manager.isOffline());

        manager.goOffline();
        settle(3);
        assertEquals(List.of("starting", "soft", "hard"), calls);
        assertTrue(manager.isOffline());
        // the queue notes the hard-offline change just after running it (on its own thread)
        for (int i = 0; i < 50 && manager.operationQueue.inProgressChange != OfflineModeSerialOperationQueue.InProgressChange.GO_HARD_OFFLINE; i++) {
            Thread.sleep(20);
        }

        calls.clear();
        manager.goOnline();
        settle(2);
        assertEquals(List.of("server", "stations"), calls);
        assertFalse(manager.isOffline());
    }

    @Test
    public void refusedStartKeepsTheBabyStationsReason() {
        assertEquals(StartCallbacks.StartMonitoringError.NO_AUDIO_AVAILABLE, ParentStation.toStartMonitoringError(PbComm.StartRPCResultCode.SRPC_NO_AUDIO));
        assertEquals(StartCallbacks.StartMonitoringError.NO_FREE_TIME, ParentStation.toStartMonitoringError(PbComm.StartRPCResultCode.SRPC_NO_FREE_TIME));
        assertEquals(StartCallbacks.StartMonitoringError.BS_ON_BACKGROUND, ParentStation.toStartMonitoringError(PbComm.StartRPCResultCode.SRPC_BS_ON_BACKGROUND));
    }
}
