package com.eldalix.android.ttmonitor.ui.parent_station;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import com.eldalix.android.ttmonitor.R;
import com.eldalix.android.ttmonitor.ui.wizard.Device;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The baby station of ParentStationJobsTest (an app process of its own): shows its pairing code,
 * answers the parent's pairing request, starts the Baby Station from the hub and monitors until
 * the parent is done.
 */
@RunWith(RobolectricTestRunner.class)
public class BabyStationScript {
    @Test
    public void run() throws Exception {
        File dir = new File(System.getProperty("pairing.dir"));
        Device baby = new Device("Nursery");
        shadowOf((Application) baby.context).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA, Manifest.permission.POST_NOTIFICATIONS);
        baby.tap(R.id.secondButton);
        baby.tap(R.id.buttonWelcomeNext);
        baby.tap(baby.context.getString(R.string.wizard_manual_pairing_show_code));
        String code = baby.until("a pairing code", () -> {
            android.widget.TextView shown = (android.widget.TextView) baby.shown(R.id.pairingCode);
            String digits = shown == null ? "" : shown.getText().toString().replace(" ", "");
            return digits.matches("\\d{9}") ? digits : null;
        });
        Files.write(new File(dir, "code.tmp").toPath(), code.getBytes());
        new File(dir, "code.tmp").renameTo(new File(dir, "code"));
        baby.until("the pairing question", () -> baby.shownText(baby.context.getString(R.string.wizard_bs_paring_confirmation_initial_pairing_question, "Mum")));
        baby.tap(R.id.btnOk);
        Stations.closeWhatsNew(baby);
        baby.until("Mum paired", () -> !com.eldalix.ttm.backend.common.tasks.applifestyle.AppSession.getInstance().xmppClient.roster.devices.isEmpty());
        baby.tap(R.id.btnBabyStation);
        baby.until("the baby station monitoring", () -> com.eldalix.android.ttmonitor.Stations.BabyStation.INSTANCE.isActive());
        Stations.startedActivity(baby);
        System.out.println("JOB baby: monitoring");
        File done = new File(dir, "done");
        for (int i = 0; i < 6 && !done.exists(); i++) {
            try {
                baby.until("the parent done", done::exists);
            } catch (AssertionError stillWaiting) {
                // the parent is not done yet: monitoring goes on
            }
        }
    }
}
