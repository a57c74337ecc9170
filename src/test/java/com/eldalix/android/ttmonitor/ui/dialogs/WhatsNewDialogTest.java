package com.eldalix.android.ttmonitor.ui.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;
import androidx.fragment.app.Fragment;
import com.eldalix.android.ttmonitor.R;
import com.eldalix.android.ttmonitor.StartedApp;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 25 from the start: a version not seen before opens What's new over the connected hub, with
 * its like count from the backend (build/backend.sh).
 */
@RunWith(RobolectricTestRunner.class)
public class WhatsNewDialogTest {

    @Before
    public void freshProcess() {
        StartedApp.freshProcess();
    }

    @Test
    public void aNewVersionOpensWhatsNewWithItsLikes() {
        StartedApp app = StartedApp.launch();
        app.waitFor("What's new over the hub", () -> {
            Fragment dialog = app.shown().getChildFragmentManager().findFragmentByTag("WhatsNewDialogFragment");
            return dialog != null && dialog.isResumed();
        });
        WhatsNewDialogFragment whatsNew = (WhatsNewDialogFragment) app.shown().getChildFragmentManager().findFragmentByTag("WhatsNewDialogFragment");
        assertTrue(whatsNew.getDialog().isShowing());
        app.waitFor("the like count", () -> whatsNew.requireView().findViewById(R.id.txtLikeCount).isShown());
        assertEquals("0", ((TextView) whatsNew.requireView().findViewById(R.id.txtLikeCount)).getText().toString());
    }
}
