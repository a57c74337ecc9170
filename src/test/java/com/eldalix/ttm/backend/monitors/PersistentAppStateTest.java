package com.eldalix.ttm.backend.monitors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.eldalix.ttm.backend.common.comm.core.utils.Jid;
import com.eldalix.ttm.backend.common.core.UserDefaults;
import com.eldalix.ttm.backend.common.core.db.CommonDatabase;
import com.eldalix.ttm.backend.monitors.app.MonitorsDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pb.PbAppState.ParentStationState.ConnectedParentStationState;

/** The parent stations a device was connected to outlive the app, so it can restore them. */
@RunWith(RobolectricTestRunner.class)
public class PersistentAppStateTest {

    private static final Jid KITCHEN = Jid.parse("aa11__5@localhost/android");
    private static final Jid NURSERY = Jid.parse("bb22__6@localhost/android");

    @Before
    public void setUp() {
        UserDefaults.instance = null;
        PersistentAppState.instance = null;
        CommonDatabase.instance = new MonitorsDatabase();
    }

    @After
    public void tearDown() {
        UserDefaults.instance = null;
        PersistentAppState.instance = null;
    }

    /** A new start of the app: settings and state read again from the database. */
    private static PersistentAppState restarted() {
        UserDefaults.instance = null;
        return new PersistentAppState();
    }

    private static ConnectedParentStationState monitoring(String monitoringId) {
        ConnectedParentStationState state = ConnectedParentStationState.newBuilder().build();
        ConnectedParentStationState.setMonitoringIdOf(monitoringId, state);
        return state;
    }

    @Test
    public void connectedParentStationsSurviveARestart() {
        PersistentAppState appState = PersistentAppState.getInstance();
        assertNull(appState.getConnectedParentStations());

        appState.putConnectedParentStation(KITCHEN, monitoring("m-kitchen"));
        appState.putConnectedParentStation(NURSERY, monitoring("m-nursery"));

        PersistentAppState afterRestart = restarted();
        assertEquals(2, afterRestart.getConnectedParentStations().size());
        assertEquals("m-nursery", afterRestart.getConnectedParentStation(NURSERY).getMonitoringId());

        afterRestart.removeConnectedParentStation(KITCHEN);
        PersistentAppState again = restarted();
        assertNull(again.getConnectedParentStation(KITCHEN));
        assertEquals(1, again.getConnectedParentStations().size());

        again.removeConnectedParentStation(NURSERY);
        assertNull(restarted().getConnectedParentStations());
    }
}
