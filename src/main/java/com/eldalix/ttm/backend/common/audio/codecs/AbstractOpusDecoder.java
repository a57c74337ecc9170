/*
 * Base decoder that fixes getFrameSize at 960 and leaves the decoding itself to subclasses.
 */
package com.eldalix.ttm.backend.common.audio.codecs;

import com.eldalix.ttm.backend.common.audio.AudioOutputDecoder;

public abstract class AbstractOpusDecoder implements AudioOutputDecoder.Decoder {
    @Override
    public int getFrameSize() {
        return 960;
    }
}
