/*
 * Adapts OpusDecoder to the backend's AbstractOpusDecoder. reset and decode forward to its inner
 * decoder field. decode also passes frameSize and returns the inner call's result unchanged.
 */
package com.eldalix.android.ttmonitor.core

import com.eldalix.android.codec.OpusDecoder
import com.eldalix.ttm.backend.common.audio.codecs.AbstractOpusDecoder

class AndroidDefaultDecoder : AbstractOpusDecoder() {

    private var decoder: OpusDecoder = OpusDecoder(48000, 1, 960)


    override fun reset() {
        decoder.decoder.c()
    }

    override fun decode(input: ByteArray?, output: ShortArray?): Int {
        return decoder.decoder.a(input, output, decoder.frameSize)
    }
}
