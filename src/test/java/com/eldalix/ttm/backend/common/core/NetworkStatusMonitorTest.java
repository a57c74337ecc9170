package com.eldalix.ttm.backend.common.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.eldalix.ttm.backend.common.core.db.CommonDatabase;
import com.eldalix.ttm.backend.common.tasks.debugsettings.DebugSettings;
import com.eldalix.ttm.backend.monitors.app.MonitorsDatabase;
import com.eldalix.ttm.backend.common.core.network.status.AbstractNetworkStatusMonitor;
import com.eldalix.ttm.backend.common.core.network.status.NetworkStatus;
import com.eldalix.ttm.backend.common.core.network.status.NetworkType;
import com.eldalix.ttm.backend.common.database.model.BaseDbAppLog;
import com.eldalix.ttm.backend.common.database.model.DbAppLog;
import com.yahoo.squidb.sql.Query;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * What the platform reports reaches each listener only when its kind changed, and the status
 * changes land in the app log once the debug console is on.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkStatusMonitorTest {

    @Test
    public void listenersHearOnlyChangesOfTheirKindAndTheConsoleLogKeepsStatusChanges() {
        CommonDatabase.instance = new MonitorsDatabase();
        UserDefaults.instance = null;
        DebugSettings.instance = null;

        AbstractNetworkStatusMonitor monitor = new AbstractNetworkStatusMonitor() {
            @Override
            public void startMonitoring() {
            }

            @Override
            public void stopMonitoring() {
            }
        };
        List<String> heard = new ArrayList<>();
        monitor.listeners.addListener(status -> heard.add("status " + status));
        monitor.listeners.addListener((AbstractNetworkStatusMonitor.NetworkTypeListener) type -> heard.add("type " + type));

        monitor.setStatus(NetworkStatus.AVAILABLE, NetworkType.WIFI);
        monitor.setStatus(NetworkStatus.AVAILABLE, NetworkType.WIFI);
        UserDefaults.getInstance().setBoolean("consoleEnabled", true);
        monitor.setStatus(NetworkStatus.AVAILABLE, NetworkType.CELLULAR);
        monitor.setStatus(NetworkStatus.NOT_AVAILABLE, NetworkType.CELLULAR);

        assertEquals(List.of("status AVAILABLE", "type WIFI", "type CELLULAR", "status NOT_AVAILABLE"), heard);
        assertEquals(NetworkStatus.NOT_AVAILABLE, monitor.currentStatus);
        assertEquals(NetworkType.CELLULAR, monitor.currentType);

        // Only the change made while the console was on is in the log
        ArrayList<DbAppLog> logs = CommonDatabase.getDatabase().queryModels(DbAppLog.class,
                new Query(BaseDbAppLog.properties));
        assertEquals(1, logs.size());
        assertEquals("NetworkStatus", logs.get(0).get(BaseDbAppLog.componentName));
        assertEquals("INFO", logs.get(0).get(BaseDbAppLog.logLevel));
        assertEquals("State changed to: NOT_AVAILABLE", logs.get(0).get(BaseDbAppLog.message));
        assertTrue(logs.get(0).get(BaseDbAppLog.time) > 0);
    }
}
