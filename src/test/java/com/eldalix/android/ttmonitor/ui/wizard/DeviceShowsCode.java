package com.eldalix.android.ttmonitor.ui.wizard;

import com.eldalix.android.ttmonitor.R;
import com.eldalix.ttm.backend.LocalBackend;
import com.eldalix.ttm.backend.common.tasks.applifestyle.AppSession;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Device A of PairByCodeTest (run in a process of its own by AppProcess): shows its pairing code,
 * refuses the device that enters it while a tablet is paired (a free account), answers its request
 * once the tablet is unpaired, then lists that device among its paired devices and renames it.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceShowsCode {
    @Test
    public void run() throws Exception {
        File dir = new File(System.getProperty("pairing.dir"));
        Device a = new Device("Device A");
        a.tap(R.id.secondButton); // skips the onboarding guide over the wizard's welcome
        a.tap(R.id.buttonWelcomeNext);
        a.tap(a.context.getString(R.string.wizard_manual_pairing_show_code));
        String code = a.until("a pairing code", () -> {
            android.widget.TextView shown = (android.widget.TextView) a.shown(R.id.pairingCode);
            String digits = shown == null ? "" : shown.getText().toString().replace(" ", "");
            return digits.matches("\\d{9}") ? digits : null;
        });
        System.out.println("JOB wizard: code shown " + code);
        LocalBackend.Peer tablet = new LocalBackend.Peer("Tablet");
        String request = tablet.call("requestDevicePairing", new JSONObject().put("myJID", tablet.jid().getFullJid())
                .put("requestedJID", LocalBackend.appJid().getBareJid())).getString("requestId");
        LocalBackend.result("confirmDevicePairing", Map.of("pairingRequestId", request,
                "confirmingDeviceJID", LocalBackend.appJid().getFullJid(), "confirmingPairingType", "INITIAL"));
        List<?> paired = AppSession.getInstance().xmppClient.roster.devices;
        a.until("the tablet paired", () -> !paired.isEmpty());
        Files.write(new File(dir, "code.tmp").toPath(), code.getBytes());
        new File(dir, "code.tmp").renameTo(new File(dir, "code"));

        a.until("the pairing question", () -> a.shownText(a.context.getString(R.string.wizard_bs_paring_confirmation_initial_pairing_question, "Device B")));
        a.tap(R.id.btnOk);
        a.until("the premium offer", () -> a.shownText(a.context.getString(R.string.premium_title)));
        System.out.println("JOB limit: Device B refused, premium offered");
        LocalBackend.result("unpairDevice", Map.of("xmppLogin", tablet.login));
        a.until("the tablet unpaired", paired::isEmpty);
        a.back();
        Files.write(new File(dir, "unpaired").toPath(), new byte[0]);
        a.until("the pairing question", () -> a.shownText(a.context.getString(R.string.wizard_bs_paring_confirmation_initial_pairing_question, "Device B")));
        a.tap(R.id.btnOk);
        a.until("the wizard closed", () -> a.shown(R.id.btnParentStation));
        System.out.println("JOB answer: paired with Device B");

        a.openSettings(R.string.paired_devices_title);
        a.until("Device B listed", () -> a.shownText("Device B"));
        System.out.println("JOB list: Device B listed");
        a.tap("Device B", R.id.btnMenu);
        a.tap(a.context.getString(R.string.button_rename));
        a.type("Nursery");
        a.tap(a.context.getString(R.string.button_rename));
        a.until("the new name listed", () -> a.shownText("Nursery"));
        System.out.println("JOB rename: Device B listed as Nursery");
    }
}
