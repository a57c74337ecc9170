/*
 * Base encoder that fixes getFrameSize at 960 and leaves the encoding work itself to subclasses.
 */
package com.eldalix.ttm.backend.common.audio.codecs;

import com.eldalix.ttm.backend.common.audio.AudioInputEncodingBuffer;

public abstract class AbstractOpusEncoder implements AudioInputEncodingBuffer.Encoder {
    @Override
    public int getFrameSize() {
        return 960;
    }
}
