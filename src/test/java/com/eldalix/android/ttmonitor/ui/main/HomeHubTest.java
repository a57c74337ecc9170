package com.eldalix.android.ttmonitor.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.navigation.fragment.NavHostFragment;
import androidx.test.core.app.ApplicationProvider;
import com.eldalix.android.ttmonitor.R;
import com.eldalix.android.ttmonitor.StartedServices;
import com.eldalix.android.ttmonitor.activity.MainActivity;
import com.eldalix.ttm.backend.LocalBackend;
import com.eldalix.ttm.backend.common.tasks.applifestyle.AppSession;
import com.eldalix.ttm.backend.common.tasks.cloudaccount.CloudAccount;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start's path: the launcher intent opens MainActivity, the device is signed in and online,
 * and the navigation host shows the home hub with its Baby-station and Parent-station choices.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeHubTest {

    /** Robolectric keeps static state between test classes: start as a new process would. */
    @Before
    public void freshProcess() {
        LocalBackend.freshProcess();
    }

    @Test
    public void launcherIntentShowsTheHomeHubWithBothStationChoices() throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertNotNull(launch);
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());

        Activity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // The session signs the device in on the backend (build/backend.sh) and logs it in on XMPP.
        assertTrue("signed in and online", StartedServices.await(
                () -> CloudAccount.hasCurrentUser() && AppSession.getInstance().isConnected(), 60000));
        assertFalse("an anonymous account", CloudAccount.isLoggedIn());
        // The hub hears of the connect from the session's thread and shows the choices after 500 ms.
        Button baby = activity.findViewById(R.id.btnBabyStation);
        Button parent = activity.findViewById(R.id.btnParentStation);
        for (int i = 0; i < 40 && !(baby.isShown() && parent.isShown()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }

        Fragment host = ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        assertTrue(host instanceof NavHostFragment);
        Fragment shown = host.getChildFragmentManager().getPrimaryNavigationFragment();
        assertTrue("home hub shown, not " + shown, shown instanceof MainFragment);

        assertEquals(context.getString(R.string.button_baby_station), baby.getText().toString());
        assertEquals(context.getString(R.string.button_parent_station), parent.getText().toString());
        assertTrue(baby.isShown() && parent.isShown());
    }
}
