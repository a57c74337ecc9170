package com.eldalix.android.ttmonitor.ui.baby_station;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import androidx.activity.ComponentActivity;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.TimePicker;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.preference.SwitchPreferenceCompat;
import com.eldalix.android.ttmonitor.view.actionmenu.BasicMenuItem;
import com.eldalix.ttm.backend.monitors.tasks.stations.babystation.BabyStation;
import com.eldalix.ttm.backend.common.types.MicSensitivityLevel;
import com.eldalix.ttm.backend.common.video.motiondetection.CameraMotionDetectionSensitivity;
import com.eldalix.android.ttmonitor.platform.platform_classes.utils.TimeFormatter;
import java.util.ArrayList;
import java.util.List;
import static org.junit.Assert.assertNull;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.test.core.app.ApplicationProvider;
import com.eldalix.android.ttmonitor.R;
import com.eldalix.android.ttmonitor.StartedServices;
import com.eldalix.android.ttmonitor.Stations;
import com.eldalix.android.ttmonitor.activity.BabyStationActivity;
import com.eldalix.android.ttmonitor.activity.MainActivity;
import com.eldalix.android.ttmonitor.view.BSNoiseMeter;
import com.eldalix.android.ttmonitor.ui.settings.AppScreens;
import com.eldalix.android.ttmonitor.ui.purchase.PlayStore;
import com.eldalix.ttm.backend.common.core.network.parseapi.ParseCurrentUser;
import com.eldalix.ttm.backend.common.tasks.applifestyle.AppSession;
import com.eldalix.ttm.backend.monitors.tasks.stations.babystation.BabyStationMonitoringState;
import com.eldalix.ttm.backend.common.tasks.stations.VoiceState;
import pb.PbComm;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;
import androidx.lifecycle.Lifecycle;
import com.eldalix.ttm.backend.common.video.PhotoAsset;
import org.robolectric.annotation.Config;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowAudioRecord;

/**
 * The baby station from the app's start, on the local backend (build/backend.sh): the home hub's
 * "Baby Station" opens the monitoring screen; a paired parent phone starts the monitoring; a loud
 * sound in the microphone moves the noise meter and reaches the parent as awake, a quiet one as
 * sleeping.
 */
@RunWith(RobolectricTestRunner.class)
public class BabyStationMonitoringTest {

    /** What the emulated microphone hears: loud or silent. */
    private volatile boolean loud;
    private ParentPhone parent;

    /** Robolectric keeps static state between test classes: start as a new process would. */
    @Before
    public void freshProcess() {
        AppScreens.INSTANCE.freshProcess();
        // The phone's camera: a front one.
        com.eldalix.android.ttmonitor.ui.parent_station.Stations.camera(ApplicationProvider.getApplicationContext(), "1");
        com.eldalix.android.ttmonitor.ui.parent_station.Stations.microphone(() -> loud, 0.2, 20000);
    }

    @After
    public void tearDown() {
        // The phone leaves the baby station, as its back button does.
        if (Stations.BabyStation.INSTANCE.isActive()) Stations.BabyStation.INSTANCE.stop();
        idle();
        if (parent != null) parent.close();
        ShadowAudioRecord.clearSource();
    }

    /** The home hub up to the baby station's monitoring screen, with a paired parent phone online. */
    Activity openBabyStation() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
                Manifest.permission.POST_NOTIFICATIONS);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity home = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        assertTrue("online", StartedServices.await(() -> AppSession.getInstance().isConnected(), 60000));
        parent = new ParentPhone(ParseCurrentUser.instance.sessionToken);
        assertTrue("the parent phone is paired", StartedServices.await(
                () -> AppSession.getInstance().xmppClient.roster.devices.size() == 1, 30000));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        home.findViewById(R.id.btnBabyStation).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent next = shadowOf(home).getNextStartedActivity();
        assertNotNull("the baby station opens", next);
        assertEquals(BabyStationActivity.class.getName(), next.getComponent().getClassName());
        Activity station = Robolectric.buildActivity(BabyStationActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return station;
    }

    static Fragment current(Activity station) {
        Fragment host = ((FragmentActivity) station).getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    static BabyStationFragment screen(Activity station) {
        return (BabyStationFragment) current(station);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    static List<BasicMenuItem> menuItems(View root) {
        List<BasicMenuItem> items = new ArrayList<>();
        if (root instanceof BasicMenuItem) items.add((BasicMenuItem) root);
        else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) items.addAll(menuItems(((ViewGroup) root).getChildAt(i)));
        }
        return items;
    }

    /** Taps the screen's menu button, then the item with this title. */
    static void menu(Activity station, int title) {
        View waiting = station.findViewById(R.id.btnMenuWaiting);
        (waiting.getVisibility() == View.VISIBLE ? waiting : station.findViewById(R.id.btnMenuMonitoring)).performClick();
        idle();
        for (BasicMenuItem item : menuItems(station.getWindow().getDecorView())) {
            if (item.getBinding().title.getText().toString().equals(station.getString(title))) {
                item.performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no menu item " + station.getString(title));
    }

    /** The screen's pop-up with this tag, while it shows. */
    static DialogFragment popup(Activity station, String tag) {
        DialogFragment popup = (DialogFragment) screen(station).getChildFragmentManager().findFragmentByTag(tag);
        return popup != null && popup.isAdded() && popup.getDialog() != null && popup.getDialog().isShowing() ? popup : null;
    }

    @Test
    public void aLoudSoundReachesTheParentAsAwakeAndSilenceAsSleeping() throws Exception {
        Activity station = openBabyStation();
        assertNotNull("the monitoring screen shows", screen(station));

        parent.startMonitoring(AppSession.getInstance().getJid().asString().toString());
        assertTrue("monitoring runs", StartedServices.await(() -> BabyStationViewModel.Companion.getBabyStation().monitoringState
                == BabyStationMonitoringState.ACTIVE_MONITORING_RUNNING, 20000));

        loud = true;
        BSNoiseMeter meter = station.findViewById(R.id.noiseMeter);
        assertTrue("the noise meter moves", StartedServices.await(() -> meter.getNoiseLevel() > 0.3, 10000));
        // Awake: the baby's sound streams to the parent, whose player turns it into the noisy state.
        assertTrue("awake at the parent", StartedServices.await(
                () -> parent.audio().stream().anyMatch(packet -> !packet.getData().isEmpty()), 10000));

        loud = false;
        assertTrue("the noise meter falls", StartedServices.await(() -> meter.getNoiseLevel() == 0, 10000));
        // Sleeping: once the baby station counts the quiet as silence, no more sound comes, and
        // the parent's player falls silent.
        assertTrue("silence at the baby station", StartedServices.await(() -> BabyStationViewModel.Companion
                .getBabyStation().micMonitor.voiceState == VoiceState.SILENT, 10000));
        int packets = parent.audio().size();
        StartedServices.await(() -> false, 3000);
        assertEquals("sleeping at the parent", packets, parent.audio().size());

        // Stop: the station asks to be sure, then ends the monitoring and waits for a parent again.
        station.findViewById(R.id.btnStop).performClick();
        idle();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue("monitoring stops", StartedServices.await(() -> BabyStationViewModel.Companion.getBabyStation().monitoringState
                != BabyStationMonitoringState.ACTIVE_MONITORING_RUNNING, 10000));
        // the parent has answered the stop request: its session is gone (the tear-down's stop finds none to ask again)
        assertTrue("the parent's session ends", StartedServices.await(() -> BabyStationViewModel.Companion.getBabyStation()
                .getConnectedSessions().isEmpty(), 10000));
        idle();
        assertEquals(View.VISIBLE, station.findViewById(R.id.btnMenuWaiting).getVisibility());
    }

    @Test
    public void aBatteryChangeWhileMonitoringReachesTheStation() throws Exception {
        openBabyStation();
        parent.startMonitoring(AppSession.getInstance().getJid().asString().toString());
        assertTrue("monitoring runs", StartedServices.await(() -> BabyStationViewModel.Companion.getBabyStation().monitoringState
                == BabyStationMonitoringState.ACTIVE_MONITORING_RUNNING, 20000));

        // The phone's battery falls to 37 %: the system's broadcast reaches the monitor service's receiver.
        ApplicationProvider.getApplicationContext().sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING)
                .putExtra(BatteryManager.EXTRA_LEVEL, 37).putExtra(BatteryManager.EXTRA_SCALE, 100));
        idle();
        assertEquals(37, BabyStationViewModel.Companion.getBabyStation().batteryMonitor.status.level);
    }

    @Test
    @Config(shadows = com.eldalix.android.ttmonitor.ui.parent_station.Stations.CameraSession.class)
    public void aSnapshotIsTheCamerasNextFrame() throws Exception {
        Lifecycle before = com.eldalix.android.ttmonitor.ui.parent_station.Stations.foreground();
        try {
            Activity station = openBabyStation();
            parent.startMonitoring(AppSession.getInstance().getJid().asString().toString());
            assertTrue("the camera's preview shows", StartedServices.await(
                    () -> station.findViewById(R.id.cameraTextureView).getVisibility() == View.VISIBLE, 20000));
            AtomicReference<PhotoAsset> photo = new AtomicReference<>();
            screen(station).takePhoto(photo::set);
            assertTrue("a snapshot", StartedServices.await(() -> photo.get() != null, 5000));
            // a JPEG picture
            assertEquals((byte) 0xFF, photo.get().data[0]);
            assertEquals((byte) 0xD8, photo.get().data[1]);
        } finally {
            com.eldalix.android.ttmonitor.ui.parent_station.Stations.background(before);
        }
    }

    @Test
    public void theSensitivityPopupsSetTheStationsThresholds() throws Exception {
        Activity station = openBabyStation();
        BabyStation baby = BabyStationViewModel.Companion.getBabyStation();

        menu(station, R.string.noise_sensitivity_title);
        Dialog noise = popup(station, "dialog_noise_sensitivity").getDialog();
        noise.findViewById(R.id.radioButtonLow).performClick();
        noise.findViewById(R.id.btnOk).performClick();
        idle();
        assertEquals(MicSensitivityLevel.LOW, baby.localSettings.getMicSensitivityLevel());
        assertEquals(MicSensitivityLevel.LOW.getRatio(), baby.micMonitor.audioSource.volumeProducer.sensitivity, 1e-6);

        // Cancel gives the level back.
        menu(station, R.string.noise_sensitivity_title);
        noise = popup(station, "dialog_noise_sensitivity").getDialog();
        noise.findViewById(R.id.radioButtonVeryHigh).performClick();
        assertEquals(MicSensitivityLevel.VERY_HIGH.getRatio(), baby.micMonitor.audioSource.volumeProducer.sensitivity, 1e-6);
        noise.findViewById(R.id.btnCancel).performClick();
        idle();
        assertEquals(MicSensitivityLevel.LOW, baby.localSettings.getMicSensitivityLevel());
        assertEquals(MicSensitivityLevel.LOW.getRatio(), baby.micMonitor.audioSource.volumeProducer.sensitivity, 1e-6);

        // Motion detection's sensitivity is a paid feature: the account pays.
        PlayStore.premium(true);
        menu(station, R.string.motion_detection_title);
        Dialog motion = popup(station, "MotionDetectionSetupPopupDialogFragment").getDialog();
        motion.findViewById(R.id.radioButtonLow).performClick();
        motion.findViewById(R.id.btnOk).performClick();
        idle();
        assertNull(popup(station, "MotionDetectionSetupPopupDialogFragment"));
        assertEquals(CameraMotionDetectionSensitivity.LOW, baby.localSettings.getMotionDetectionSensitivity());
        assertEquals(CameraMotionDetectionSensitivity.LOW, baby.motionDetector.sensitivity);
    }

    @Test
    public void dimScreenNightLightAndFlashlightOpenAndClose() throws Exception {
        Activity station = openBabyStation();

        menu(station, R.string.button_dim_screen);
        DialogFragment dim = popup(station, "fragment_dim");
        assertNotNull("the screen dims", dim);
        dim.requireView().performClick();
        idle();
        assertNull("a tap lights it again", popup(station, "fragment_dim"));

        menu(station, R.string.night_light_title);
        DialogFragment nightLight = popup(station, "fragment_night_light");
        assertNotNull("the night light shows", nightLight);
        nightLight.requireView().findViewById(R.id.closeButton).performClick();
        idle();
        assertNull("the night light closes", popup(station, "fragment_night_light"));

        // The parent lights the front camera's scene: the screen is the flashlight.
        String baby = AppSession.getInstance().getJid().asString().toString();
        parent.startMonitoring(baby);
        assertTrue("monitoring runs", StartedServices.await(() -> BabyStationViewModel.Companion.getBabyStation().monitoringState
                == BabyStationMonitoringState.ACTIVE_MONITORING_RUNNING, 20000));
        parent.flashlight(baby, true, 0.8f);
        assertTrue("the screen flashlight shows", StartedServices.await(
                () -> popup(station, "DisplayFlashlightDialogFragment") != null, 10000));
        parent.flashlight(baby, false, -1f);
        assertTrue("the screen flashlight closes", StartedServices.await(
                () -> popup(station, "DisplayFlashlightDialogFragment") == null, 10000));
    }

    @Test
    public void theMenusProfileItemOpensTheAvatarEditorAndItsCustomization() throws Exception {
        Activity station = openBabyStation();

        menu(station, R.string.my_dog_title);
        Fragment editor = current(station);
        assertTrue(String.valueOf(editor), editor instanceof com.eldalix.android.ttmonitor.ui.settings.avatar.AvatarEditFragment);
        editor.requireView().findViewById(R.id.bgAppearance).performClick();
        idle();
        assertTrue(String.valueOf(current(station)),
                current(station) instanceof com.eldalix.android.ttmonitor.ui.settings.avatar.customization.CustomizeAvatarFragment);
    }

    @Test
    public void aScheduleIsSavedAndShown() throws Exception {
        Activity station = openBabyStation();
        // Scheduled monitoring is a paid feature: the account pays.
        PlayStore.premium(true);

        menu(station, R.string.scheduled_start_title);
        PreferenceFragmentCompat settings = (PreferenceFragmentCompat) current(station);
        PreferenceGroup screen = settings.getPreferenceScreen();
        screen.getPreference(0).performClick();
        idle();
        assertTrue("scheduled monitoring is on", ((SwitchPreferenceCompat) screen.getPreference(0)).isChecked());
        PreferenceGroup schedules = (PreferenceGroup) screen.getPreference(1);
        assertTrue(schedules.isVisible());
        schedules.getPreference(schedules.getPreferenceCount() - 1).performClick();
        idle();

        // Monitoring starts in two hours and a half, for an hour.
        int hour = (java.util.Calendar.getInstance().get(java.util.Calendar.HOUR_OF_DAY) + 2) % 24;
        String startsAt = TimeFormatter.Companion.create().formatTime(hour, 30);
        View editor = current(station).requireView();
        TimePicker from = editor.findViewById(R.id.fromTime);
        from.setHour(hour);
        from.setMinute(30);
        TimePicker to = editor.findViewById(R.id.toTime);
        to.setHour((hour + 1) % 24);
        to.setMinute(30);
        ((Toolbar) editor.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.save, 0);
        idle();

        settings = (PreferenceFragmentCompat) current(station);
        schedules = (PreferenceGroup) settings.getPreferenceScreen().getPreference(1);
        assertEquals("the saved schedule and the add row", 2, schedules.getPreferenceCount());
        assertTrue(schedules.getPreference(0).getTitle().toString(), schedules.getPreference(0).getTitle().toString().contains(startsAt));

        ((ComponentActivity) station).getOnBackPressedDispatcher().onBackPressed();
        idle();
        String shown = ((TextView) station.findViewById(R.id.schedulerStartTimeText)).getText().toString();
        assertTrue(shown, shown.contains(startsAt));
    }
}
