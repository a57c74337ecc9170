/*
 * Serves a parent station's playback. readSamples pulls a chunk and its data type from a typed
 * circular buffer, feeds the two volume meters, tells listeners when the chunk is voice, and then
 * decides whether the caller gets the samples or a count of 0. In listening mode the samples are
 * always passed on; otherwise blocking, muted or mutedForDelayedPlayback each suppress them. The
 * meters are started in the constructor, and release releases the meters and listeners and clears
 * the decoder reference.
 */
package com.eldalix.ttm.backend.monitors.tasks.stations.parentstation;

import com.eldalix.ttm.backend.common.CommonPlatformClasses;
import com.eldalix.ttm.backend.common.audio.AudioOutputDecoder;
import com.eldalix.ttm.backend.common.audio.AudioTypes;
import com.eldalix.ttm.backend.common.audio.OutputAudioSource;
import com.eldalix.ttm.backend.common.audio.utils.AudioVolumeDataProducer;
import com.eldalix.ttm.backend.common.audio.utils.CircularShortAudioBufferWithProtectionAndDataTypes;
import com.eldalix.ttm.backend.common.audio.utils.RangeContainer;
import com.eldalix.ttm.backend.common.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.common.core.logging.LogLevel;
import com.eldalix.ttm.backend.common.core.logging.TMLog;
import com.eldalix.ttm.backend.common.core.utils.listeners.CurrentThreadListener;

public class ParentStationAudioDataOutput implements ManualRelease, OutputAudioSource, ListeningModeSettable, MuteForDelayedPlaybackSettable {
    static {
        TMLog.getLogger(ParentStationAudioDataOutput.class, LogLevel.info.level);
    }

    public final String name;

    public final CircularShortAudioBufferWithProtectionAndDataTypes audioBuffer = new CircularShortAudioBufferWithProtectionAndDataTypes(240000, 200); // max 5 seconds

    // Data for output
    public final short[] outputBuffer = new short[48000];
    public final short[] tempBuffer = new short[96000];

    public boolean listeningMode;
    public final AudioVolumeDataProducer normalVolume = new AudioVolumeDataProducer(0, 700, 0, "psNormalVolume");
    public final AudioVolumeDataProducer listeningVolume = new AudioVolumeDataProducer(0, 200, 15, "psListeningVolume");
    public final AudioOutputDecoder decoder = new AudioOutputDecoder(CommonPlatformClasses.getInstance().createDecoder());

    public interface StrongVoiceProcessedListener {
        void onVoiceProcessed();
    }
    public final CurrentThreadListener<StrongVoiceProcessedListener> listeners = new CurrentThreadListener<>();

    /**
     * Not set anywhere in this class; like the mute flags, it only matters outside listening mode.
     */
    public boolean blocking;
    /**
     * Muted by the user (ParentToBabySession.setMuted) and muted by night mode's delayed playback;
     * either silences the output outside listening mode, like blocking.
     */
    public boolean muted;
    public boolean mutedForDelayedPlayback;

    public ParentStationAudioDataOutput(String name) {
        this.name = name;
        normalVolume.start();
        listeningVolume.start();
    }

    @Override
    public short[] getOutputBuffer() {
        return outputBuffer;
    }

    @Override
    public void onPlaybackEnd() {

    }

    @Override
    public void setMuteForDelayedPlayback(boolean mute) {
        this.mutedForDelayedPlayback = mute;
    }

    @Override
    public void setListeningMode(boolean listeningMode) {
        this.listeningMode = listeningMode;
    }

    @Override
    public int readSamples(short[] buffer, int samples) {
        RangeContainer.DataTypeWrapper dataTypeWrapper = new RangeContainer.DataTypeWrapper();
        int readed;
        // Reads lock audioBuffer, so a writer that locks the same object cannot interleave with a
        // read.
        synchronized (this.audioBuffer) {
            readed = this.audioBuffer.read(buffer, 0, samples, dataTypeWrapper);
        }
        // An empty read zeroes only the normal meter and returns before the listening meter or the
        // listeners are touched.
        if (readed == 0) {
            normalVolume.updatePeak(0);
            return 0;
        }

        // Voice updates both meters and notifies listeners; any other type shows 0 on the normal
        // meter while the listening meter still tracks it.
        if (dataTypeWrapper.type == AudioTypes.VOICE) {
            normalVolume.computePeakVolume(buffer, readed);
            listeningVolume.computePeakVolume(buffer, readed);
            listeners.notifyListeners(StrongVoiceProcessedListener::onVoiceProcessed);
        } else {
            normalVolume.updatePeak(0);
            listeningVolume.computePeakVolume(buffer, readed);
        }

        if (listeningMode) {
            return readed;
        } else {
            // The samples have already left the buffer and been measured, so returning 0 drops
            // them. E.g. 960 non-voice samples while muted still move the listening meter, but the
            // caller gets 0.
            if (blocking || muted || mutedForDelayedPlayback) return 0;
            else return readed;
        }
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void release() {
        this.normalVolume.release();
        this.listeningVolume.release();
        this.listeners.release();
        this.decoder.decoder = null; //TODO to improve
    }

}
