package com.eldalix.ttm.backend.monitors.tasks.stations.parentstation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.eldalix.ttm.backend.common.configuration.CommonConfiguration;
import com.eldalix.ttm.backend.common.core.UserDefaults;
import com.eldalix.ttm.backend.common.core.db.CommonDatabase;
import com.eldalix.ttm.backend.monitors.app.MonitorsDatabase;
import com.eldalix.ttm.backend.common.tasks.p2p.webrtc.WebRtcVideoQuality;
import com.eldalix.ttm.backend.monitors.configuration.MonitorsConfiguration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pb.PbComm;

/** Parent-station settings: first-run defaults that keep the user's choices, alert tunes and video quality per network. */
@RunWith(RobolectricTestRunner.class)
public class ParentStationSettingsTest {

    @Before
    public void setUp() {
        CommonDatabase.instance = new MonitorsDatabase();
        UserDefaults.instance = null;
        MonitorsConfiguration configuration = new MonitorsConfiguration();
        configuration.backgroundMonitoringEnabledByDefault = false;
        CommonConfiguration.instance = configuration;
        // the platform classes are MyApp's: the tunes take their sound files from AudioFileNameProvider
    }

    @Test
    public void firstRunDefaultsAreWrittenOnceAndTheUsersChoicesStay() {
        ParentStationSettings settings = new ParentStationSettings();
        assertTrue(settings.isAudioNotificationEnabled());
        assertEquals(AudioNotificationTune.MELODIC, settings.getAudioNotificationTune());
        // the background-monitoring default comes from the configuration
        assertFalse(settings.isBackgroundMonitoringEnabled());

        UserDefaults.getInstance().setBoolean("audioNotificationEnabled", false);
        UserDefaults.getInstance().storeValue("audioNotificationTune", AudioNotificationTune.DISCREET.value, false);
        ParentStationSettings again = new ParentStationSettings();
        assertFalse(again.isAudioNotificationEnabled());
        assertEquals(AudioNotificationTune.DISCREET, again.getAudioNotificationTune());

        UserDefaults.getInstance().storeValue("audioNotificationTune", "retired-tune", false);
        assertEquals(AudioNotificationTune.DEFAULT, again.getAudioNotificationTune());
    }

    @Test
    public void tunesPlayTheirStartSoundOnAnErrorAndTheirEndSoundWhenCleared() {
        // The app's files folder differs per test sandbox, so only the folder's own part is compared
        assertTrue(AudioNotificationTune.MELODIC.getAlternateFileName().endsWith("/audio/melodic_alert_start.ogg"));
        assertTrue(AudioNotificationTune.DISCREET.getFileName().endsWith("/audio/discrete_alert_end.ogg"));
    }

    @Test
    public void videoQualityIsKeptPerNetworkWithMediumOnMobileAndHighOnWifi() {
        VideoSettings video = new ParentStationSettings().videoSettings;
        assertEquals(WebRtcVideoQuality.MEDIUM, video.getMobileVideoQuality());
        assertEquals(WebRtcVideoQuality.HIGH, video.getWifiVideoQuality());

        UserDefaults.getInstance().setInteger("videoQualityCellular", PbComm.VideoQualityType.LOW.getNumber());
        assertEquals(WebRtcVideoQuality.LOW, video.getMobileVideoQuality());
        assertEquals(WebRtcVideoQuality.HIGH, video.getWifiVideoQuality());
    }
}
