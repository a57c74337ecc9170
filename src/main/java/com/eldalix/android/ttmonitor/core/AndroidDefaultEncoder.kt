/*
 * Adapts OpusEncoder to the backend's AbstractOpusEncoder. The input must be exactly fSize samples
 * long, and the method returns the count from the inner encoder call.
 */
package com.eldalix.android.ttmonitor.core

import com.google.common.collect.ImmutableMap
import com.score.rahasak.utils.OpusError
import com.eldalix.android.codec.OpusEncoder
import com.eldalix.ttm.backend.common.audio.codecs.AbstractOpusEncoder
import com.eldalix.ttm.backend.common.core.logging.CrashlyticsException
import com.eldalix.ttm.backend.common.core.logging.CrashlyticsLogger

class AndroidDefaultEncoder : AbstractOpusEncoder() {


    private val encoder: OpusEncoder = OpusEncoder(48000, 1, 960)


    override fun encode(input: ShortArray?, output: ByteArray?): Int {
        val frameSize = encoder.fSize
        // A null input throws NullPointerException from the non-null assertion. A wrong length
        // throws IllegalArgumentException before any encoding happens.
        if (input!!.size != frameSize) {
            throw IllegalArgumentException("Bad lenght of input buffer")
        }

        var count = 0
        // An OpusError is logged together with the input size, and 0 is returned. Callers
        // therefore receive 0 instead of an exception.
        try {
            count = encoder.encoder.a(input, frameSize, output)
        } catch (e: OpusError) {
            CrashlyticsLogger.logWithParams(
                CrashlyticsException("Cannot encode audio", "audio", ImmutableMap.of("bufferSize", input.size))
            )
        }

        return count
    }
}
