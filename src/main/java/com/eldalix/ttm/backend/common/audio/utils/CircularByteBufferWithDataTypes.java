/*
 * Byte ring buffer in typed mode, so writes need a data type and reads need a wrapper.
 */
package com.eldalix.ttm.backend.common.audio.utils;

public class CircularByteBufferWithDataTypes extends CircularByteBuffer {

	public CircularByteBufferWithDataTypes(int bufferSize) {
		super(bufferSize);
		typed = true;
	}
}
