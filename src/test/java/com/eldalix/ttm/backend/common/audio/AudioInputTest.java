package com.eldalix.ttm.backend.common.audio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.eldalix.android.ttmonitor.core.AndroidDefaultEncoder;
import com.eldalix.ttm.backend.common.CommonPlatformClasses;
import com.eldalix.ttm.backend.common.audio.speexdsp.SpeexPreprocessorPlatfomImplementation;
import com.eldalix.ttm.backend.common.audio.utils.RangeContainer;
import com.eldalix.ttm.backend.common.core.system.PlatformThreading;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The microphone side: the AudioManager shares one platform input among its sources, and the
 * encoding buffer turns their samples into Opus frames tagged with the type they were written with.
 */
public class AudioInputTest {

    private final List<String> platformCalls = new ArrayList<>();
    private InputAudioSource platformInput;
    private Exception attachError;

    /** The platform's speex preprocessor: counts the frames it is given. */
    public static class CountingPreprocessor implements SpeexPreprocessorPlatfomImplementation {
        static int processed;

        @Override
        public void init(int samplesPerFrame, int sampleRate) {
        }

        @Override
        public void destroy() {
        }

        @Override
        public void setInt(int option, int value) {
        }

        @Override
        public void setFloat(int option, float value) {
        }

        @Override
        public void process(short[] segment) {
            processed++;
        }
    }

    @Before
    public void setUp() {
        PlatformThreading.instance = new PlatformThreading() {
            @Override
            public void enqueue(Runnable runnable) {
                runnable.run();
            }
        };
        CommonPlatformClasses classes = new CommonPlatformClasses();
        classes.speexPreprocessorClass = CountingPreprocessor.class;
        classes.encoderClass = AndroidDefaultEncoder.class;
        classes.audioManagerPlatformInbound = new AudioManagerPlatformInbound() {
            @Override
            public void attachMicrophone(InputAudioSource source, AudioManager.AudioManagerCallback completion) {
                platformCalls.add("attach");
                platformInput = source;
                if (attachError != null) {
                    completion.callOnFail(attachError);
                } else {
                    completion.callOnSuccess();
                }
            }

            @Override
            public void stopMicrophone(AudioManager.AudioManagerCallback completion) {
                platformCalls.add("stop");
                completion.callOnSuccess();
            }

            @Override
            public void attachOutput(OutputAudioSource source, AudioManager.AudioManagerCallback completion) {
                completion.callOnSuccess();
            }

            @Override
            public void detachOutput(OutputAudioSource source, AudioManager.AudioManagerCallback completion) {
                completion.callOnSuccess();
            }

            @Override
            public void setOutboundListener(AudioManagerPlatformOutbound outbound) {
            }

            @Override
            public void setVolume(OutputAudioSource source, double volume) {
            }

            @Override
            public void setAudioOptions(AudioManager.AudioOptions options) {
            }

            @Override
            public void setOutputsPaused(boolean paused) {
            }
        };
        CommonPlatformClasses.instance = classes;
        AudioManager.instance = null;
    }

    @After
    public void tearDown() {
        AudioManager.instance = null;
    }

    @Test
    public void sourcesShareOneMicrophoneWhichStopsWithTheLastSource() {
        AudioManager manager = AudioManager.getInstance();
        List<String> heard = new ArrayList<>();
        List<Exception> results = new ArrayList<>();
        InputAudioSource first = samples -> heard.add("first " + samples.length);
        InputAudioSource second = samples -> heard.add("second " + samples.length);

        manager.attachMicrophone(first, results::add);
        manager.attachMicrophone(second, results::add);
        assertEquals(List.of("attach"), platformCalls);
        assertEquals(2, results.size());
        assertNull(results.get(0));
        assertNull(results.get(1));
        assertTrue(manager.platformOutbound.isRecording());

        platformInput.onAudioSamples(new short[480]);
        assertEquals(List.of("first 480", "second 480"), heard);

        manager.detachMicrophone(first, results::add);
        assertEquals(List.of("attach"), platformCalls);
        platformInput.onAudioSamples(new short[10]);
        assertEquals("second 10", heard.get(heard.size() - 1));
        manager.detachMicrophone(second, null);
        assertEquals(List.of("attach", "stop"), platformCalls);
        assertFalse(manager.platformOutbound.isRecording());
    }

    @Test
    public void aMicrophoneThatFailsToStartIsReportedToTheCallerAndTheListeners() {
        AudioManager manager = AudioManager.getInstance();
        attachError = new IllegalStateException("no microphone");
        List<Exception> listenerErrors = new ArrayList<>();
        List<Exception> results = new ArrayList<>();
        manager.listeners.addListener(new AudioManagerListener() {
            @Override
            public void onStatusChanged() {
            }

            @Override
            public void onError(Exception e) {
                listenerErrors.add(e);
            }

            @Override
            public void onInputWarning(com.eldalix.ttm.backend.common.audio.utils.AudioInputWarning.AudioInputWarningType warningType) {
            }

            @Override
            public void onAudioInterrupted(AudioInterruptionReason reason) {
            }

            @Override
            public void onAudioResumed() {
            }
        });
        InputAudioSource source = samples -> {
        };
        manager.attachMicrophone(source, results::add);
        assertEquals(List.of(attachError), listenerErrors);
        assertEquals(List.of(attachError), results);
        assertFalse(manager.inputSources.contains(source));
    }

    @Test
    public void encodedFramesKeepTheirTypeAndAFlushPadsAndFinishesTheLastFrame() throws Exception {
        CountingPreprocessor.processed = 0;
        AudioInputEncodingBuffer buffer = new AudioInputEncodingBuffer(CommonPlatformClasses.getInstance().createEncoder(), true);
        LinkedBlockingQueue<Object[]> frames = new LinkedBlockingQueue<>();
        buffer.dataProcessor = (data, codecType, source, length, finished, types) ->
                frames.add(new Object[]{data, length, finished, types});

        short[] tone = new short[960 + 500];
        for (int i = 0; i < tone.length; i++) {
            tone[i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * i / 48000.0));
        }
        buffer.write(tone, 960, AudioTypes.MIN_ENCODING_HIGH_QUALITY);
        Object[] first = frames.poll(5, TimeUnit.SECONDS);
        assertEquals(960, first[1]);
        assertEquals(false, first[2]);
        assertSame(AudioTypes.VOICE, first[3]);
        assertTrue(((byte[]) first[0]).length > 0 && ((byte[]) first[0]).length < 960);

        // half a frame waits for more samples until it is flushed
        short[] rest = new short[500];
        System.arraycopy(tone, 960, rest, 0, 500);
        buffer.write(rest, 500, AudioTypes.MIN_ENCODING_HIGH_QUALITY);
        assertNull(frames.poll(300, TimeUnit.MILLISECONDS));
        buffer.flush();
        Object[] last = frames.poll(5, TimeUnit.SECONDS);
        assertEquals(true, last[2]);
        // voice followed by padding stays voice
        assertSame(AudioTypes.VOICE, last[3]);
        assertNull(frames.poll(300, TimeUnit.MILLISECONDS));
        // with echo cancellation every frame goes through the speex preprocessor
        assertEquals(2, CountingPreprocessor.processed);
        buffer.release();
    }

    @Test
    public void aPacketOfLengthPrefixedFramesIsDecodedUntilAFrameDoesNotFit() {
        AudioOutputDecoder decoder = new AudioOutputDecoder(new AudioOutputDecoder.Decoder() {
            @Override
            public int decode(byte[] encoded, short[] pcm) {
                // one sample per byte, valued by the byte
                for (int i = 0; i < encoded.length; i++) {
                    pcm[i] = encoded[i];
                }
                return encoded.length;
            }

            @Override
            public int getFrameSize() {
                return 960;
            }

            @Override
            public void reset() {
            }
        });
        byte[] packet = {0, 0, 0, 2, 5, 6, 0, 0, 0, 1, 7, 0, 0, 0, 9, 1};
        short[] pcm = new short[16];
        assertEquals(3, decoder.decode(packet, pcm));
        assertArrayEquals(new short[]{5, 6, 7}, java.util.Arrays.copyOf(pcm, 3));
    }
}
