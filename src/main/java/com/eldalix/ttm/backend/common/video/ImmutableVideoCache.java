package com.eldalix.ttm.backend.common.video;

import com.google.common.collect.ImmutableList;

import javax.annotation.Nonnull;

/**
 * What the video cache held at one moment: the encoded frames and audio of the last seconds,
 * oldest first, each with the time it arrived. A recording starts with it.
 */
public class ImmutableVideoCache {

    public static class Entry<T> {
        public final long time;
        @Nonnull
        public final T value;

        public Entry(long time, @Nonnull T value) {
            this.time = time;
            this.value = value;
        }
    }

    @Nonnull
    public final ImmutableList<Entry<Object>> frames;

    @Nonnull
    public final ImmutableList<Entry<short[]>> audio;

    public ImmutableVideoCache(@Nonnull ImmutableList<Entry<Object>> frames, @Nonnull ImmutableList<Entry<short[]>> audio) {
        this.frames = frames;
        this.audio = audio;
    }
}
