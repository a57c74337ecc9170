package com.eldalix.ttm.backend.common.video;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import com.eldalix.ttm.backend.common.CommonPlatformClasses;

import org.junit.Before;
import org.junit.Test;

/**
 * The received video's condition follows the last five frame-rate readings, by five votes in a row;
 * the video cache keeps only the last seconds of frames and audio.
 */
public class VideoTest {

    private VideoConditionMeter meter;
    private final List<VideoCondition> heard = new ArrayList<>();

    @Before
    public void setUp() {
        CommonPlatformClasses.instance = new CommonPlatformClasses();
        meter = new VideoConditionMeter();
    }

    private void fps(float... readings) {
        for (float reading : readings) {
            meter.fpsCounter.listeners.notifyListeners(listener -> listener.onFpsChanged(reading));
        }
    }

    @Test
    public void slowAndMissingVideoNeedFiveVotesAndOneFrameBringsItBack() {
        VideoConditionMeterListener listener = heard::add;
        meter.listeners.addListener(listener);

        // Three low readings (2 fps or less) among the last five vote SLOW; a vote for the current
        // condition discards the pending votes, so SLOW needs five such votes in a row.
        fps(10, 2, 1, 1, 10, 10, 10);
        fps(1, 1, 1, 1, 1, 1);
        assertEquals(VideoCondition.OK, meter.condition);
        fps(1);
        assertEquals(VideoCondition.SLOW, meter.condition);
        assertEquals(List.of(VideoCondition.SLOW), heard);

        // Five zero readings vote NOT_INCOMING; a reading with frames returns to OK at once.
        fps(0, 0, 0, 0, 0, 0, 0, 0);
        assertEquals(VideoCondition.SLOW, meter.condition);
        fps(0);
        assertEquals(VideoCondition.NOT_INCOMING, meter.condition);
        fps(0.5f);
        assertEquals(VideoCondition.OK, meter.condition);
        assertEquals(List.of(VideoCondition.SLOW, VideoCondition.NOT_INCOMING, VideoCondition.OK), heard);

        meter.listeners.removeListener(listener);
        meter.release();
    }

    @Test
    public void theCacheHoldsOnlyItsDurationAndNothingWhenOff() throws Exception {
        VideoCache cache = new VideoCache();
        cache.storeFrame("off");
        cache.addAudio(new short[]{1});
        assertEquals(0, cache.snapshot().frames.size() + cache.snapshot().audio.size());

        cache.cacheDuration = 300;
        cache.configure();
        cache.start();
        short[] samples = {1, 2};
        cache.storeFrame("old");
        cache.addAudio(samples);
        Thread.sleep(400);
        cache.storeFrame("new");
        ImmutableVideoCache snapshot = cache.snapshot();
        assertEquals(1, snapshot.frames.size());
        assertEquals("new", snapshot.frames.get(0).value);
        assertEquals(0, snapshot.audio.size());

        cache.addAudio(samples);
        cache.clear();
        cache.storeFrame("after clear");
        assertEquals(1, cache.snapshot().frames.size());
        assertEquals(0, cache.snapshot().audio.size());
        assertEquals(1, snapshot.frames.size());
    }
}
