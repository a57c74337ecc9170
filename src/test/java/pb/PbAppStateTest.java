package pb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import pb.PbAppState.BabyStationState;
import pb.PbAppState.BabyStationState.ConnectedBabyStationState;

/** The baby station's persisted state keeps its connected parents (a map field) across save and restore. */
@RunWith(RobolectricTestRunner.class)
public class PbAppStateTest {
    @Test
    public void connectedStationsSurviveSaveAndRestore() throws Exception {
        BabyStationState state = BabyStationState.newBuilder().build();
        BabyStationState.setMonitoringIdOf(state, "m-1");
        ConnectedBabyStationState parent = ConnectedBabyStationState.newBuilder().build();
        ConnectedBabyStationState.setJidOf("parent@host", parent);
        BabyStationState.getMutableConnectedBabyStationsOf(state).put("parent@host", parent);

        BabyStationState restored = BabyStationState.parseFrom(state.toByteArray());

        assertEquals("m-1", restored.getMonitoringId());
        assertEquals(1, restored.getConnectedBabyStationsCount());
        assertEquals("parent@host", restored.getConnectedBabyStationsOrThrow("parent@host").getJid());
        assertFalse(BabyStationState.getDefaultInstance().containsConnectedBabyStations("parent@host"));
    }
}
