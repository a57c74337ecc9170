/*
 * Short ring buffer that always keeps the newest delaySamples samples unread, so output trails
 * input by that many samples.
 */
package com.eldalix.ttm.backend.common.audio.utils;

import com.eldalix.ttm.backend.common.core.logging.LogLevel;
import com.eldalix.ttm.backend.common.core.logging.TMLog;

import javax.annotation.Nullable;

public class CircularShortBufferWithDelay extends CircularShortBuffer {


	// ================================================================================================================
	// [Constants]
	// ================================================================================================================
	static {
		TMLog.getLogger(CircularShortBufferWithDelay.class, LogLevel.info.level);
	}

	// ================================================================================================================
	// [Fields]
	// ================================================================================================================

	public final int delaySamples;

	// ================================================================================================================
	// [Constructors]
	// ================================================================================================================

	public CircularShortBufferWithDelay(int bufferSize, int delayMillis) {
		// Capacity is enlarged by the delay so the caller's bufferSize stays usable: at 48000
		// samples per second, 100 ms adds 4800 samples.
		super(bufferSize + (int) (((double) delayMillis) / 1000 * 48000));
		this.delaySamples = (int) (((double) delayMillis) / 1000 * 48000);
	}

	// ================================================================================================================
	// [Methods]
	// ================================================================================================================

	@Override
	public synchronized int read(Object outputBuffer, int offset, int len, @Nullable RangeContainer.DataTypeWrapper outReadDataTypeWrapper) {
		int available = available();
		// Holds back the newest delaySamples: with 6000 stored, a delay of 4800 and a request of
		// 2000, only 1200 are read.
		int possibleToRead = Math.min(len, available - delaySamples);
		if (possibleToRead <= 0) {
			// Returns 0 without touching the buffer when no more than delaySamples are stored.
			return 0;
		}
		return super.read(outputBuffer, offset, possibleToRead, outReadDataTypeWrapper);
	}

}
