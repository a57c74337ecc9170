package com.eldalix.ttm.backend.common.video;

import com.google.common.collect.ImmutableList;

import java.util.ArrayDeque;

import javax.annotation.Nonnull;

/**
 * Keeps the encoded frames and the audio of the last {@link #cacheDuration} milliseconds, so that
 * a recording can start with what happened just before it was asked for.
 */
public class VideoCache {

    /**
     * Milliseconds kept; -1 turns the cache off.
     */
    public long cacheDuration = -1L;

    /**
     * Time of the last start or stored item; -1 until the cache is started, and frames are not
     * stored until then.
     */
    public long lastUpdateTime = -1L;

    private final ArrayDeque<ImmutableVideoCache.Entry<Object>> frames = new ArrayDeque<>();
    private final ArrayDeque<ImmutableVideoCache.Entry<short[]>> audio = new ArrayDeque<>();

    /**
     * Prepares an empty cache for the current duration.
     */
    public synchronized void configure() {
        frames.clear();
        audio.clear();
    }

    public synchronized void start() {
        lastUpdateTime = System.currentTimeMillis();
    }

    /**
     * Drops everything held; a started cache keeps storing.
     */
    public synchronized void clear() {
        frames.clear();
        audio.clear();
    }

    public synchronized void storeFrame(@Nonnull Object frame) {
        if (lastUpdateTime < 0) {
            return;
        }
        lastUpdateTime = System.currentTimeMillis();
        frames.addLast(new ImmutableVideoCache.Entry<>(lastUpdateTime, frame));
        trim();
    }

    public synchronized void addAudio(@Nonnull short[] samples) {
        if (lastUpdateTime < 0) {
            return;
        }
        lastUpdateTime = System.currentTimeMillis();
        audio.addLast(new ImmutableVideoCache.Entry<>(lastUpdateTime, samples.clone()));
        trim();
    }

    @Nonnull
    public synchronized ImmutableVideoCache snapshot() {
        trim();
        return new ImmutableVideoCache(ImmutableList.copyOf(frames), ImmutableList.copyOf(audio));
    }

    private void trim() {
        long oldest = System.currentTimeMillis() - cacheDuration;
        while (!frames.isEmpty() && frames.peekFirst().time < oldest) {
            frames.removeFirst();
        }
        while (!audio.isEmpty() && audio.peekFirst().time < oldest) {
            audio.removeFirst();
        }
    }
}
