package com.eldalix.android.ttmonitor.ui.parent_station;

import com.eldalix.android.ttmonitor.R;
import com.eldalix.android.ttmonitor.ui.wizard.Device;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The parent station of ParentStationJobsTest (an app process of its own): pairs with the baby
 * station by its code, opens "Parent Station" on the hub, selects the baby station that monitors
 * and is connected to it.
 */
@RunWith(RobolectricTestRunner.class)
public class ParentStationScript {
    @Test
    public void run() throws Exception {
        File dir = new File(System.getProperty("pairing.dir"));
        try {
            Device mum = new Device("Mum");
            mum.tap(R.id.secondButton);
            mum.tap(R.id.buttonWelcomeNext);
            mum.tap(mum.context.getString(R.string.wizard_manual_pairing_enter_code));
            File codeFile = new File(dir, "code");
            String code = mum.until("the baby station's code", () -> codeFile.exists() ? read(codeFile) : null);
            mum.type(R.id.enterCodeView, code);
            mum.until("the pairing's end", () -> mum.shown(R.id.btnDone) != null || mum.shown(R.id.buttonSkip) != null);
            mum.tap(mum.shown(R.id.btnDone) != null ? R.id.btnDone : R.id.buttonSkip);
            Stations.closeWhatsNew(mum);

            mum.tap(R.id.btnParentStation);
            Stations.startedActivity(mum);
            mum.until("Nursery listed", () -> mum.shownText("Nursery"));
            System.out.println("JOB select: Nursery listed");
            mum.tap("Nursery");
            mum.until("connected to Nursery", () -> com.eldalix.android.ttmonitor.Stations.ParentStation.INSTANCE.isRunning()
                    && com.eldalix.android.ttmonitor.Stations.ParentStation.INSTANCE.getParentStation().multiParentStation.currentSession != null
                    && mum.shown(R.id.previewContainer) != null);
            System.out.println("JOB select: connected to Nursery");
        } finally {
            new File(dir, "done").createNewFile();
        }
    }

    private static String read(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim();
        } catch (java.io.IOException e) {
            return null;
        }
    }
}
