package com.eldalix.ttm.backend.monitors.tasks.lullabies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.eldalix.android.ttmonitor.core.AndroidDefaultDecoder;
import com.eldalix.android.ttmonitor.core.AndroidDefaultEncoder;
import com.eldalix.ttm.backend.common.CommonPlatformClasses;
import com.eldalix.ttm.backend.common.audio.AudioManager;
import com.eldalix.ttm.backend.common.audio.AudioManagerPlatformInbound;
import com.eldalix.ttm.backend.common.audio.AudioManagerPlatformOutbound;
import com.eldalix.ttm.backend.common.audio.InputAudioSource;
import com.eldalix.ttm.backend.common.audio.OutputAudioSource;
import com.eldalix.ttm.backend.common.audio.StopMethod;
import com.eldalix.ttm.backend.common.audio.files.OggFileWriter;
import com.eldalix.ttm.backend.common.core.files.FileManager;
import com.eldalix.ttm.backend.common.core.files.IFileSystem;
import com.eldalix.ttm.backend.common.core.logging.CrashlyticsLogger;
import com.eldalix.ttm.backend.common.core.logging.CrashlyticsLoggerInbound;
import com.eldalix.ttm.backend.common.core.network.http.DownloadTaskException;
import com.eldalix.ttm.backend.common.core.system.PlatformThreading;
import com.eldalix.ttm.backend.monitors.database.model.BaseDbLullaby;
import com.eldalix.ttm.backend.monitors.database.model.DbLullaby;
import com.eldalix.ttm.backend.monitors.tasks.lullabies.player.LullabyPlayer;
import com.eldalix.ttm.backend.monitors.tasks.lullabies.player.LullabyPlayerListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.annotation.Nonnull;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The lullaby player's rules: where the audio comes from (stored file, bundled asset), when it
 * loops, and how a time limit ends playback. The platform side (audio output, file system) is faked.
 */
public class LullabyPlayerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Platform file system: every extension is a folder under the test's root; assets by name. */
    public static class TestFileSystem implements IFileSystem {
        static File root;
        static File asset;

        @Nonnull
        @Override
        public String getDirectoryPath(@Nonnull String fileExtension) {
            File dir = new File(root, fileExtension);
            dir.mkdirs();
            return dir.getAbsolutePath();
        }

        @Override
        public InputStream openStream(@Nonnull String fileExtension, @Nonnull String fileNameWithoutExtension) {
            try {
                return asset != null && "ogg".equals(fileExtension) && "rain".equals(fileNameWithoutExtension)
                        ? new FileInputStream(asset) : null;
            } catch (Exception e) {
                return null;
            }
        }

        @Nonnull
        @Override
        public String getBaseUrl(@Nonnull String fileExtension) {
            return new File(getDirectoryPath(fileExtension)).toURI().toString();
        }
    }

    private final List<String> events = new ArrayList<>();
    private LullabyPlayer<DbLullaby> player;

    private final LullabyPlayerListener listener = new LullabyPlayerListener() {
        @Override public void onDownloadStarted() { events.add("download"); }
        @Override public void onDownloadProgress() { }
        @Override public void onDownloadError(DownloadTaskException exception) { events.add("error"); }
        @Override public void onPlaybackProgress(long length) { }
        @Override public void onLullabyStarted(Lullaby lullaby) { events.add("started " + lullaby.getFileName()); }
        @Override public void onLullabyCompleted(Lullaby lullaby) { events.add("completed " + lullaby.getFileName()); }
    };

    @Before
    public void setUp() throws Exception {
        PlatformThreading.instance = new PlatformThreading() {
            @Override
            public void enqueue(Runnable runnable) {
                runnable.run();
            }
        };
        CommonPlatformClasses classes = new CommonPlatformClasses();
        classes.decoderClass = AndroidDefaultDecoder.class;
        classes.fileSystemClass = TestFileSystem.class;
        classes.audioManagerPlatformInbound = new AudioManagerPlatformInbound() {
            @Override public void attachMicrophone(InputAudioSource source, AudioManager.AudioManagerCallback completion) { completion.callOnSuccess(); }
            @Override public void stopMicrophone(AudioManager.AudioManagerCallback completion) { completion.callOnSuccess(); }
            @Override public void attachOutput(OutputAudioSource source, AudioManager.AudioManagerCallback completion) { completion.callOnSuccess(); }
            @Override public void detachOutput(OutputAudioSource source, AudioManager.AudioManagerCallback completion) { completion.callOnSuccess(); }
            @Override public void setOutboundListener(AudioManagerPlatformOutbound outbound) { }
            @Override public void setVolume(OutputAudioSource source, double volume) { }
            @Override public void setAudioOptions(AudioManager.AudioOptions options) { }
            @Override public void setOutputsPaused(boolean paused) { }
        };
        CommonPlatformClasses.instance = classes;
        AudioManager.instance = null;
        TestFileSystem.root = folder.newFolder("files");
        TestFileSystem.asset = null;
        FileManager.instance = null;

        player = new LullabyPlayer<>();
        player.listeners.setListener(listener);
    }

    @After
    public void tearDown() {
        player.release();
        AudioManager.instance = null;
        FileManager.instance = null;
    }

    /** A library lullaby, stored as "<identifier>.ogg" in the lullabies folder. */
    private static DbLullaby libraryLullaby(String identifier, boolean looped) {
        DbLullaby lullaby = new DbLullaby();
        lullaby.set(BaseDbLullaby.source, LullabySource.LIBRARY.name());
        lullaby.set(BaseDbLullaby.libraryIdentifier, identifier);
        lullaby.set(BaseDbLullaby.looped, looped);
        return lullaby;
    }

    /** 20 ms Opus frames of a tone in an Ogg file, as the app records and stores lullabies. */
    private File tone(File file, int frames) throws Exception {
        AndroidDefaultEncoder encoder = new AndroidDefaultEncoder();
        OggFileWriter writer = new OggFileWriter(file);
        byte[] packet = new byte[encoder.getFrameSize()];
        short[] pcm = new short[960];
        for (int frame = 0; frame < frames; frame++) {
            for (int i = 0; i < pcm.length; i++) {
                pcm[i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * (frame * 960 + i) / 48000.0));
            }
            int bytes = encoder.encode(pcm, packet);
            writer.writePacket(Arrays.copyOf(packet, bytes));
        }
        writer.close();
        return file;
    }

    /** Pulls the player's output as the platform would, until it finishes or the time is up. */
    private void pull(long millis) throws Exception {
        short[] buffer = new short[960];
        long deadline = System.currentTimeMillis() + millis;
        while (player.player.running && System.currentTimeMillis() < deadline) {
            if (player.player.readSamples(buffer, buffer.length) == 0) {
                Thread.sleep(2);
            }
        }
    }

    @Test
    public void aStoredLullabyIsPlayedAndLoopsOnlyWhenItIsALoopedOne() throws Exception {
        tone(LullabiesUtils.getAudioFile(libraryLullaby("rain", true)), 10);

        DbLullaby looped = libraryLullaby("rain", true);
        LullabyPlayer.playLullaby(player, looped);
        assertEquals(Arrays.asList("started rain.ogg"), events);
        assertSame(looped, player.lullaby);
        assertTrue(player.player.running);
        assertTrue(player.player.looping);
        assertTrue(player.playbackStartMillis != null);

        // a player that loops the playlist itself plays each lullaby once
        player.stop(StopMethod.FORCE_STOP, null);
        player.looping = true;
        LullabyPlayer.playLullaby(player, looped);
        assertFalse(player.player.looping);

        tone(LullabiesUtils.getAudioFile(libraryLullaby("birds", false)), 10);
        player.stop(StopMethod.FORCE_STOP, null);
        player.looping = false;
        LullabyPlayer.playLullaby(player, libraryLullaby("birds", false));
        assertFalse(player.player.looping);
    }

    @Test
    public void aStoredFileThatCannotBeLoadedIsReportedAsAnError() throws Exception {
        File stored = LullabiesUtils.getAudioFile(libraryLullaby("rain", false));
        java.nio.file.Files.write(stored.toPath(), new byte[]{1, 2, 3});
        // the app reports the failure to its crash reporter, here one that drops it
        boolean reporting = CrashlyticsLogger.enabled;
        CrashlyticsLoggerInbound reporter = CrashlyticsLogger.backend;
        CrashlyticsLogger.enabled = true;
        CrashlyticsLogger.backend = (CrashlyticsLoggerInbound) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{CrashlyticsLoggerInbound.class}, (proxy, method, args) -> null);
        try {
            LullabyPlayer.playLullaby(player, libraryLullaby("rain", false));
        } finally {
            CrashlyticsLogger.enabled = reporting;
            CrashlyticsLogger.backend = reporter;
        }

        assertEquals(Arrays.asList("error"), events);
        assertFalse(player.player.running);
    }

    @Test
    public void aBundledLullabyIsCopiedIntoTheLullabiesFolderBeforeItPlays() throws Exception {
        TestFileSystem.asset = tone(folder.newFile("asset.ogg"), 10);
        DbLullaby lullaby = libraryLullaby("rain", false);
        assertFalse(LullabiesUtils.getAudioFile(lullaby).exists());

        LullabyPlayer.playLullaby(player, lullaby);

        assertTrue(LullabiesUtils.getAudioFile(lullaby).exists());
        assertEquals(TestFileSystem.asset.length(), LullabiesUtils.getAudioFile(lullaby).length());
        // no download was needed
        assertEquals(Arrays.asList("started rain.ogg"), events);
        assertNull(player.downloadTask);
    }

    @Test
    public void aTimeLimitKeepsTheLullabyLoopingUntilItFadesOut() throws Exception {
        tone(LullabiesUtils.getAudioFile(libraryLullaby("rain", false)), 10);
        player.setPlaybackLimit(300, true);
        LullabyPlayer.playLullaby(player, libraryLullaby("rain", false));
        // a 200 ms track loops while the 300 ms limit runs
        assertTrue(player.player.looping);

        pull(5_000);

        // the limit was reached: faded out and reported as completed
        assertFalse(player.player.running);
        assertEquals(Arrays.asList("started rain.ogg", "completed rain.ogg"), events);
        assertNull(player.lullaby);
        assertNull(player.playbackStartMillis);
    }

    @Test
    public void liftingTheLimitAfterMoreThanOneTrackStopsPlaybackAndWithoutTheLimitALullabyPlaysToItsEnd() throws Exception {
        tone(LullabiesUtils.getAudioFile(libraryLullaby("rain", false)), 5);
        player.setPlaybackLimit(60_000, true);
        LullabyPlayer.playLullaby(player, libraryLullaby("rain", false));
        Thread.sleep(150);
        // the 100 ms track has played longer than once: no more looping, the player stops
        player.setPlaybackLimit(0, false);
        assertFalse(player.player.looping);
        assertTrue(player.player.stopping);
        assertEquals(Long.MAX_VALUE, player.timeLimitMillis);

        pull(5_000);
        assertEquals(Arrays.asList("started rain.ogg", "completed rain.ogg"), events);

        // stopping with nothing playing calls back at once
        List<String> stopped = new ArrayList<>();
        player.stop(StopMethod.POLITE_STOP, () -> stopped.add("stopped"));
        assertEquals(Arrays.asList("stopped"), stopped);
    }
}
