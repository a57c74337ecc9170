package com.eldalix.ttm.backend.common.video;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import com.eldalix.ttm.backend.common.CommonPlatformClasses;

import org.junit.Before;
import org.junit.Test;

/** The received video's condition follows the last five frame-rate readings, by five votes in a row. */
public class VideoConditionMeterTest {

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
}
