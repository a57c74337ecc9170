package com.eldalix.ttm.backend.common.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.eldalix.android.ttmonitor.core.AndroidDefaultDecoder;
import com.eldalix.android.ttmonitor.core.AndroidDefaultEncoder;
import com.eldalix.ttm.backend.common.CommonPlatformClasses;
import com.eldalix.ttm.backend.common.audio.files.OggFileWriter;
import com.eldalix.ttm.backend.common.core.system.PlatformThreading;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A tone encoded with the app's Opus encoder into an Ogg file (as a recording is stored) and
 * played by OggPlayer through the AudioManager's output channel (as lullabies, commands and
 * activity log recordings are played).
 */
public class OggPlayerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** The platform side of the audio manager: records which outputs it was given. */
    private final List<String> platformCalls = new ArrayList<>();
    private OggPlayer player;

    @Before
    public void setUp() {
        PlatformThreading.instance = new PlatformThreading() {
            @Override
            public void enqueue(Runnable runnable) {
                runnable.run();
            }
        };
        CommonPlatformClasses classes = new CommonPlatformClasses();
        classes.decoderClass = AndroidDefaultDecoder.class;
        classes.audioManagerPlatformInbound = new AudioManagerPlatformInbound() {
            @Override
            public void attachMicrophone(InputAudioSource source, AudioManager.AudioManagerCallback completion) {
                completion.callOnSuccess();
            }

            @Override
            public void stopMicrophone(AudioManager.AudioManagerCallback completion) {
                completion.callOnSuccess();
            }

            @Override
            public void attachOutput(OutputAudioSource source, AudioManager.AudioManagerCallback completion) {
                platformCalls.add("attach");
                completion.callOnSuccess();
            }

            @Override
            public void detachOutput(OutputAudioSource source, AudioManager.AudioManagerCallback completion) {
                platformCalls.add("detach");
                completion.callOnSuccess();
            }

            @Override
            public void setOutboundListener(AudioManagerPlatformOutbound outbound) {
            }

            @Override
            public void setVolume(OutputAudioSource source, double volume) {
                platformCalls.add("volume " + volume);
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
        if (player != null) {
            player.release();
        }
        AudioManager.instance = null;
    }

    private static short[] tone(int samples) {
        short[] tone = new short[samples];
        for (int i = 0; i < samples; i++) {
            tone[i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * i / 48000.0));
        }
        return tone;
    }

    private File record(short[] pcm) throws Exception {
        File file = new File(folder.getRoot(), "tone.ogg");
        AndroidDefaultEncoder encoder = new AndroidDefaultEncoder();
        OggFileWriter writer = new OggFileWriter(file);
        byte[] packet = new byte[encoder.getFrameSize()];
        for (int at = 0; at < pcm.length; at += 960) {
            int bytes = encoder.encode(Arrays.copyOfRange(pcm, at, at + 960), packet);
            writer.writePacket(Arrays.copyOf(packet, bytes));
        }
        writer.close();
        return file;
    }

    @Test
    public void aRecordedFileIsPlayedToItsEndThroughTheOutputChannel() throws Exception {
        short[] tone = tone(50 * 960);
        player = new OggPlayer();
        player.loadFile(record(tone));
        // the length of the file: 50 frames of 20 ms
        assertEquals(1000, player.getPosition());

        CountDownLatch finished = new CountDownLatch(1);
        List<Long> progress = new ArrayList<>();
        player.listeners.setListener(new OggPlayer.AudioFilePlayerListener() {
            @Override
            public void onPlaybackProgress(long millis) {
                progress.add(millis);
            }

            @Override
            public void onPlaybackFinished() {
                finished.countDown();
            }
        });
        player.play();
        assertEquals(Arrays.asList("volume 1.0", "attach", "volume 1.0"), platformCalls);

        // the platform pulls samples as its output needs them
        short[] played = new short[tone.length];
        short[] buffer = new short[960];
        int total = 0;
        long deadline = System.currentTimeMillis() + 10_000;
        while (finished.getCount() > 0 && System.currentTimeMillis() < deadline) {
            int read = player.readSamples(buffer, buffer.length);
            System.arraycopy(buffer, 0, played, total, read);
            total += read;
            if (read == 0) {
                Thread.sleep(5);
            }
        }
        assertTrue(finished.await(1, TimeUnit.SECONDS));
        assertEquals(tone.length, total);
        assertEquals(1000L, (long) progress.get(progress.size() - 1));
        // the channel is given back once the file has been played
        assertEquals(Arrays.asList("volume 1.0", "attach", "volume 1.0", "detach"), platformCalls);
        assertEquals(0, player.readSamples(buffer, buffer.length));

        // what comes out is the tone (Opus delays it by a few ms)
        double best = 0;
        for (int lag = 0; lag < 960; lag++) {
            double dot = 0, in = 0, out = 0;
            for (int i = 20 * 960; i < tone.length; i++) {
                dot += (double) tone[i - lag] * played[i];
                in += (double) tone[i - lag] * tone[i - lag];
                out += (double) played[i] * played[i];
            }
            best = Math.max(best, dot / Math.sqrt(in * out));
        }
        assertTrue("correlation " + best, best > 0.9);
    }

    @Test
    public void aFadeOutStopsPlaybackAndCallsBackOnce() throws Exception {
        player = new OggPlayer();
        player.loadFile(record(tone(50 * 960)));
        player.play();
        short[] buffer = new short[960];
        int total = 0;
        long deadline = System.currentTimeMillis() + 10_000;
        while (total == 0 && System.currentTimeMillis() < deadline) {
            total += player.readSamples(buffer, buffer.length);
            Thread.sleep(total == 0 ? 5 : 0);
        }
        List<String> stopped = new ArrayList<>();
        // POLITE_STOP fades over 4800 samples (100 ms)
        player.stopPlayback(StopMethod.POLITE_STOP, () -> stopped.add("stopped"));
        int faded = 0;
        int read;
        short last = Short.MAX_VALUE;
        deadline = System.currentTimeMillis() + 10_000;
        while (stopped.isEmpty() && System.currentTimeMillis() < deadline) {
            read = player.readSamples(buffer, buffer.length);
            faded += read;
            if (read == 0) {
                Thread.sleep(5);
            } else {
                last = buffer[read - 1];
            }
        }
        assertEquals(Arrays.asList("stopped"), stopped);
        assertTrue("faded " + faded, faded >= 4800 && faded < 4800 + 960 * 2);
        // the last sample before the end of the fade is near silence
        assertTrue("last " + last, Math.abs(last) < 400);
        assertEquals(0, player.readSamples(buffer, buffer.length));
        assertTrue(platformCalls.contains("detach"));
    }
}
