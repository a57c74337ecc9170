package com.eldalix.android.ttmonitor.ui.main.permission_flow;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.test.core.app.ApplicationProvider;
import com.eldalix.android.ttmonitor.R;
import com.eldalix.android.ttmonitor.StartedApp;
import com.eldalix.android.ttmonitor.ui.dialogs.PermissionListDialogFragment;
import com.eldalix.ttm.backend.common.comm.core.utils.Jid;
import com.eldalix.ttm.backend.common.tasks.applifestyle.AppSession;
import com.eldalix.ttm.backend.common.tasks.pairing.pairinggroups.PairingGroup;
import com.eldalix.ttm.backend.common.tasks.xmpp.XmppDevice;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Job 21 from the start: with a paired device, the hub's Baby Station first lists the permissions
 * the station still lacks (microphone, camera, do-not-disturb access); back keeps the list, its
 * button asks the system for them, closing it starts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionListTest {

    private StartedApp app;

    @Before
    public void startWithAPairedDevice() {
        StartedApp.freshProcess();
    }

    private void launchWithAPairedDevice() {
        app = StartedApp.launch();
        app.waitFor("the connected hub", () -> app.activity.findViewById(R.id.btnBabyStation).isShown());
        AppSession.getInstance().xmppClient.roster.devices.add(
                new XmppDevice("Parent phone", Jid.parse("parent__1@localhost/android"), PairingGroup.others, false));
    }

    private PermissionListDialogFragment openList() {
        launchWithAPairedDevice();
        app.activity.findViewById(R.id.btnBabyStation).performClick();
        app.waitFor("the permission list", () -> app.shown().getChildFragmentManager().findFragmentByTag(BSPermissionFlow.TAG) != null
                && app.shown().getChildFragmentManager().findFragmentByTag(BSPermissionFlow.TAG).getChildFragmentManager()
                .findFragmentByTag("PermissionListDialogFragment") != null);
        return (PermissionListDialogFragment) app.shown().getChildFragmentManager().findFragmentByTag(BSPermissionFlow.TAG)
                .getChildFragmentManager().findFragmentByTag("PermissionListDialogFragment");
    }

    @Test
    public void theListNamesTheMissingPermissionsAndItsButtonAsksForThem() {
        PermissionListDialogFragment list = openList();
        LinearLayout items = list.requireView().findViewById(R.id.container);
        assertEquals(3, items.getChildCount());
        assertEquals(app.activity.getString(R.string.microphone_permission_title),
                ((TextView) items.getChildAt(0).findViewById(R.id.titlePermission)).getText().toString());

        // back does not close the list
        list.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        list.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(true, list.getDialog().isShowing());

        list.requireView().findViewById(R.id.setPermissionsButton).performClick();
        app.waitFor("the system's permission request", () -> shadowOf(app.activity).getLastRequestedPermission() != null);
        assertArrayEquals(BSPermissionFlow.Companion.neededPermissions().toArray(),
                shadowOf(app.activity).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void closingTheListStartsNoStation() {
        shadowOf((Application) ApplicationProvider.getApplicationContext()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        PermissionListDialogFragment list = openList();
        assertEquals(2, ((LinearLayout) list.requireView().findViewById(R.id.container)).getChildCount());

        list.dismiss();
        app.waitFor("the flow ends", () -> app.shown().getChildFragmentManager().findFragmentByTag(BSPermissionFlow.TAG) == null);
        assertNull(shadowOf(app.activity).getLastRequestedPermission());
        assertNull(shadowOf(app.activity).getNextStartedActivity());
        assertFalse(list.isAdded());
    }

    private static android.app.Dialog batteryDialog() {
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(android.R.id.button1) != null) return dialog;
        }
        return null;
    }

    @Test
    public void monitoringStoppedInTheBackgroundLeadsToTheBatteryGuidance() {
        // a device paired before, whose last run's monitor service did not end normally
        com.eldalix.ttm.backend.common.core.UserDefaults.getInstance().setBoolean("Roster.initialPairingDone", true);
        com.eldalix.ttm.backend.monitors.PersistentAppState.getInstance().saveState(pb.PbAppState.State.getDefaultInstance());
        com.eldalix.android.ttmonitor.MyApp.Companion.getSettings().getPreferences().edit().putBoolean("close_app_service_normally", false).commit();
        app = StartedApp.launch();
        app.waitFor("the battery dialog", () -> batteryDialog() != null);
        batteryDialog().findViewById(android.R.id.button1).performClick();
        app.waitFor("the battery guidance", () -> app.shown() instanceof com.eldalix.android.ttmonitor.ui.help.FaqBatteryOptimizationFragment);

        app.activity.findViewById(R.id.tvStep1).performClick();
        app.waitFor("the explanation", () -> app.shown().getParentFragmentManager().findFragmentByTag("BatteryOptimizationDialogFragment") != null);

        app.activity.findViewById(R.id.tvStep2).performClick();
        Intent settings = shadowOf(app.activity).getNextStartedActivity();
        assertEquals("android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS", settings.getAction());
        assertEquals("package:" + app.activity.getPackageName(), settings.getDataString());
    }
}
