/*
 * Ring buffer of 16-bit samples backed by a short array. It adds untyped convenience calls for
 * reading into and writing from short arrays on top of the inherited logic.
 */
package com.eldalix.ttm.backend.common.audio.utils;

import com.eldalix.ttm.backend.common.core.logging.LogLevel;
import com.eldalix.ttm.backend.common.core.logging.TMLog;

public class CircularShortBuffer extends AbstractCircularBuffer {
// ================================================================================================================
	// [Constants]
	// ================================================================================================================
	static {
		// Obtains the class logger at info level; the returned logger is not stored.
		TMLog.getLogger(CircularShortBuffer.class, LogLevel.info.level);
	}


	// ================================================================================================================
	// [Fields]
	// ================================================================================================================

	public final short[] buffer;

	// ================================================================================================================
	// [Constructors]
	// ================================================================================================================

	public CircularShortBuffer(int bufferSize) {
		super(bufferSize);
		this.buffer = new short[bufferSize];
	}

	// ================================================================================================================
	// [Methods]
	// ================================================================================================================

	@Override
	public Object getBuffer() {
		// Hands the short array to the base class for its arraycopy calls.
		return buffer;
	}

	/**
	 * @param len how much data should be read
	 * @return - number of read data (<= len)
	 */
	public final int readShorts(short[] outputBuffer, int len) {
		synchronized (this) {
			// Reads always start at index 0 of the output and pass no wrapper, so on a typed
			// subclass the check in read throws.
			return read(outputBuffer, 0, len, null);
		}
	}

	public final synchronized void writeShorts(short[] inputBuffer, int inputBufferLen) {
		// Writes are tagged UNTYPED, so this is only usable while typed is false.
		write(inputBuffer, inputBufferLen, RangeContainer.UNTYPED);
	}

	// ================================================================================================================
	// [Overridden methods]
	// ================================================================================================================

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		StringBuilder values = new StringBuilder("[");
		// Dumps every slot, including stale or never-written ones, followed by both positions.
		for (short value : buffer) {
			values.append(value);
			values.append(",");
		}
		values.append("]");

		builder.append("buff: ").append(values.toString()).append("\n");
		builder.append("readPos: ").append(readPos).append(" writePos: ").append(writePos);
		return builder.toString();
	}
}
