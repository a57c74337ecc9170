package com.eldalix.ttm.backend.common.tasks.stations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.eldalix.android.ttmonitor.core.AndroidDefaultEncoder;
import com.eldalix.ttm.backend.common.CommonPlatformClasses;
import com.eldalix.ttm.backend.common.audio.AudioInterruptionReason;
import com.eldalix.ttm.backend.common.audio.AudioManager;
import com.eldalix.ttm.backend.common.audio.AudioManagerPlatformInbound;
import com.eldalix.ttm.backend.common.audio.AudioManagerPlatformOutbound;
import com.eldalix.ttm.backend.common.audio.AudioTypes;
import com.eldalix.ttm.backend.common.audio.InputAudioSource;
import com.eldalix.ttm.backend.common.audio.OutputAudioSource;
import com.eldalix.ttm.backend.common.audio.speexdsp.SpeexPreprocessorPlatfomImplementation;
import com.eldalix.ttm.backend.common.audio.utils.RangeContainer;
import com.eldalix.ttm.backend.common.core.system.PlatformThreading;
import com.eldalix.ttm.backend.common.tasks.applifestyle.AppFocus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.annotation.Nonnull;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The baby station's noise monitor: the microphone is attached for the audio check, the awake
 * (NOISY) and sleeping (SILENT) states are reported only while monitoring, sound makes the baby
 * awake at once and two seconds without sound put it back to sleep. Microphone and app focus are
 * faked at the platform boundary.
 */
public class AudioMonitorTest {

    public static class TestAppFocusPlatform implements AppFocus.AppFocusPlatformInbound {
        @Override
        public void setOutbound(AppFocus.AppFocusPlatformOutbound outbound) {
        }
    }

    /** The platform's noise suppression: leaves the samples as they are. */
    public static class PassThroughPreprocessor implements SpeexPreprocessorPlatfomImplementation {
        @Override public void init(int samplesPerFrame, int sampleRate) { }
        @Override public void destroy() { }
        @Override public void setInt(int option, int value) { }
        @Override public void setFloat(int option, float value) { }
        @Override public void process(@Nonnull short[] segment) { }
    }

    private final List<String> platformCalls = new ArrayList<>();
    private final List<VoiceState> voiceStates = new ArrayList<>();
    private AudioMonitor monitor;

    @Before
    public void setUp() {
        PlatformThreading.instance = new PlatformThreading() {
            @Override
            public void enqueue(Runnable runnable) {
                runnable.run();
            }
        };
        CommonPlatformClasses classes = new CommonPlatformClasses();
        classes.encoderClass = AndroidDefaultEncoder.class;
        classes.speexPreprocessorClass = PassThroughPreprocessor.class;
        classes.appFocusPlatformClass = TestAppFocusPlatform.class;
        classes.audioManagerPlatformInbound = new AudioManagerPlatformInbound() {
            @Override public void attachMicrophone(InputAudioSource source, AudioManager.AudioManagerCallback completion) { platformCalls.add("microphone on"); completion.callOnSuccess(); }
            @Override public void stopMicrophone(AudioManager.AudioManagerCallback completion) { platformCalls.add("microphone off"); completion.callOnSuccess(); }
            @Override public void attachOutput(OutputAudioSource source, AudioManager.AudioManagerCallback completion) { completion.callOnSuccess(); }
            @Override public void detachOutput(OutputAudioSource source, AudioManager.AudioManagerCallback completion) { completion.callOnSuccess(); }
            @Override public void setOutboundListener(AudioManagerPlatformOutbound outbound) { }
            @Override public void setVolume(OutputAudioSource source, double volume) { }
            @Override public void setAudioOptions(AudioManager.AudioOptions options) { }
            @Override public void setOutputsPaused(boolean paused) { }
        };
        CommonPlatformClasses.instance = classes;
        AudioManager.instance = null;
        AppFocus.instance = null;

        monitor = new AudioMonitor();
        monitor.listeners.addListener(new SenderAudioListener() {
            @Override public void onAudioSamples(short[] samples) { }
            @Override public void onAudioData(int senderId, RangeContainer.DataType dataType, boolean endOfStream, byte[] buffer) { }
            @Override public void onVoiceStateChanged(VoiceState newState) { voiceStates.add(newState); }
            @Override public void onAudioInterrupted(@Nonnull AudioInterruptionReason reason) { }
            @Override public void onAudioResumed() { }
            @Override public void onError(Exception ex) { }
            @Override public void onVolumeChanged(double noiseMeterVolume) { }
        });
    }

    @After
    public void tearDown() {
        if (monitor != null) {
            monitor.listeners.listeners.clear();
            monitor.release();
        }
        AudioManager.instance = null;
        AppFocus.instance = null;
    }

    @Test
    public void soundWakesTheBabyOnlyWhileMonitoringAndTwoQuietSecondsPutItToSleep() throws Exception {
        List<String> started = new ArrayList<>();
        monitor.start(e -> started.add("started " + e));
        // the microphone runs for the audio check, nothing is sent yet
        assertEquals(Arrays.asList("started null"), started);
        assertEquals(AudioMonitor.MonitorState.ONLY_CHECK_AUDIO, monitor.monitorState);
        assertTrue(platformCalls.contains("microphone on"));
        assertTrue(monitor.audioSource.paused);

        // before monitoring starts, no voice state is reported
        monitor.setVoiceState(VoiceState.NOISY);
        assertTrue(voiceStates.isEmpty());

        monitor.startMonitoring(() -> started.add("monitoring"));
        assertEquals(AudioMonitor.MonitorState.MONITORING, monitor.monitorState);
        assertFalse(monitor.audioSource.paused);
        assertEquals(Arrays.asList(VoiceState.SILENT), voiceStates);

        // data that is not sound keeps the baby asleep; sound wakes it at once
        monitor.onAudioData(0, AudioTypes.OPTIONAL, false, new byte[10]);
        assertEquals(Arrays.asList(VoiceState.SILENT), voiceStates);
        monitor.onAudioData(0, AudioTypes.SOUND, false, new byte[10]);
        assertEquals(Arrays.asList(VoiceState.SILENT, VoiceState.NOISY), voiceStates);

        // no more sound: asleep again after the two-second delay, not before
        Thread.sleep(1_000);
        assertEquals(VoiceState.NOISY, voiceStates.get(voiceStates.size() - 1));
        long deadline = System.currentTimeMillis() + 5_000;
        while (voiceStates.size() < 3 && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        assertEquals(Arrays.asList(VoiceState.SILENT, VoiceState.NOISY, VoiceState.SILENT), voiceStates);

        // stopping monitoring reports an undefined state and stops sending; the check goes on
        monitor.stopMonitoring(() -> started.add("stopped"));
        assertEquals(VoiceState.UNDEFINED, voiceStates.get(voiceStates.size() - 1));
        assertEquals(AudioMonitor.MonitorState.ONLY_CHECK_AUDIO, monitor.monitorState);
        assertTrue(monitor.audioSource.paused);
        assertEquals(Arrays.asList("started null", "monitoring", "stopped"), started);
    }
}
