package com.eldalix.android.ttmonitor.ui.parent_station;

import static org.junit.Assert.assertTrue;

import com.eldalix.android.ttmonitor.ui.wizard.AppProcess;
import java.io.File;
import java.nio.file.Files;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A baby station and a parent station of this app as two processes on this machine against the
 * local backend (build/backend.sh): the baby station pairs and monitors (BabyStationScript), the
 * parent station opens "Parent Station" from the hub and selects it (ParentStationScript).
 * Waits in src/leftout/test: the baby station does not start monitoring yet (its lullaby player
 * needs a lullaby in the library, which nothing ships yet). It needs the wizard's Device and
 * AppProcess public, and Device.until to advance the app's clock (idleFor) so that what the hub
 * posts with a delay runs.
 */
public class ParentStationJobsTest {
    private static String baby;
    private static String parent;

    @BeforeClass
    public static void runBothStations() throws Exception {
        File dir = Files.createTempDirectory("parentstation").toFile();
        AppProcess babyStation = new AppProcess(BabyStationScript.class, dir);
        AppProcess parentStation = new AppProcess(ParentStationScript.class, dir);
        parent = parentStation.output();
        baby = babyStation.output();
    }

    private static void assertJob(String station, String output, String job) {
        assertTrue(station + " did not get to \"" + job + "\":\n" + output, output.contains("JOB " + job));
    }

    @Test
    public void parentStationSelectsTheMonitoringBabyStation() {
        assertJob("baby station", baby, "baby: monitoring");
        assertJob("parent station", parent, "select: Nursery listed");
        assertJob("parent station", parent, "select: connected to Nursery");
    }
}
