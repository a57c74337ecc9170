package com.eldalix.ttm.backend.monitors.tasks.stations.parentstation.nightmode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.eldalix.android.ttmonitor.core.AndroidDefaultDecoder;
import com.eldalix.ttm.backend.common.CommonPlatformClasses;
import com.eldalix.ttm.backend.common.core.UserDefaults;
import com.eldalix.ttm.backend.common.core.system.PlatformThreading;
import com.eldalix.ttm.backend.common.core.system.SmartTimer;
import com.eldalix.ttm.backend.common.tasks.battery.BatteryStatus;
import com.eldalix.ttm.backend.monitors.comm.MonitorsMessages;
import com.eldalix.ttm.backend.monitors.comm.MonitorsRpcResponses;
import com.eldalix.ttm.backend.monitors.tasks.stations.MonitorState;
import com.eldalix.ttm.backend.monitors.tasks.stations.parentstation.ParentStationAudioDataOutput;
import com.eldalix.ttm.backend.monitors.tasks.stations.parentstation.ParentStationError;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pb.PbComm;

/**
 * Night mode of the parent station: the audio is muted after a calm spell when delayed audio is on,
 * a noise while muted counts the configured seconds down before the sound comes back, and the
 * newest three awake/motion events since night mode started are shown, aged as new ones arrive.
 */
@RunWith(RobolectricTestRunner.class)
public class NightModeFunctionalityTest {

    private final List<Integer> countdowns = new ArrayList<>();
    private final List<List<NightModeEventModel>> shownEvents = new ArrayList<>();
    private final NightModeFunctionality.Listener listener = new NightModeFunctionality.Listener() {
        @Override public void onStarted() { }
        @Override public void onCanceled() { }
        @Override public void onCountdown(int countDown) { countdowns.add(countDown); }
        @Override public void onEventsUpdated(List<NightModeEventModel> events) { shownEvents.add(new ArrayList<>(events)); }
        @Override public void onMonitorStateUpdated(@Nonnull MonitorState state) { }
        @Override public void onBatteryStatusUpdated(@Nonnull BatteryStatus level) { }
        @Override public void onErrorUpdated(ParentStationError error) { }
    };
    private ParentStationAudioDataOutput output;
    private NightModeFunctionality nightMode;

    @Before
    public void setUp() {
        PlatformThreading.instance = new PlatformThreading() {
            @Override
            public void enqueue(@Nonnull Runnable runnable) {
                runnable.run();
            }
        };
        CommonPlatformClasses classes = new CommonPlatformClasses();
        classes.decoderClass = AndroidDefaultDecoder.class;
        CommonPlatformClasses.instance = classes;
        // the delay setting is read from the cache, so no database is needed
        UserDefaults.instance = new UserDefaults(null);
        setDelaySeconds(3);

        output = new ParentStationAudioDataOutput("baby");
        nightMode = new NightModeFunctionality(null, 0, null, output);
        nightMode.listeners.setListener(listener);
    }

    @After
    public void tearDown() {
        nightMode.release();
        output.release();
    }

    private static void setDelaySeconds(int seconds) {
        NightModeDelayedAudio.userDefaults.cache.put("delayedAudioSeconds", String.valueOf(seconds));
    }

    private void tick() {
        nightMode.delayedAudio.timer.task.get().run();
    }

    private static PbComm.ActivityLogEvent event(long id, PbComm.ActivityLogEventType type, long start, long duration) {
        return PbComm.ActivityLogEvent.newBuilder().setId(id).setEventType(type).setStart(start).setDuration(duration).build();
    }

    @Test
    public void calmMutesAfterTheDelayAndNoiseCountsDownBeforeTheSoundReturns() {
        nightMode.stateProxyListener.onMonitorState(MonitorState.PEACE);
        assertEquals(List.of(-1), countdowns);
        assertFalse(output.mutedForDelayedPlayback);
        // the calm delay ends: muted
        nightMode.delayedAudio.muteTask.timer.task.get().run();
        assertTrue(output.mutedForDelayedPlayback);

        // a noise while muted starts the countdown from the configured seconds; past zero it unmutes.
        // The seconds are ticked here rather than by the platform timer: its first tick comes at once
        // on its own thread and could count a second down before the timer was stopped
        nightMode.delayedAudio.timer.platformTimer = new SmartTimer.PlatformTimerInterface() {
            @Override public void startTimer(Runnable runnable, long delay, boolean repeated) { }
            @Override public void stop() { }
            @Override public void setName(String name) { }
            @Override public void release() { }
        };
        nightMode.stateProxyListener.onMonitorState(MonitorState.NOISY);
        assertTrue(nightMode.delayedAudio.timer.isRunning());
        tick();
        tick();
        tick();
        assertTrue(output.mutedForDelayedPlayback);
        tick();
        assertFalse(output.mutedForDelayedPlayback);
        assertEquals(List.of(-1, 3, 2, 1, 0, -1), countdowns);
    }

    @Test
    public void delayedAudioOffNeitherMutesNorCountsDown() {
        nightMode.stateProxyListener.onMonitorState(MonitorState.PEACE);
        // switched off before the calm delay ends: the pending mute checks the setting again
        setDelaySeconds(0);
        nightMode.delayedAudio.muteTask.timer.task.get().run();
        assertFalse(output.mutedForDelayedPlayback);
        nightMode.stateProxyListener.onMonitorState(MonitorState.NOISY);
        assertEquals(List.of(-1), countdowns);
        // noise before the delay ends cancels the pending mute
        setDelaySeconds(3);
        nightMode.stateProxyListener.onMonitorState(MonitorState.PEACE);
        nightMode.stateProxyListener.onMonitorState(MonitorState.NOISY);
        assertFalse(nightMode.delayedAudio.muteTask.timer.isRunning());
        assertFalse(nightMode.delayedAudio.muted);
    }

    @Test
    public void latestEventsKeepTheNewestThreeSinceNightModeStarted() {
        NightModeLatestEvents latest = nightMode.latestEvents;
        latest.startTimeMillis = 10_000;
        PbComm.ActivityLogSession session = PbComm.ActivityLogSession.newBuilder()
                .addEvents(event(1, PbComm.ActivityLogEventType.AWAKE, 9_000, 2_000))
                .addEvents(event(2, PbComm.ActivityLogEventType.MOTION_PHOTO, 12_000, 1_000))
                .addEvents(event(3, PbComm.ActivityLogEventType.SLEEPING, 13_000, 1_000))    // not shown
                .addEvents(event(4, PbComm.ActivityLogEventType.AWAKE, 14_000, 1_000))
                .addEvents(event(5, PbComm.ActivityLogEventType.MOTION_VIDEO, 16_000, 1_000))
                .build();
        MonitorsRpcResponses.ActivityLogRpcResponse response =
                new MonitorsRpcResponses.ActivityLogRpcResponse(session, event(6, PbComm.ActivityLogEventType.SLEEPING, 17_000, 0), 0);
        latest.processActivityLogResponse(response);

        // newest first, marked new, recent, old by position; the fourth is left out
        List<NightModeEventModel> shown = shownEvents.get(0);
        assertEquals(3, shown.size());
        assertEquals(5, shown.get(0).event.getId());
        assertEquals(NightModeEventModel.Freshness.NEW, shown.get(0).getFreshness());
        assertEquals(4, shown.get(1).event.getId());
        assertEquals(NightModeEventModel.Freshness.RECENT, shown.get(1).getFreshness());
        assertEquals(2, shown.get(2).event.getId());
        assertEquals(NightModeEventModel.Freshness.OLD, shown.get(2).getFreshness());
        // the same answer again changes nothing, so nobody is told
        latest.processActivityLogResponse(response);
        assertEquals(1, shownEvents.size());

        // an event that ended at or before night mode started ends the list
        latest.startTimeMillis = 14_000;
        latest.processActivityLogResponse(response);
        assertEquals(2, shownEvents.get(1).size());
        assertEquals(4, shownEvents.get(1).get(1).event.getId());
    }

    @Test
    public void liveUpdatesPutTheNewestFirstAgeTheOthersAndDropTheFourth() {
        for (long id = 1; id <= 4; id++) {
            nightMode.processActivityLogUpdate(new MonitorsMessages.ActivityLogUpdateMessage((int) id,
                    event(id, PbComm.ActivityLogEventType.MOTION_PHOTO, id * 1_000, 0), null, null));
        }
        List<NightModeEventModel> shown = shownEvents.get(shownEvents.size() - 1);
        assertEquals(3, shown.size());
        assertEquals(4, shown.get(0).event.getId());
        assertEquals(NightModeEventModel.Freshness.NEW, shown.get(0).getFreshness());
        assertEquals(NightModeEventModel.Freshness.RECENT, shown.get(1).getFreshness());
        assertEquals(NightModeEventModel.Freshness.OLD, shown.get(2).getFreshness());

        // an event already shown, or one night mode does not show, is not published
        int published = shownEvents.size();
        nightMode.processActivityLogUpdate(new MonitorsMessages.ActivityLogUpdateMessage(5,
                event(4, PbComm.ActivityLogEventType.MOTION_PHOTO, 4_000, 0), null, null));
        nightMode.processActivityLogUpdate(new MonitorsMessages.ActivityLogUpdateMessage(6,
                event(7, PbComm.ActivityLogEventType.MANUAL_PHOTO, 7_000, 0), null, null));
        assertEquals(published, shownEvents.size());
    }
}
