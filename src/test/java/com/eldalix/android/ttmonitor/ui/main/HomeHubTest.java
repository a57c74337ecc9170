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
import com.eldalix.ttm.backend.common.app.CommonApp;
import com.eldalix.ttm.backend.common.comm.MonitorComm;
import com.eldalix.ttm.backend.common.core.UserDefaults;
import com.eldalix.ttm.backend.common.core.db.CommonDatabase;
import com.eldalix.ttm.backend.common.core.network.parseapi.ParseCurrentUser;
import com.eldalix.ttm.backend.common.tasks.applifestyle.AppFocus;
import com.eldalix.ttm.backend.common.tasks.applifestyle.AppSession;
import com.eldalix.ttm.backend.common.tasks.cloudaccount.CloudAccount;
import com.eldalix.ttm.backend.common.tasks.xmpp.XmppLoginManager;
import com.eldalix.ttm.backend.monitors.MonitorsAppState;
import com.eldalix.ttm.backend.monitors.PersistentAppState;
import com.eldalix.ttm.backend.monitors.app.MonitorsApp;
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
        UserDefaults.instance = null;
        CommonApp.instance = new MonitorsApp(CommonDatabase.getDatabase(), UserDefaults.getInstance());
        ParseCurrentUser.instance = new ParseCurrentUser();
        XmppLoginManager.instance = null;
        AppSession.instance = null;
        AppFocus.instance = null;
        PersistentAppState.instance = null;
        MonitorsAppState.instance = null;
        MonitorComm.instance = null;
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
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        Fragment host = ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        assertTrue(host instanceof NavHostFragment);
        Fragment shown = host.getChildFragmentManager().getPrimaryNavigationFragment();
        assertTrue("home hub shown, not " + shown, shown instanceof MainFragment);

        Button baby = activity.findViewById(R.id.btnBabyStation);
        Button parent = activity.findViewById(R.id.btnParentStation);
        assertEquals(context.getString(R.string.button_baby_station), baby.getText().toString());
        assertEquals(context.getString(R.string.button_parent_station), parent.getText().toString());
        assertTrue(baby.isShown() && parent.isShown());
    }
}
