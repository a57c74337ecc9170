package com.eldalix.android.ttmonitor.ui.parent_station;

import static org.junit.Assert.assertTrue;

import com.eldalix.android.ttmonitor.ui.wizard.AppProcess;
import java.io.File;
import java.nio.file.Files;
import java.util.regex.Pattern;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A baby station and a parent station of this app as two processes on this machine against the
 * local backend (build/backend.sh): the baby station pairs and monitors (BabyStationScript), the
 * parent station opens "Parent Station" from the hub, selects it and follows it
 * (ParentStationScript). Each test checks one job of that run.
 */
public class ParentStationJobsTest {
    private static String baby;
    private static String parent;

    @BeforeClass
    public static void runBothStations() throws Exception {
        File dir = Files.createTempDirectory("parentstation").toFile();
        AppProcess babyStation = new AppProcess(BabyStationScript.class, dir);
        AppProcess playroom = new AppProcess(BabyStationScript.Playroom.class, dir);
        AppProcess parentStation = new AppProcess(ParentStationScript.class, dir);
        parent = parentStation.output();
        baby = babyStation.output();
        playroom.output();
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

    @Test
    public void theConnectedStationsStateReachesTheNotificationsListener() {
        assertJob("parent station", parent, "updates: Nursery's state reaches the notification's listener");
    }

    @Test
    public void aNewAccountsLullabyReachesThePhoneAndTheBabyStationStartsWithIt() {
        assertJob("baby station", baby, "lullaby: the Baby Station starts with the account's Brahms");
    }

    @Test
    public void withoutNotificationsTheStationLeadsToTheirSettings() {
        assertJob("parent station", parent, "notifications: android.settings.APP_NOTIFICATION_SETTINGS");
    }

    @Test
    public void theFirstVisitWelcomesTheParent() {
        assertJob("parent station", parent, "welcome: the parent's welcome sheet shown and closed");
    }

    @Test
    public void theBabyStationsInputShowsAsAwakeWithItsNoiseAndAsAsleep() {
        assertJob("parent station", parent, "live: awake, noise level");
        assertJob("parent station", parent, "live: asleep");
    }

    @Test
    public void thePreviewCountsTheMonitoringFromItsStartAndTheLastNoiseFromIt() {
        assertTrue("parent station:\n" + parent, Pattern.compile("JOB times: monitoring \\d+m, Noise A moment ago").matcher(parent).find());
    }

    @Test
    public void pushToTalkReachesTheBabyStation() {
        assertJob("baby station", baby, "talk: the parent's voice reached the baby station");
        assertJob("parent station", parent, "talk: Mum talked to the baby station");
    }

    @Test
    public void nightModeSettingsTurnTheDelayedSoundOffAndPreviewTheBrightness() {
        assertJob("parent station", parent, "night mode: delayed sound off, brightness 0.05 previewed");
    }

    @Test
    public void leavingAndComingBackRestoresTheStation() {
        assertJob("parent station", parent, "restore: back to Nursery");
    }

    @Test
    public void theDashboardShowsBothStationsAndATapShowsOneAlone() {
        assertJob("parent station", parent, "dashboard: Nursery and Playroom shown");
        assertJob("parent station", parent, "dashboard: a tap shows Playroom alone");
    }

    @Test
    public void theLightCommandReachesTheBabyStation() {
        assertJob("baby station", baby, "command: the parent turned the light on");
        assertJob("parent station", parent, "command: the light reached the baby station");
    }

    @Test
    public void aSnapshotIsSavedAndOfferedForSharing() {
        assertJob("parent station", parent, "snapshot: saved");
    }

    @Test
    public void anUnpaidParentsVideoStopsAfterItsFreeSecondsAndPremiumOffersMore() {
        assertJob("parent station", parent, "free video: stopped after 5000 ms, Premium offered: video_usage_limit");
    }

    @Test
    public void anUnpaidParentsRecordLeadsToPremium() {
        assertJob("parent station", parent, "free record: Premium offered: recording");
    }

    @Test
    public void aPremiumParentRecordsAVideoThatTheShareScreenPlays() {
        assertJob("parent station", parent, "record: ");
    }

    @Test
    public void theStationsSettingsReachTheBabyStationAndTheCloudAndHold() {
        assertJob("baby station", baby, "settings: the parent set the microphone's sensitivity, kept for the next start");
        assertJob("parent station", parent, "settings: the sensitivity holds after the restart");
        assertJob("parent station", parent, "settings: the motion capture reached the account's cloud settings");
    }

    @Test
    public void anAvatarMadeInTheStationsSettingsShowsOnItsPreview() {
        assertJob("parent station", parent, "avatar: the preview says Anna is sleeping");
    }
}
