package com.eldalix.android.ttmonitor.ui.parent_station;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import androidx.fragment.app.FragmentActivity;
import com.eldalix.android.ttmonitor.R;
import com.eldalix.android.ttmonitor.ui.wizard.Device;
import com.eldalix.ttm.backend.LocalBackend;
import com.eldalix.ttm.backend.common.tasks.applifestyle.AppSession;
import com.eldalix.ttm.backend.common.types.MicSensitivityLevel;
import com.eldalix.ttm.backend.monitors.database.model.DbLullaby;
import com.eldalix.ttm.backend.monitors.tasks.stations.babystation.BabyToParentSession;
import com.eldalix.ttm.backend.monitors.tasks.stations.babystation.settings.LocalBabyStationSettings;
import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;

/**
 * The baby station of ParentStationJobsTest (an app process of its own): shows its pairing code,
 * answers the parent's pairing request, starts the Baby Station from the hub and monitors until
 * the parent is done. Its microphone hears the baby while the parent's script asks for it (the
 * file "loud"); what reaches this phone from the parent is written to files the parent waits for.
 */
@RunWith(RobolectricTestRunner.class)
public class BabyStationScript {
    @Test
    @Config(shadows = {Stations.CameraSession.class, Stations.Encoder.class, Stations.EncoderSurface.class})
    public void run() throws Exception {
        File dir = new File(System.getProperty("pairing.dir"));
        Stations.encoders();
        Activity station = monitor("Nursery", "code", new File(dir, "loud")::exists);
        System.out.println("JOB baby: monitoring");
        // The station's lullaby player starts with the phone's first lullaby: the account's, from its sync.
        DbLullaby first = com.eldalix.android.ttmonitor.Stations.BabyStation.INSTANCE.getBabyStation().lullabyPlayer.settings.lullaby;
        if (LocalBackend.result("getLullabies", Map.of()).getJSONArray("result").toString().contains(first.getServerId())) {
            System.out.println("JOB lullaby: the Baby Station starts with the account's " + first.get(DbLullaby.name));
        }

        baby.until("the parent's voice", () -> {
            for (BabyToParentSession session : com.eldalix.android.ttmonitor.Stations.BabyStation.INSTANCE.getBabyStation().getSessions()) {
                if (session.audioOutput.audioBuffer.lastWriteTime > 0) return true;
            }
            return null;
        });
        System.out.println("JOB talk: the parent's voice reached the baby station");
        new File(dir, "voice").createNewFile();

        baby.until("the light", () -> ((FragmentActivity) station).getSupportFragmentManager().getFragments().stream()
                .flatMap(f -> f.getChildFragmentManager().getFragments().stream())
                .flatMap(f -> f.getChildFragmentManager().getFragments().stream())
                .anyMatch(f -> f.getClass().getSimpleName().equals("DisplayFlashlightDialogFragment")) ? true : null);
        System.out.println("JOB command: the parent turned the light on");
        new File(dir, "light").createNewFile();

        baby.until("the parent's sensitivity", () -> com.eldalix.android.ttmonitor.Stations.BabyStation.INSTANCE.getBabyStation()
                .localSettings.getMicSensitivityLevel() == MicSensitivityLevel.LOW ? true : null);
        // What this phone keeps for its next start.
        LocalBabyStationSettings restarted = new LocalBabyStationSettings();
        if (restarted.getMicSensitivityLevel() == MicSensitivityLevel.LOW) {
            System.out.println("JOB settings: the parent set the microphone's sensitivity, kept for the next start");
        }
        restarted.release();
        new File(dir, "sensitivity").createNewFile();

        waitForTheParent(dir);
    }

    /** Monitoring goes on until the parent is done. */
    private static void waitForTheParent(File dir) throws Exception {
        File done = new File(dir, "done");
        for (int i = 0; i < 6 && !done.exists(); i++) {
            try {
                baby.until("the parent done", done::exists);
            } catch (AssertionError stillWaiting) {
                // the parent is not done yet: monitoring goes on
            }
        }
        ShadowAudioRecord.clearSource();
    }

    /** A second baby station: pairs by its code (the file "code2") and monitors, silent, until the parent is done. */
    @RunWith(RobolectricTestRunner.class)
    public static class Playroom {
        @Test
        public void run() throws Exception {
            File dir = new File(System.getProperty("pairing.dir"));
            monitor("Playroom", "code2", () -> false);
            System.out.println("JOB baby: Playroom monitoring");
            new File(dir, "playroom").createNewFile();
            waitForTheParent(dir);
        }
    }

    private static Device baby;

    /** Starts the app on a phone of this name, pairs it by its code (written to the file) and starts the Baby Station. */
    static Activity monitor(String name, String codeName, java.util.function.BooleanSupplier loud) throws Exception {
        File dir = new File(System.getProperty("pairing.dir"));
        Application app = androidx.test.core.app.ApplicationProvider.getApplicationContext();
        // The phone's camera (a front one, open while the app shows) and microphone.
        Stations.camera(app, "1");
        Stations.foreground();
        Stations.microphone(loud, 0.2, 20000);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
                Manifest.permission.POST_NOTIFICATIONS);

        baby = new Device(name);
        baby.tap(R.id.secondButton);
        baby.tap(R.id.buttonWelcomeNext);
        Stations.pairByCode(baby, R.string.wizard_manual_pairing_show_code);
        String code = baby.until("a pairing code", () -> {
            android.widget.TextView shown = (android.widget.TextView) baby.shown(R.id.pairingCode);
            String digits = shown == null ? "" : shown.getText().toString().replace(" ", "");
            return digits.matches("\\d{9}") ? digits : null;
        });
        Files.write(new File(dir, codeName + ".tmp").toPath(), code.getBytes());
        new File(dir, codeName + ".tmp").renameTo(new File(dir, codeName));
        // The first station is asked by the wizard's page, a second one of the family by a dialog.
        String pair = baby.context.getString(R.string.button_pair);
        baby.until("the pairing question", () -> baby.shownText(pair) != null
                || baby.shownText(baby.context.getString(R.string.wizard_bs_paring_confirmation_initial_pairing_question, "Mum")) != null);
        if (baby.shownText(pair) != null) baby.tap(pair); else baby.tap(R.id.btnOk);
        Stations.closeWhatsNew(baby);
        // Paired once Mum is on this phone's roster and the pairing has ended.
        baby.until("Mum paired", () -> !AppSession.getInstance().xmppClient.roster.devices.isEmpty()
                && !com.eldalix.ttm.backend.monitors.app.MonitorsApp.getInstance().pairingRequestReceiver.pairingInProgress);
        baby.tap(R.id.btnBabyStation);
        baby.until("the baby station monitoring", () -> com.eldalix.android.ttmonitor.Stations.BabyStation.INSTANCE.isActive());
        return Stations.startedActivity(baby);
    }
}
