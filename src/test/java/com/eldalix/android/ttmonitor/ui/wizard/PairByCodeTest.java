package com.eldalix.android.ttmonitor.ui.wizard;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Two app processes on this machine against the local backend (build/backend.sh): device A shows
 * its pairing code (DeviceShowsCode), device B enters a wrong code and then A's (DeviceEntersCode);
 * A, a free account with a tablet paired, refuses B, which shows why; without the tablet A answers
 * B's pairing request, each lists the other among its paired devices, A renames B, and B
 * signs up, logs out and logs in again from the side menu. Each test checks one job of that run.
 */
public class PairByCodeTest {
    private static String a;
    private static String b;

    @BeforeClass
    public static void runBothDevices() throws Exception {
        File dir = Files.createTempDirectory("pairing").toFile();
        AppProcess deviceA = new AppProcess(DeviceShowsCode.class, dir);
        AppProcess deviceB = new AppProcess(DeviceEntersCode.class, dir);
        b = deviceB.output();
        a = deviceA.output();
    }

    private static void assertJob(String device, String output, String job) {
        assertTrue(device + " did not get to \"" + job + "\":\n" + output, output.contains("JOB " + job));
    }

    @Test
    public void theWizardLeadsFromTheWelcomeToThePairingCode() {
        assertJob("A", a, "wizard: code shown");
    }

    @Test
    public void aWrongCodeShowsThePairingError() {
        assertJob("B", b, "wrong code: pairing error shown");
    }

    @Test
    public void aFreeAccountWithAPairedDeviceRefusesAnotherAndTheSenderShowsWhy() {
        assertJob("A", a, "limit: Device B refused, premium offered");
        assertJob("B", b, "limit: free-tier limit shown");
    }

    @Test
    public void theDeviceThatEntersTheCodePairsWithTheOne() {
        assertJob("B", b, "pair: paired with Device A");
    }

    @Test
    public void theDeviceThatShowsTheCodeAnswersThePairingRequest() {
        assertJob("A", a, "answer: paired with Device B");
    }

    @Test
    public void eachDeviceListsTheOtherAmongItsPairedDevices() {
        assertJob("A", a, "list: Device B listed");
        assertJob("B", b, "list: Device A listed");
    }

    @Test
    public void aPairedDeviceCanBeRenamed() {
        assertJob("A", a, "rename: Device B listed as Nursery");
    }

    @Test
    public void signUpLogOutAndLogInRunFromTheSideMenu() {
        assertJob("B", b, "account: signed up, logged out and logged in");
    }
}
