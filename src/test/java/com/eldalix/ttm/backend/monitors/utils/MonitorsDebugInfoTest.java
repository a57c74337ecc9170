package com.eldalix.ttm.backend.monitors.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.eldalix.ttm.backend.common.core.db.CommonDatabase;
import com.eldalix.ttm.backend.common.database.model.BaseDbAppLog;
import com.eldalix.ttm.backend.common.database.model.DbAppLog;
import com.eldalix.ttm.backend.monitors.app.MonitorsDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The debug console's connection log: stored app logs, oldest first, and cleared on request. */
@RunWith(RobolectricTestRunner.class)
public class MonitorsDebugInfoTest {

    private static void log(long time, String component, String id, String message) {
        DbAppLog log = new DbAppLog();
        log.set(BaseDbAppLog.time, time);
        log.set(BaseDbAppLog.componentName, component);
        log.set(BaseDbAppLog.componentId, id);
        log.set(BaseDbAppLog.logLevel, "INFO");
        log.set(BaseDbAppLog.message, message);
        CommonDatabase.getDatabase().persist(log);
    }

    @Test
    public void connectionLogListsOldestFirstAndClears() {
        CommonDatabase.instance = new MonitorsDatabase();
        log(2_000_000L, "Pairing", null, "started");
        log(1_000_000L, "Xmpp", "jid1", "connected");

        MonitorsDebugInfo info = new MonitorsDebugInfo();
        String[] lines = info.getConnectionLog().split(System.lineSeparator(), -1);
        assertEquals("no trailing line break", 2, lines.length);
        assertTrue(lines[0], lines[0].matches("\\d\\d\\.\\d\\d\\. \\d\\d:\\d\\d:\\d\\d: Xmpp: \\(jid1\\)connected"));
        assertTrue(lines[1], lines[1].endsWith(": Pairing: started"));

        info.dbHelper.daoSession.delete(DbAppLog.class, null);
        assertEquals("", info.getConnectionLog());
    }
}
