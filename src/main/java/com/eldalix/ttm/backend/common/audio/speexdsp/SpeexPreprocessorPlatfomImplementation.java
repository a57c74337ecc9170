/*
 * Platform contract for a Speex preprocessor: call init once, tune it with setInt or setFloat,
 * process short sample blocks, then call destroy.
 */
package com.eldalix.ttm.backend.common.audio.speexdsp;

import javax.annotation.Nonnull;

public interface SpeexPreprocessorPlatfomImplementation {

	void init(int samplesPerFrame, int sampleRate);

	void destroy();

	void setInt(int option, int value);

	void setFloat(int option, float value);

	// segment: block of audio samples
	void process(@Nonnull short[] segment);
}
