package com.eldalix.ttm.backend.monitors.tasks.stations.babystation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.eldalix.ttm.backend.common.comm.core.utils.Jid;
import com.eldalix.ttm.backend.common.core.UserDefaults;
import com.eldalix.ttm.backend.common.core.db.CommonDatabase;
import com.eldalix.ttm.backend.monitors.app.MonitorsDatabase;
import com.eldalix.ttm.backend.common.core.system.PlatformThreading;
import com.eldalix.ttm.backend.monitors.PersistentAppState;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pb.PbAppState;
import pb.PbComm;

/**
 * A baby station that was monitoring when the app went down goes on under the same monitoring id
 * after a restart, and its parent stations are handed back one by one; one that was not
 * monitoring has nothing to restore.
 */
@RunWith(RobolectricTestRunner.class)
public class AfterCrashRestorerTest {

    @Before
    public void setUp() {
        PlatformThreading.instance = new PlatformThreading() {
            @Override
            public void enqueue(Runnable runnable) {
                runnable.run();
            }
        };
        UserDefaults.instance = null;
        PersistentAppState.instance = null;
        CommonDatabase.instance = new MonitorsDatabase();
    }

    @After
    public void tearDown() {
        UserDefaults.instance = null;
        PersistentAppState.instance = null;
    }

    /** The app starts again: settings and state are read back from the database. */
    private static void restart() {
        UserDefaults.instance = null;
        PersistentAppState.instance = null;
    }

    @Test
    public void aRunningMonitoringIsRestoredUnderItsIdAndNothingElseIs() {
        // nothing stored, then a baby station that is not monitoring
        assertNull(AfterCrashRestorer.create());
        PbAppState.State idle = PbAppState.State.newBuilder().build();
        PbAppState.State.setBabyStationOf(idle, PbAppState.BabyStationState.newBuilder().build());
        PersistentAppState.getInstance().saveState(idle);
        restart();
        assertNull(AfterCrashRestorer.getRestoreData());
        assertNull(AfterCrashRestorer.create());

        PbAppState.BabyStationState monitoring = PbAppState.BabyStationState.newBuilder().build();
        PbAppState.BabyStationState.setMonitoringIdOf(monitoring, "m-42");
        PbAppState.State state = PbAppState.State.newBuilder().build();
        PbAppState.State.setBabyStationOf(state, monitoring);
        PersistentAppState.getInstance().saveState(state);
        restart();

        AfterCrashRestorer restorer = AfterCrashRestorer.create();
        assertEquals("m-42", restorer.monitoringId);

        // each parent station that was connected is handed to the listener
        List<String> restored = new ArrayList<>();
        restorer.listeners.setListener((jid, buildInformation, supportedFeatures, parentStationState) ->
                restored.add(jid.getFull() + " " + buildInformation.getVersion() + " " + supportedFeatures));
        PbComm.DataBuildInformation.Builder build = PbComm.DataBuildInformation.newBuilder().setVersion("5.1");
        restorer.listeners.notifyListeners(new CrashRestoreTask(Jid.parse("mum__1@localhost/android"), build,
                new ArrayList<>(Arrays.asList(PbComm.SupportedFeaturesType.MESSAGE_PACK)),
                PbComm.ParentStationState.getDefaultInstance()));
        assertEquals(Arrays.asList("mum__1@localhost/android 5.1 [MESSAGE_PACK]"), restored);
        restorer.release();
    }
}
