package com.eldalix.android.ttmonitor.ui.wizard;

import com.eldalix.android.ttmonitor.R;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Device B of PairByCodeTest (run in a process of its own by AppProcess): enters a wrong code,
 * then the code device A shows (refused while A's free account has a tablet paired, then again),
 * lists A among its paired devices, and signs up, logs out and logs in again from the side menu.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceEntersCode {
    @Test
    public void run() throws Exception {
        File dir = new File(System.getProperty("pairing.dir"));
        Device b = new Device("Device B");
        b.tap(R.id.secondButton); // skips the onboarding guide over the wizard's welcome
        b.tap(R.id.buttonWelcomeNext);
        b.tap(b.context.getString(R.string.wizard_manual_pairing_enter_code));
        b.type(R.id.enterCodeView, "000000000");
        b.until("the pairing error", () -> b.shownText(b.context.getString(R.string.pairing_error_code_not_found)));
        System.out.println("JOB wrong code: pairing error shown");
        b.tap(b.context.getString(R.string.button_ok));

        File codeFile = new File(dir, "code");
        String code = b.until("device A's code", () -> codeFile.exists() ? read(codeFile) : null);
        b.type(R.id.enterCodeView, code);
        b.until("the free-tier limit", () -> b.shownText(b.context.getString(R.string.free_pairing_limit_dialog_message)));
        System.out.println("JOB limit: free-tier limit shown");
        b.tap(b.context.getString(R.string.button_ok));
        b.until("A's tablet unpaired", () -> new File(dir, "unpaired").exists());
        b.type(R.id.enterCodeView, code);
        b.until("the pairing's end", () -> b.shown(R.id.btnDone) != null || b.shown(R.id.buttonSkip) != null);
        b.tap(b.shown(R.id.btnDone) != null ? R.id.btnDone : R.id.buttonSkip);
        System.out.println("JOB pair: paired with Device A");

        b.openSettings(R.string.paired_devices_title);
        b.until("Device A listed", () -> b.shownText("Device A"));
        System.out.println("JOB list: Device A listed");

        String email = "family" + System.nanoTime() + "@example.com";
        b.back();
        b.tap(b.context.getString(R.string.my_account_title));
        b.tap(b.context.getString(R.string.account_button_sign_up));
        b.tap(b.context.getString(R.string.button_set_up_family_account));
        b.type(R.id.familyNameEditText, "Smith");
        b.type(R.id.emailEditText, email);
        b.type(R.id.passwordEditText, "secret1");
        b.tap(R.id.submitButton);
        b.until("signed up", () -> b.shownText(email));
        b.tap(R.id.btnLogout);
        b.until("logged out, back at the hub", () -> b.shown(R.id.btnParentStation));
        b.until("online again", () -> com.eldalix.ttm.backend.common.tasks.cloudaccount.CloudAccount.hasCurrentUser()
                && com.eldalix.ttm.backend.common.tasks.applifestyle.AppSession.getInstance().isConnected());
        b.openSettings(R.string.my_account_title);
        b.tap(b.context.getString(R.string.account_button_log_in));
        b.type(R.id.email, email);
        b.type(R.id.password, "secret1");
        b.tap(R.id.loginButton);
        b.until("logged in", () -> b.shownText(email));
        System.out.println("JOB account: signed up, logged out and logged in as " + email);
    }

    private static String read(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath())).trim();
        } catch (java.io.IOException e) {
            return null;
        }
    }
}
