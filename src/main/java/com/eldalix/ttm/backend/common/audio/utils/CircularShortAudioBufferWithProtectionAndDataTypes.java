/*
 * Protected short ring buffer in typed mode, so writes need a data type and reads need a type
 * wrapper.
 */
package com.eldalix.ttm.backend.common.audio.utils;

public class CircularShortAudioBufferWithProtectionAndDataTypes extends CircularShortAudioBufferWithProtection {

	public CircularShortAudioBufferWithProtectionAndDataTypes(int bufferSize, long thresholdMillis) {
		super(bufferSize, thresholdMillis);
		typed = true;
	}
}
