package com.eldalix.ttm.backend.common.audio;

import com.eldalix.ttm.backend.common.audio.utils.RangeContainer;

/**
 * Data types the audio buffers tag their samples and encoded frames with. Callers compare them
 * with ==, so every name of one kind is the same object.
 */
public final class AudioTypes {

    /**
     * Audio while a sound is heard: encoded at full quality and sent to every session. A frame
     * that starts with it counts as this type as a whole.
     */
    public static final RangeContainer.DataType MIN_ENCODING_HIGH_QUALITY = new RangeContainer.DataType(1, true);
    /**
     * Quiet background audio: sent only to sessions that listen all the time. A frame that starts
     * with it takes the type its end has.
     */
    public static final RangeContainer.DataType MIN_ENCODING_BACKGROUND = new RangeContainer.DataType(0, false);
    /**
     * Silence padding written by flush up to a whole frame.
     */
    public static final RangeContainer.DataType EMPTY = new RangeContainer.DataType(2, false);

    public static final RangeContainer.DataType VOICE = MIN_ENCODING_HIGH_QUALITY;
    public static final RangeContainer.DataType SOUND = MIN_ENCODING_HIGH_QUALITY;
    public static final RangeContainer.DataType AUDIO_DATA = MIN_ENCODING_HIGH_QUALITY;
    public static final RangeContainer.DataType DEFAULT_DATA_TYPE = MIN_ENCODING_HIGH_QUALITY;
    public static final RangeContainer.DataType audioDataType = MIN_ENCODING_HIGH_QUALITY;

    public static final RangeContainer.DataType OPTIONAL = MIN_ENCODING_BACKGROUND;
    public static final RangeContainer.DataType HEADER_DATA = MIN_ENCODING_BACKGROUND;

    private AudioTypes() {
    }
}
