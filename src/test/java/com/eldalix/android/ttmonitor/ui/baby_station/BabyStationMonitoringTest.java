package com.eldalix.android.ttmonitor.ui.baby_station;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.test.core.app.ApplicationProvider;
import com.eldalix.android.ttmonitor.R;
import com.eldalix.android.ttmonitor.StartedServices;
import com.eldalix.android.ttmonitor.activity.BabyStationActivity;
import com.eldalix.android.ttmonitor.activity.MainActivity;
import com.eldalix.android.ttmonitor.view.BSNoiseMeter;
import com.eldalix.ttm.backend.common.app.CommonApp;
import com.eldalix.android.ttmonitor.platform.platform_classes.audio.AudioInput;
import com.eldalix.ttm.backend.common.comm.MonitorComm;
import com.eldalix.ttm.backend.common.core.UserDefaults;
import com.eldalix.ttm.backend.common.core.db.CommonDatabase;
import com.eldalix.ttm.backend.common.core.network.parseapi.ParseCurrentUser;
import com.eldalix.ttm.backend.common.tasks.applifestyle.AppFocus;
import com.eldalix.ttm.backend.common.tasks.applifestyle.AppSession;
import com.eldalix.ttm.backend.common.tasks.xmpp.XmppLoginManager;
import com.eldalix.ttm.backend.monitors.MonitorsAppState;
import com.eldalix.ttm.backend.monitors.PersistentAppState;
import com.eldalix.ttm.backend.monitors.app.MonitorsApp;
import com.eldalix.ttm.backend.monitors.tasks.lullabies.LullabiesDao;
import com.eldalix.ttm.backend.monitors.tasks.lullabies.LullabySource;
import com.eldalix.ttm.backend.monitors.tasks.lullabies.ParseLullaby;
import com.eldalix.ttm.backend.monitors.tasks.stations.babystation.BabyStationMonitoringState;
import com.eldalix.ttm.backend.common.tasks.stations.VoiceState;
import pb.PbComm;
import java.time.Duration;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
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
        UserDefaults.instance = null;
        CommonApp.instance = new MonitorsApp(CommonDatabase.getDatabase(), UserDefaults.getInstance());
        ParseCurrentUser.instance = new ParseCurrentUser();
        XmppLoginManager.instance = null;
        AppSession.instance = null;
        AppFocus.instance = null;
        PersistentAppState.instance = null;
        MonitorsAppState.instance = null;
        MonitorComm.instance = null;
        AudioInput.mInstance = null;
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            private long sample;

            @Override
            public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
                try {
                    // 16 kHz: the time the samples take
                    Thread.sleep(Math.max(1, sizeInShorts / 16));
                } catch (InterruptedException e) {
                    return 0;
                }
                for (int i = 0; i < sizeInShorts; i++, sample++) {
                    audioData[offsetInShorts + i] = loud ? (short) (Math.sin(sample * 0.2) * 20000) : 0;
                }
                return sizeInShorts;
            }
        });
    }

    @After
    public void tearDown() {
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
        // The baby station's lullaby player starts with the first lullaby of the phone.
        new LullabiesDao().saveParseLullaby(new ParseLullaby("lullaby1", LullabySource.LIBRARY, "brahms", "Brahms", 60000, true, null));

        home.findViewById(R.id.btnBabyStation).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent next = shadowOf(home).getNextStartedActivity();
        assertNotNull("the baby station opens", next);
        assertEquals(BabyStationActivity.class.getName(), next.getComponent().getClassName());
        Activity station = Robolectric.buildActivity(BabyStationActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return station;
    }

    static BabyStationFragment screen(Activity station) {
        Fragment host = ((FragmentActivity) station).getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        return (BabyStationFragment) host.getChildFragmentManager().getPrimaryNavigationFragment();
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
    }
}
