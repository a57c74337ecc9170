package com.eldalix.android.ttmonitor.platform.platform_classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.eldalix.android.ttmonitor.platform.platform_classes.audio.AudioInput;
import com.eldalix.ttm.backend.common.audio.AudioInterruptionReason;
import com.eldalix.ttm.backend.common.audio.AudioManager;
import com.eldalix.ttm.backend.common.audio.AudioManagerPlatformOutbound;
import com.eldalix.ttm.backend.common.audio.OutputAudioSource;
import com.eldalix.ttm.backend.common.core.logging.CrashlyticsLogger;
import com.eldalix.ttm.backend.common.core.logging.CrashlyticsLoggerInbound;

import java.lang.reflect.Proxy;
import java.time.Duration;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * The platform's microphone and speaker under the backend's audio manager: the microphone reports
 * ready once and hands on samples only while recording and not paused; pausing the outputs stops
 * pulling audio from their sources until they resume.
 */
@RunWith(RobolectricTestRunner.class)
public class AndroidAudioManagerTest {
    private final BlockingQueue<Object> events = new LinkedBlockingQueue<>();
    private volatile boolean microphoneFails;
    private AndroidAudioManager manager;
    private boolean crashLogging;
    private CrashlyticsLoggerInbound crashBackend;

    @Before
    public void setUp() {
        crashLogging = CrashlyticsLogger.enabled;
        crashBackend = CrashlyticsLogger.backend;
        CrashlyticsLogger.backend = (CrashlyticsLoggerInbound) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{CrashlyticsLoggerInbound.class}, (proxy, method, args) -> null);
        CrashlyticsLogger.enabled = true;
        AudioInput.mInstance = null;
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
                sleep(5);
                if (microphoneFails) return -3;
                audioData[offsetInShorts] = 42;
                return sizeInShorts;
            }
        });
        manager = new AndroidAudioManager();
        manager.setOutboundListener(new AudioManagerPlatformOutbound() {
            @Override
            public void onInputStarted() {
            }

            @Override
            public void onInputStopped() {
            }

            @Override
            public void onLostMicrophone(AudioInterruptionReason reason) {
                events.add("lost");
            }

            @Override
            public void onAudioInterruptionFinished() {
            }

            @Override
            public boolean isRecording() {
                return true;
            }
        });
    }

    @After
    public void tearDown() {
        AudioInput.getInstance().stop();
        ShadowAudioRecord.clearSource();
        CrashlyticsLogger.enabled = crashLogging;
        CrashlyticsLogger.backend = crashBackend;
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** Lets the output's feed thread run for the given time on the test clock. */
    private static void play(long millis) {
        for (long t = 0; t < millis; t += 20) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(20));
            sleep(10);
        }
    }

    private AudioManager.AudioManagerCallback callback(String name) {
        return new AudioManager.AudioManagerCallback() {
            @Override
            public void callOnSuccess() {
                events.add(name + " ok");
            }

            @Override
            public void callOnFail(Exception e) {
                events.add(name + " failed");
            }
        };
    }

    @Test
    public void microphoneReportsReadyOncePassesSamplesAndHoldsThemWhilePaused() throws Exception {
        BlockingQueue<short[]> samples = new LinkedBlockingQueue<>();
        manager.attachMicrophone(samples::add, callback("mic"));

        assertEquals("mic ok", events.poll(5, TimeUnit.SECONDS));
        short[] first = samples.poll(5, TimeUnit.SECONDS);
        assertNotNull(first);
        assertEquals(42, first[0]);

        manager.setOutputsPaused(true);
        sleep(50);
        samples.clear();
        sleep(100);
        assertTrue(samples.isEmpty());

        manager.setOutputsPaused(false);
        assertNotNull(samples.poll(5, TimeUnit.SECONDS));
        assertNull(events.poll(100, TimeUnit.MILLISECONDS));

        manager.stopMicrophone(callback("stop"));
        assertEquals("stop ok", events.poll(5, TimeUnit.SECONDS));
        sleep(50);
        samples.clear();
        sleep(100);
        assertTrue(samples.isEmpty());
    }

    @Test
    public void microphoneThatCannotReadFailsTheAttachAndLaterLossIsReported() throws Exception {
        microphoneFails = true;
        manager.attachMicrophone(samples -> { }, callback("mic"));
        assertEquals("mic failed", events.poll(5, TimeUnit.SECONDS));

        microphoneFails = false;
        AudioInput.mInstance = null;
        manager.attachMicrophone(samples -> { }, callback("mic"));
        assertEquals("mic ok", events.poll(5, TimeUnit.SECONDS));
        microphoneFails = true;
        assertEquals("lost", events.poll(5, TimeUnit.SECONDS));
    }

    @Test
    public void pausedOutputStopsPullingFromItsSourceUntilResumed() throws Exception {
        AtomicInteger reads = new AtomicInteger();
        short[] buffer = new short[4800];
        OutputAudioSource source = new OutputAudioSource() {
            @Override
            public short[] getOutputBuffer() {
                return buffer;
            }

            @Override
            public int readSamples(short[] into, int length) {
                reads.incrementAndGet();
                return length;
            }

            @Override
            public String getName() {
                return "lullaby";
            }

            @Override
            public void onPlaybackEnd() {
            }
        };

        manager.attachOutput(source, callback("out"));
        assertEquals("out ok", events.poll(5, TimeUnit.SECONDS));
        play(100);
        assertTrue(reads.get() > 0);

        manager.setOutputsPaused(true);
        play(50);
        int whilePaused = reads.get();
        play(150);
        assertEquals(whilePaused, reads.get());

        manager.setOutputsPaused(false);
        play(150);
        assertTrue(reads.get() > whilePaused);

        manager.detachOutput(source, callback("detach"));
        assertEquals("detach ok", events.poll(5, TimeUnit.SECONDS));
    }

    private static OutputAudioSource source(String name) {
        return new OutputAudioSource() {
            @Override
            public short[] getOutputBuffer() {
                return new short[4800];
            }

            @Override
            public int readSamples(short[] into, int length) {
                return 0;
            }

            @Override
            public String getName() {
                return name;
            }

            @Override
            public void onPlaybackEnd() {
            }
        };
    }

    @Test
    public void outputAttachedWhileOutputsPauseWaitsForThePause() throws Exception {
        manager.attachOutput(source("a"), callback("a"));
        manager.attachOutput(source("b"), callback("b"));
        Object[] held = manager.getOutputs().values().toArray();
        Thread pause = new Thread(() -> {
            manager.setOutputsPaused(true);
            events.add("paused");
        });
        Thread attach = new Thread(() -> manager.attachOutput(source("c"), callback("c")));
        synchronized (held[0]) {
            synchronized (held[1]) {
                pause.start();
                while (pause.getState() != Thread.State.BLOCKED) sleep(5);
                attach.start();
                attach.join(300);
            }
        }
        pause.join(5000);
        attach.join(5000);
        assertTrue(events.contains("paused"));
        for (Object source : manager.getOutputs().keySet().toArray()) {
            manager.detachOutput((OutputAudioSource) source, callback("detach"));
        }
    }
}
