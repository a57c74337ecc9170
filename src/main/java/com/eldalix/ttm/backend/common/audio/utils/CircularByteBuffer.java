/*
 * Untyped ring buffer storing bytes; all read and write logic is inherited and works on the byte
 * array returned by getBuffer.
 */
package com.eldalix.ttm.backend.common.audio.utils;

public class CircularByteBuffer extends AbstractCircularBuffer {
	// ================================================================================================================
	// [Fields]
	// ================================================================================================================

	public final byte[] buffer;

	// ================================================================================================================
	// [Constructors]
	// ================================================================================================================

	public CircularByteBuffer(int bufferSize) {
		super(bufferSize);
		// The array length equals bufferSize, matching the capacity the base class wraps around.
		this.buffer = new byte[bufferSize];
	}

	// ================================================================================================================
	// [Methods]
	// ================================================================================================================

	@Override
	public Object getBuffer() {
		// Returned as Object so the base class can hand it to System.arraycopy.
		return buffer;
	}

}
