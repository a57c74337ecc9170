package com.eldalix.ttm.backend.common.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.ArrayList;
import java.util.List;

import com.eldalix.ttm.backend.common.CommonPlatformClasses;
import com.eldalix.ttm.backend.common.audio.speexdsp.SpeexPreprocessorPlatfomImplementation;
import com.eldalix.ttm.backend.common.core.callbacks.ErrorCallback;
import com.eldalix.ttm.backend.common.types.ImageSize;

import java.io.File;
import java.util.Optional;

import javax.annotation.Nonnull;

import org.junit.Before;
import org.junit.Test;

/**
 * The received video's condition follows the last five frame-rate readings, by five votes in a row;
 * the video cache keeps only the last seconds of frames and audio; the recorder hands its audio to
 * the platform in 512-sample chunks and stops once, at its size limit.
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

        cache.cacheDuration = 1000;
        cache.configure();
        cache.start();
        short[] samples = {1, 2};
        cache.storeFrame("old");
        cache.addAudio(samples);
        Thread.sleep(1100);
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

    /** The platform's recorder: counts written chunks and finishes with an asset. */
    public static class FakeRecorder implements VideoRecorderPlatformInbound {
        static FakeRecorder last;
        final List<Integer> chunks = new ArrayList<>();
        int stops;
        long duration;

        public FakeRecorder() { last = this; }
        public void startRecording(@Nonnull String path, ImmutableVideoCache cache, @Nonnull ErrorCallback callback) { }
        public void startRecording(@Nonnull Object frame) { }
        public void stopRecording(@Nonnull VideoRecorderStopCallback callback) {
            stops++;
            callback.onSuccess(new VideoRecorderAsset(duration, new ImageSize(640, 360), new byte[]{1}));
        }
        public void writeSamples(@Nonnull short[] samples) { chunks.add(samples.length); }
        public void callPlatform(@Nonnull String method, Object args, @Nonnull ErrorCallback callback) { }
        public boolean isRecording() { return true; }
        public long getDuration() { return duration; }
    }

    /** The preprocessor leaves the samples as they are. */
    public static class PlainSpeex implements SpeexPreprocessorPlatfomImplementation {
        public void init(int samplesPerFrame, int sampleRate) { }
        public void destroy() { }
        public void setInt(int option, int value) { }
        public void setFloat(int option, float value) { }
        public void process(@Nonnull short[] segment) { }
    }

    @Test
    public void recorderWritesWholeChunksFlushesTheRestAndStopsOnceAtItsLimit() throws Exception {
        CommonPlatformClasses.instance.videoRecorderClass = FakeRecorder.class;
        CommonPlatformClasses.instance.speexPreprocessorClass = PlainSpeex.class;
        VideoRecorder recorder = new VideoRecorder(10_000L);
        FakeRecorder platform = FakeRecorder.last;
        File file = File.createTempFile("recording", ".mp4");
        recorder.recordingFile = Optional.of(file);
        recorder.isRecording = true;

        recorder.audioBuffer.writeShorts(new short[1300], 1300);
        recorder.flushBuffer(false);
        assertEquals(List.of(512, 512), platform.chunks);

        List<String> heard = new ArrayList<>();
        recorder.listeners.addListener(new VideoRecorderListener() {
            public void onError(@Nonnull VideoRecorder r, @Nonnull Exception e) { heard.add("error"); }
            public void onData(@Nonnull VideoRecorder r, byte[] data) { }
            public void onAssetReady(@Nonnull VideoRecorder r, @Nonnull VideoRecorderAsset asset) { heard.add("asset " + asset.timestamp); }
        });
        platform.duration = 9_999L;
        recorder.stopIfLimitReached();
        assertEquals(0, platform.stops);
        platform.duration = 10_000L;
        recorder.stopIfLimitReached();
        recorder.stopIfLimitReached();
        recorder.stop(new VideoRecorderStopCallback() {
            public void onSuccess(@Nonnull VideoRecorderAsset asset) { heard.add("second stop"); }
            public void onFailure(@Nonnull Exception e) { }
        });

        assertEquals(1, platform.stops);
        assertEquals(List.of(512, 512, 512), platform.chunks);
        assertEquals(List.of("asset 10000"), heard);
        assertFalse(file.exists());
    }
}
